package gov.zenleza.jpdem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class SimpleImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private BufferedImage image;

	public SimpleImagePanel(BufferedImage image) {
		this.image = image;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (image != null)
			g.drawImage(image, 0, 0, null);
	}

	/**
	 * Builds one pixel per grid cell, colored by colorMap; a cell whose value has no entry is
	 * opaque black. Highlights are drawn after the colors so they overwrite them, then the image
	 * is scaled by the grid's scale.
	 */
	public static BufferedImage createDemImage(AscGridProcessor ascGrid,
			List<Integer> highlightIndices, Map<Integer, Color> colorMap) {

		// Create "actual" image copy based on ascGrid dimensions.
		int actualWidth = ascGrid.getColCount();
		int actualHeight = ascGrid.getRowCount();
		BufferedImage bimActual = new BufferedImage(actualWidth, actualHeight,
				BufferedImage.TYPE_INT_ARGB);

		WritableRaster bimRaster = bimActual.getRaster();

		final int alpha = 255;

		int[] noDataPixel = { 0, 0, 0, alpha }; // Opaque black cell.
		int[] hasDataPixel = new int[4];
		hasDataPixel[3] = alpha; // Alpha channel only; color variables are
									// reused per pixel

		// Loop through cells, assigning rgb+a pixel based on color
		// map.
		for (int iCell = 0; iCell < ascGrid.getCellCount(); iCell++) {

			// The cast truncates toward zero, so a cell value of 3.7 looks up key 3.
			int celVal = (int) ascGrid.getValueAt(iCell);
			boolean hasColor = colorMap.containsKey(celVal);

			if (colorMap.containsKey(celVal)) {
				Color displayColor = colorMap.get(celVal);

				hasDataPixel[0] = displayColor.getRed();
				hasDataPixel[1] = displayColor.getGreen();
				hasDataPixel[2] = displayColor.getBlue();
			}

			int iCol = ascGrid.getColIndex(iCell);
			int iRow = ascGrid.getRowIndex(iCell);

			int[] displayPixel = hasColor ? hasDataPixel : noDataPixel;

			bimRaster.setPixel(iCol, iRow, displayPixel);
		}

		// Highlight cells, if present.
		if (highlightIndices != null) {

			int[] highlightPixel = { 255, 255, 255, alpha }; // Opaque white cell.

			for (int iHighlight : highlightIndices) {
				int iCol = ascGrid.getColIndex(iHighlight);
				int iRow = ascGrid.getRowIndex(iHighlight);

				bimRaster.setPixel(iCol, iRow, highlightPixel);
			}
		}

		// Nothing more to do if "scale" is at actual 1:1.
		int zoom = ascGrid.getScale();

		// Scales -1, 0 and 1 all mean 1:1.
		if (zoom >= -1 && zoom <= 1)
			return bimActual;

		// Create scaled version of the image copy based on the zoom.
		int scaledWidth = getScaledValue(actualWidth, zoom);
		int scaledHeight = getScaledValue(actualHeight, zoom);

		BufferedImage bimScaled = new BufferedImage(scaledWidth, scaledHeight,
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D g2 = bimScaled.createGraphics();
		// Nearest neighbor keeps each enlarged cell a solid block instead of blending it with its
		// neighbors.
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.drawImage(bimActual, 0, 0, scaledWidth, scaledHeight, null);

		bimActual = null; // Reclaim misc. buffered image.

		return bimScaled;
	}

	/**
	 * Zoom below -1 shrinks by integer division and zoom above 1 enlarges, e.g. 101 with zoom -4
	 * gives 25 and with zoom 3 gives 303.
	 */
	public static int getScaledValue(int actual, int zoom) {

		if (zoom < -1)
			return actual / Math.abs(zoom);
		else if (zoom > 1)
			return actual * zoom;
		else
			return actual;
	}
}
