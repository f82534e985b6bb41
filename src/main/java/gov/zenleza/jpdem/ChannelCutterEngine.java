package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.io.File;

public class ChannelCutterEngine {
	public static void cutAllChannels(PdemState pds, AscGrid streamGrid, File guideFile, double initialDecrement) throws Exception { throw new UnsupportedOperationException("not written yet"); }
}
