package gov.zenleza.jpdem;

/**
 * Computes the flow direction and flow accumulation of the DEM held in a PdemState.
 */
public interface IFlowAccumulator {

	void flowAccumulate(PdemState pds) throws Exception;

	String getHtmlDescription();

	String getShortDescription();
}
