package gov.zenleza.jpdem;

import gov.zenleza.jpdem.ScrollablePdemDisplayPanel.ImageCreator;
import gov.zenleza.velmautils.AscGrid;

import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

public class JPdemPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public JPdemPanel(PdemStateProcessor pds) { }
	public void ctrlStateUpdate() { throw new UnsupportedOperationException("not written yet"); }
	public void imageUpdate() { throw new UnsupportedOperationException("not written yet"); }
	public ImageCreator getImageSelector() { throw new UnsupportedOperationException("not written yet"); }
	public void setImageSelector(ImageCreator imageSelector) { throw new UnsupportedOperationException("not written yet"); }
	public void setAsciiGridOverlay(AscGrid grid) { throw new UnsupportedOperationException("not written yet"); }
	public void saveCurrentImage(File file, String format) throws IOException { throw new UnsupportedOperationException("not written yet"); }
}
