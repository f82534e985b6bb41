package gov.zenleza.jpdem;

public class FlowAccumulatorFactory {
	public enum FlowMode { STD, ALT }
	public static IFlowAccumulator create(FlowMode mode) { throw new UnsupportedOperationException("not written yet"); }
}
