package gov.zenleza.jpdem;

public class DelineatorEngineOriginal implements IDelineator {
	public void delineate(PdemState pds) throws Exception { throw new UnsupportedOperationException("not written yet"); }
	public String getHtmlDescription() { throw new UnsupportedOperationException("not written yet"); }
	public String getShortDescription() { throw new UnsupportedOperationException("not written yet"); }
}
