package gov.zenleza.jpdem;

public class reachMap {
	public static void setPdemAsReachMap(PdemStateProcessor pds, int x, int y) { throw new UnsupportedOperationException("not written yet"); }
}
