package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.util.List;

public class ProcessDemExperimental {
	public static void doProcessDem2(PdemState pds) throws Exception { throw new UnsupportedOperationException("not written yet"); }
	public static void doProcessDem3(PdemState pds, boolean useDivide) throws Exception { throw new UnsupportedOperationException("not written yet"); }
	public static FlowTestResults testFlow(PdemState pds) throws Exception { throw new UnsupportedOperationException("not written yet"); }
	public static void processStream(int x, int y, PdemState pds, AscGrid streamGrid) throws Exception { throw new UnsupportedOperationException("not written yet"); }
	public static class FlowTestResults {
		public List<Integer> getNoFlowCells() { throw new UnsupportedOperationException("not written yet"); }
		public int getGridCellCount() { throw new UnsupportedOperationException("not written yet"); }
		public int getInteriorCellCount() { throw new UnsupportedOperationException("not written yet"); }
		public int getFlowCellCount() { throw new UnsupportedOperationException("not written yet"); }
	}
}
