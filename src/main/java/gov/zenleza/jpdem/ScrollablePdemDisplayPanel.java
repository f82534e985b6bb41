package gov.zenleza.jpdem;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Shows the current map image at its own size, for use inside a JScrollPane.
 */
public class ScrollablePdemDisplayPanel extends JPanel implements Scrollable {

	// ===== ===== ===== Types ===== ===== ===== //

	private static final long serialVersionUID = 1L;

	/**
	 * The renderings the window offers; each draws through its own MapImagerBase subclass.
	 */
	public enum ImageCreator {
		Standard(new MapImagerStandard()),
		Contour(new MapImagerContour()),
		SimpleHSB(new MapImagerSimpleHSB()),
		Difference(new MapImagerDifferenceValues()),
		FiveColorMap(new MapImagerFiveColorAlgorithm());

		private final MapImagerBase imager;

		ImageCreator(MapImagerBase imager) {
			this.imager = imager;
		}

		/**
		 * @return the renderer's HTML description, for menu tool tips.
		 */
		public String getHtmlToolTipText() {
			return imager.getHtmlDescriptionText();
		}

		/**
		 * Renders the state with its highlights at its zoom; with no data loaded, the
		 * placeholder image.
		 */
		public BufferedImage createMapImage(PdemStateProcessor pds) {
			MapImagerBase renderer = pds.hasData() ? imager : new MapImagerBase();
			return renderer.createMapImage(pds, pds.getHighlightCellIndices());
		}
	}

	// ===== ===== ===== Fields ===== ===== ===== //

	private static final int UNIT_INCREMENT = 16;

	private BufferedImage image;

	// ===== ===== ===== Image ===== ===== ===== //

	/**
	 * @return the image shown, or null before any was set.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Shows the image and sizes the panel to it.
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
		setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, null);
	}

	// ===== ===== ===== Scrollable ===== ===== ===== //

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return UNIT_INCREMENT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return (orientation == SwingConstants.HORIZONTAL) ? visibleRect.width : visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
