package gov.zenleza.jpdem;

import gov.zenleza.velmautils.ClValue;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.ITopographicData;

/**
 * The map data of one loaded grid: its header values, the DEM, the computation domain (dm),
 * flow direction (fdir), flow accumulation (facc), delineation (fid) and the outlet. Cells are
 * row-major; the velmautils engines run on it through ITopographicData.
 */
public class PdemState implements ITopographicData {

	// ===== ===== ===== Types ===== ===== ===== //

	/** The array a grid save reads from. */
	public enum GridSourceType {
		DEM, FDIR, FACC
	}

	/** How a grid save writes its data. */
	public enum GridSaveType {
		ARRAY("txt", "Data Array"),
		GRID("asc", "ASCII Grid"),
		DELINEATED_GRID("asc", "Delineated ASCII Grid"),
		FDIR("asc", "Flow Direction ASCII Grid"),
		DELINEATED_FDIR("asc", "Delineated Flow Direction ASCII Grid"),
		VELMA_FILESET("asc", "Velma Simulator Fileset");

		private final String extensionText;
		private final String descriptiveText;

		GridSaveType(String extensionText, String descriptiveText) {
			this.extensionText = extensionText;
			this.descriptiveText = descriptiveText;
		}

		public String getExtensionText() {
			return extensionText;
		}

		public String getDescriptiveText() {
			return descriptiveText;
		}
	}

	// ===== ===== ===== Fields ===== ===== ===== //

	protected int nrows;
	protected int ncols;
	protected float cellSize;
	protected double xll;
	protected double yll;
	protected boolean isLlCenter;
	protected double noData = -9999.0;
	protected double[] dem = new double[0];
	/** 1 interior, 0 border; meaningful only while domainSet. */
	protected int[] dm = new int[0];
	protected boolean domainSet;
	/** 1..8 toward the receiving neighbour, 0 where a cell drains nowhere. */
	protected int[] fdir = new int[0];
	protected double[] facc = new double[0];
	/** 1 inside the delineated watershed, -1 outside, 0 before any delineation. */
	protected int[] fid = new int[0];
	protected int outletX = -1;
	protected int outletY = -1;
	protected double zmin;
	protected double zmax;
	private ClValue clValue = new ClValue(0);

	// ===== ===== ===== Grid ===== ===== ===== //

	public boolean hasData() {
		return dem.length > 0;
	}

	public int getRowCount() { return nrows; }

	public int getColCount() { return ncols; }

	@Override
	public int getCellCount() { return dem.length; }

	@Override
	public float getCellSize() { return cellSize; }

	public double getXll() { return xll; }

	public double getYll() { return yll; }

	public boolean isLlCenter() { return isLlCenter; }

	public double getNoDataValue() { return noData; }

	/**
	 * @return the row-major index of (col, row), or -1 off the grid.
	 */
	public int getCellIndex(int iCol, int iRow) {
		return GridUtils.getCellIndex(iCol, iRow, ncols, nrows);
	}

	public int getColIndex(int iCell) {
		return GridUtils.getColIndex(iCell, ncols, nrows);
	}

	public int getRowIndex(int iCell) {
		return GridUtils.getRowIndex(iCell, ncols, nrows);
	}

	@Override
	public int getAdjacentCellIndex(int iCell, int kDirection) {
		return GridUtils.getAdjacentCellIndex(iCell, kDirection, ncols, nrows);
	}

	@Override
	public double cl(int kDirection) {
		return clValue.cl(kDirection);
	}

	// ===== ===== ===== Data ===== ===== ===== //

	@Override
	public double getDemAt(int iCell) { return dem[iCell]; }

	public void setDemAt(int iCell, double value) { dem[iCell] = value; }

	public boolean isNoDataAt(int iCell) { return dem[iCell] == noData; }

	public boolean isComputationDomainSet() { return domainSet; }

	public int getDmAt(int iCell) { return dm[iCell]; }

	@Override
	public int getFdirAt(int iCell) { return fdir[iCell]; }

	public void setFdirAt(int iCell, int kDirection) { fdir[iCell] = kDirection; }

	public double getFaccAt(int iCell) { return facc[iCell]; }

	@Override
	public void setFaccAt(int iCell, double value) { facc[iCell] = value; }

	public int getFidAt(int iCell) { return fid[iCell]; }

	@Override
	public void setFidAt(int iCell, int value) { fid[iCell] = value; }

	public double getMinZ() { return zmin; }

	public double getMaxZ() { return zmax; }

	// ===== ===== ===== Outlet ===== ===== ===== //

	public int getOutletX() { return outletX; }

	public int getOutletY() { return outletY; }

	public void setOutlet(int iCol, int iRow) {
		outletX = iCol;
		outletY = iRow;
	}

	@Override
	public int getOutletI() {
		return getCellIndex(outletX, outletY);
	}

	// ===== ===== ===== Helpers ===== ===== ===== //

	/**
	 * Replaces the grid with rows x cols cells of the given DEM values; fdir, facc, fid and the
	 * domain are cleared.
	 */
	protected void setGrid(int nrows, int ncols, float cellSize, double xll, double yll,
			boolean isLlCenter, double noData, double[] dem) {
		this.nrows = nrows;
		this.ncols = ncols;
		this.cellSize = cellSize;
		this.xll = xll;
		this.yll = yll;
		this.isLlCenter = isLlCenter;
		this.noData = noData;
		this.dem = dem;
		this.dm = new int[dem.length];
		this.domainSet = false;
		this.fdir = new int[dem.length];
		this.facc = new double[dem.length];
		this.fid = new int[dem.length];
		this.clValue = new ClValue(cellSize);
		computeZRange();
	}

	/**
	 * Sets zmin and zmax over the data cells (0 when there are none).
	 */
	protected void computeZRange() {
		zmin = Double.MAX_VALUE;
		zmax = -Double.MAX_VALUE;
		for (int iCell = 0; iCell < dem.length; iCell++) {
			if (isNoDataAt(iCell))
				continue;
			zmin = Math.min(zmin, dem[iCell]);
			zmax = Math.max(zmax, dem[iCell]);
		}
		if (zmin > zmax)
			zmin = zmax = 0;
	}
}
