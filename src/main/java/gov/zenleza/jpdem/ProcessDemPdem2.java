package gov.zenleza.jpdem;

public class ProcessDemPdem2 {
	public static void doProcessDem(PdemState pds) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
