package gov.zenleza.velmautils;

/**
 * Grid topography the delineation and flow accumulation engines run on. Cells are row-major
 * indices; directions are 1..8 as in GridUtils.
 */
public interface ITopographicData {

	int getCellCount();

	float getCellSize();

	double getDemAt(int iCell);

	int getFdirAt(int iCell);

	/**
	 * @return the neighbour's index in direction kDirection, or -1 off the grid.
	 */
	int getAdjacentCellIndex(int iCell, int kDirection);

	void setFidAt(int iCell, int fid);

	void setFaccAt(int iCell, double facc);

	int getOutletI();

	/**
	 * @return the contour length for direction kDirection (see ClValue).
	 */
	double cl(int kDirection);
}
