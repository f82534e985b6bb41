package gov.zenleza.jpdem;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

/**
 * Shades data cells in grey by elevation, darker low and lighter high; cells outside a
 * delineation are dimmed, cells at or above an enabled FACC threshold are blue, nodata is black
 * and the outlet red.
 */
public class MapImagerStandard extends MapImagerBase {
	private static final int alpha = 255;

	private static final int[] outletPixel = {255, 0, 0, alpha};
	private static final int[] noDataPixel = {0, 0, 0, alpha};
	private static final int[] faccPixel = {0, 0, 255, alpha};
	private static final int[] dmCellPixel = {255, 128, 0, alpha};
	private static final int[] highlightPixel = {0, 255, 255, alpha};

	@Override
	public String getShortDescriptionText() {
		return "Standard Image Rendering";
	}

	@Override
	public String getHtmlDescriptionText() {
		return "<html>" +
				"Standard rendering: cells are shaded in grey by elevation, from dark (zmin) to light (zmax)." +
				"<br>Once a watershed is delineated, the cells outside it are dimmed." +
				"<br>While the FACC threshold is enabled, cells whose FACC is at or above it are blue." +
				"<br>Outlet cell is red, nodata cells are black, highlighted cells are cyan, border cells (when shown) are orange." +
				"</html>";
	}

	@Override
	public BufferedImage createMapImage(final PdemStateProcessor pds,
										final List<Integer> highlightCellIndices) {
		if (pds == null || !pds.hasData()) { return super.createMapImage(pds, highlightCellIndices); }

		BufferedImage bimActual = new BufferedImage(pds.getColCount(), pds.getRowCount(), BufferedImage.TYPE_INT_ARGB);
		WritableRaster bimRaster = bimActual.getRaster();

		// A delineation exists once any cell carries a fid other than 0.
		boolean isDelineated = false;
		for (int iCell = 0; !isDelineated && iCell < pds.getCellCount(); iCell++) {
			isDelineated = pds.getFidAt(iCell) != 0;
		}
		boolean markFacc = pds.getFaccThresholdEnabled();
		double faccThreshold = pds.getFaccThreshold();

		int[] hasDataPixel = new int[4];
		hasDataPixel[3] = alpha;

		for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
			int[] displayPixel;
			if (pds.isNoDataAt(iCell)) {
				displayPixel = noDataPixel;
			} else if (markFacc && pds.getFaccAt(iCell) >= faccThreshold) {
				displayPixel = faccPixel;
			} else {
				// A flat map is all light.
				int grey = (int) (55 + 200 * getElevationFraction(pds, iCell, 1));
				if (isDelineated && pds.getFidAt(iCell) != 1) {
					grey /= 2;
				}
				hasDataPixel[0] = grey;
				hasDataPixel[1] = grey;
				hasDataPixel[2] = grey;
				displayPixel = hasDataPixel;
			}
			bimRaster.setPixel(pds.getColIndex(iCell), pds.getRowIndex(iCell), displayPixel);
		}// for iCell

		return overlayAndScale(bimActual, dmCellPixel, highlightPixel, outletPixel, highlightCellIndices, pds);
	}// createMapImage

}
