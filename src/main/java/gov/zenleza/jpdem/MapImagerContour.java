/*
 * Builds the map image in two passes over the cells. The first pass gives each data cell a band
 * index from its elevation, with -1 for nodata. The second pass picks each cell's colour from
 * those bands, checking four neighbours for a lower band, and writes one pixel per cell into an
 * ARGB raster. Empty or missing state goes to the base renderer, and the finished raster goes to
 * overlayAndScale with this renderer's overlay colours.
 */
package gov.zenleza.jpdem;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * Draws elevation in bands of equal interval from zmin to zmax, green (low) to tan (high). A cell
 * with a side neighbour in a lower band lies on a band edge and is drawn dark brown.
 */
public class MapImagerContour extends MapImagerBase {
	private static final int alpha = 255;
	private static final int bandCount = 10;

	private static final int[] outletPixel = {255, 0, 0, alpha};
	private static final int[] noDataPixel = {0, 0, 0, alpha};
	private static final int[] edgePixel = {90, 50, 20, alpha};
	private static final int[] dmCellPixel = {255, 128, 0, alpha};
	private static final int[] highlightPixel = {0, 255, 255, alpha};
	private static final int[] lowPixel = {40, 120, 40, alpha};
	private static final int[] highPixel = {235, 225, 180, alpha};

	@Override
	public String getShortDescriptionText() {
		return "Contour Image Rendering";
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>" +
				"Contour rendering: elevation is drawn in " + bandCount + " bands of equal interval from zmin to zmax," +
				"<br>shaded from green (low) to tan (high); the upper edge of each band is dark brown." +
				"<br>Outlet cell is red, nodata cells are black, highlighted cells are cyan, border cells (when shown) are orange." +
				"</html>";
	}

	@Override
	public BufferedImage createMapImage(final PdemStateProcessor pds,
										final List<Integer> highlightCellIndices) {
		if (pds == null || !pds.hasData()) { return super.createMapImage(pds, highlightCellIndices); }

		BufferedImage bimActual = new BufferedImage(pds.getColCount(), pds.getRowCount(), BufferedImage.TYPE_INT_ARGB);
		WritableRaster bimRaster = bimActual.getRaster();

		double minValue = pds.getMinZ();
		// This is zero on a flat map; every data cell then falls in band 0 rather than dividing by
		// zero.
		double valueRange = pds.getMaxZ() - minValue;

		// Band 0..bandCount-1 of each data cell, -1 for nodata; cells below zmin (border) are band 0.
		int[] bands = new int[pds.getCellCount()];
		for (int iCell = 0; iCell < bands.length; iCell++) {
			if (pds.isNoDataAt(iCell)) {
				bands[iCell] = -1;
			} else {
				// With zmin 100 and zmax 200, elevation 150 gives (50 / 100) * 10 = 5. The value
				// zmax gives 10, which the clamp below pulls to 9, and a value well below zmin
				// goes negative and is clamped to 0.
				int band = (valueRange > 0) ? (int) ((pds.getDemAt(iCell) - minValue) / valueRange * bandCount) : 0;
				bands[iCell] = Math.max(0, Math.min(bandCount - 1, band));
			}
		}

		// One buffer serves every shaded cell; setPixel stores its samples before the next cell
		// refills it.
		int[] hasDataPixel = new int[4];
		hasDataPixel[3] = alpha;

		for (int iCell = 0; iCell < bands.length; iCell++) {
			int[] displayPixel;
			if (bands[iCell] < 0) {
				displayPixel = noDataPixel;
			} else {
				boolean isEdge = false;
				// Only directions 1, 3, 5 and 7 are checked. An off-grid (negative) or nodata
				// neighbour never makes an edge, so only the upper cell of a band step is drawn
				// dark.
				for (int kDirection = 1; kDirection <= 7; kDirection += 2) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, kDirection);
					if (iAdjacent >= 0 && bands[iAdjacent] >= 0 && bands[iAdjacent] < bands[iCell]) {
						isEdge = true;
					}
				}
				if (isEdge) {
					displayPixel = edgePixel;
				} else {
					// Blends linearly from lowPixel to highPixel: band 5 gives fraction 5/9, so
					// red is (int) (40 + 0.556 * 195) = 148.
					double fraction = bands[iCell] / (double) (bandCount - 1);
					for (int iChannel = 0; iChannel < 3; iChannel++) {
						hasDataPixel[iChannel] = (int) (lowPixel[iChannel] + fraction * (highPixel[iChannel] - lowPixel[iChannel]));
					}
					displayPixel = hasDataPixel;
				}
			}
			bimRaster.setPixel(pds.getColIndex(iCell), pds.getRowIndex(iCell), displayPixel);
		}// for iCell

		return overlayAndScale(bimActual, dmCellPixel, highlightPixel, outletPixel, highlightCellIndices, pds);
	}// createMapImage

}
