package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.GridUtils;

/**
 * An AscGrid that also gives each cell's column and row and carries a display zoom, so that
 * SimpleImagePanel can draw it.
 */
public class AscGridProcessor extends AscGrid {

	private int scale;

	public AscGridProcessor(int nrows, int ncols, float cellSize, double yll, double xll,
			double noData, double initialValue) {
		super(nrows, ncols, cellSize, yll, xll, noData, initialValue);
	}

	public int getColIndex(int iCell) {
		return GridUtils.getColIndex(iCell, getColCount(), getRowCount());
	}

	public int getRowIndex(int iCell) {
		return GridUtils.getRowIndex(iCell, getColCount(), getRowCount());
	}

	/**
	 * @return the zoom: below -1 shrinks, above 1 enlarges, -1..1 is 1:1.
	 */
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}
}
