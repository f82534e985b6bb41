package gov.zenleza.jpdem;

/**
 * A flat-processor of the DEM held in a PdemState, as FlatProcessorFactory pairs one algorithm
 * with the texts that describe it.
 */
public interface IFlatProcessor {

	/**
	 * Raises interior cells so that every one drains, cell by cell, to the border.
	 */
	void flatProcessDem(PdemState pds) throws Exception;

	String getHtmlDescription();

	String getShortDescription();
}
