package gov.zenleza.jpdem;

/**
 * Delineates the watershed of the current outlet: fid 1 for every cell whose flow reaches the
 * outlet, -1 for every other cell.
 */
public interface IDelineator {

	void delineate(PdemState pds) throws Exception;

	String getHtmlDescription();

	String getShortDescription();
}
