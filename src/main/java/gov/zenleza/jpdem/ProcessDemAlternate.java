package gov.zenleza.jpdem;

public class ProcessDemAlternate {
	public static void doProcessDem(PdemState pds) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
