package gov.zenleza.jpdem;

import javax.swing.JPanel;

public class ScrollablePdemDisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	public enum ImageCreator {
		Standard, Contour, SimpleHSB, Difference, FiveColorMap;
		public String getHtmlToolTipText() { throw new UnsupportedOperationException("not written yet"); }
	}
}
