/*
 * Builds the map image by turning each data cell's elevation fraction into a hue and converting it
 * to RGB, writing one pixel per cell into an ARGB raster; nodata cells take the fixed black pixel.
 * Empty or missing state goes to the base renderer, and the raster is finished by overlayAndScale
 * with this renderer's grey overlay colours.
 */
package gov.zenleza.jpdem;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * Maps elevation to hue at full saturation and brightness: blue at zmin through green and yellow
 * to red at zmax. Nodata is black and the outlet white.
 */
public class MapImagerSimpleHSB extends MapImagerBase {
	private static final int alpha = 255;
	/** The hue of zmin; zmax has hue 0 (red). */
	private static final float lowHue = 0.67f;

	private static final int[] outletPixel = {255, 255, 255, alpha};
	private static final int[] noDataPixel = {0, 0, 0, alpha};
	private static final int[] dmCellPixel = {160, 160, 160, alpha};
	private static final int[] highlightPixel = {64, 64, 64, alpha};

	@Override
	public String getShortDescriptionText() {
		return "Simple HSB Image Rendering";
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>" +
				"Simple HSB rendering: elevation is mapped to hue, from blue (zmin) through green and yellow to red (zmax)." +
				"<br>Outlet cell is white, nodata cells are black, highlighted cells are dark grey, border cells (when shown) are light grey." +
				"</html>";
	}

	@Override
	public BufferedImage createMapImage(final PdemStateProcessor pds,
										final List<Integer> highlightCellIndices) {
		if (pds == null || !pds.hasData()) { return super.createMapImage(pds, highlightCellIndices); }

		BufferedImage bimActual = new BufferedImage(pds.getColCount(), pds.getRowCount(), BufferedImage.TYPE_INT_ARGB);
		WritableRaster bimRaster = bimActual.getRaster();

		// All data cells share this buffer, refilled for each cell before setPixel stores it.
		int[] hasDataPixel = new int[4];
		hasDataPixel[3] = alpha;

		for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
			int[] displayPixel;
			if (pds.isNoDataAt(iCell)) {
				displayPixel = noDataPixel;
			} else {
				double fraction = getElevationFraction(pds, iCell, 0);
				// Hue falls linearly as elevation rises: fraction 0 gives hue 0.67, fraction 1
				// gives 0, and fraction 0.5 gives about 0.335.
				int rgb = Color.HSBtoRGB((float) (lowHue * (1 - fraction)), 1f, 1f);
				// HSBtoRGB packs red, green and blue in bits 16-23, 8-15 and 0-7. Its alpha byte
				// is dropped here, since hasDataPixel keeps its own alpha of 255.
				hasDataPixel[0] = (rgb >> 16) & 0xFF;
				hasDataPixel[1] = (rgb >> 8) & 0xFF;
				hasDataPixel[2] = rgb & 0xFF;
				displayPixel = hasDataPixel;
			}
			bimRaster.setPixel(pds.getColIndex(iCell), pds.getRowIndex(iCell), displayPixel);
		}// for iCell

		return overlayAndScale(bimActual, dmCellPixel, highlightPixel, outletPixel, highlightCellIndices, pds);
	}// createMapImage

}
