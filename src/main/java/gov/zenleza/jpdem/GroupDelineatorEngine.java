package gov.zenleza.jpdem;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.Map;

public class GroupDelineatorEngine {
	public static void doGroupDelineation(PdemStateProcessor pds, String folder) throws Exception { throw new UnsupportedOperationException("not written yet"); }
	public static Map<AscGridProcessor, Map<Integer, Color>> getDelineationsAscGridAndFiveColorMap(PdemStateProcessor pds, List<Integer> outlets) { throw new UnsupportedOperationException("not written yet"); }
	public static void writeAscGrid(AscGridProcessor grid, File target) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
