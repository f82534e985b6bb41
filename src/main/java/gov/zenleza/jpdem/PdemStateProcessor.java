package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.SpatialFileHeader;
import gov.zenleza.velmautils.SpatialOriginCorner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The state the JPDEM window works on: a PdemState plus its loading, computation domain, DIFF,
 * highlights, outlets set, FACC threshold, zoom, busy flag and saves.
 */
public class PdemStateProcessor extends PdemState {

	// ===== ===== ===== Fields ===== ===== ===== //

	private File loadedFile;
	private boolean dmCellsOverlay;
	private final List<Integer> highlightCellIndices = new ArrayList<Integer>();
	private final List<Integer> outletsCache = new ArrayList<Integer>();
	private boolean faccThresholdEnabled;
	private double faccThreshold = 1000;
	private int scale;
	private volatile boolean processingDem;

	// ===== ===== ===== Loading ===== ===== ===== //

	/**
	 * Loads an ESRI ASCII grid as the DEM, leaving the domain unset; earlier flow data,
	 * delineation, highlights and outlets are cleared. The header's outlet is taken when it lies
	 * on the grid, else the outlet is cell (0, 0).
	 */
	public void load(File demFile) throws Exception {
		AscGrid grid = loadGrid(demFile);
		double[] values = new double[grid.getCellCount()];
		for (int iCell = 0; iCell < values.length; iCell++)
			values[iCell] = grid.getValueAt(iCell);
		setGrid(grid.getRowCount(), grid.getColCount(), grid.getCellSize(), grid.getXll(),
				grid.getYll(), grid.isLlCenter(), grid.getNoDataValue(), values);
		loadedFile = demFile;
		dmCellsOverlay = false;
		highlightCellIndices.clear();
		outletsCache.clear();
		boolean outletOnGrid = getCellIndex(grid.getOutletX(), grid.getOutletY()) >= 0;
		setOutlet(outletOnGrid ? grid.getOutletX() : 0, outletOnGrid ? grid.getOutletY() : 0);
	}

	/**
	 * The DEM becomes the current one minus the loaded one, nodata where either is nodata.
	 * @throws IllegalStateException when the two grids differ in rows or columns.
	 */
	public void loadDiff(File diffFile) throws Exception {
		AscGrid grid = loadGrid(diffFile);
		if (grid.getRowCount() != nrows || grid.getColCount() != ncols)
			throw new IllegalStateException("Cannot DIFF \"" + diffFile.getName()
					+ "\": it has " + grid.getRowCount() + " rows x " + grid.getColCount()
					+ " cols, but the current map has " + nrows + " rows x " + ncols
					+ " cols.");
		for (int iCell = 0; iCell < dem.length; iCell++)
			dem[iCell] = (isNoDataAt(iCell) || grid.isNoDataAt(iCell)) ? noData : dem[iCell] - grid.getValueAt(iCell);
		computeZRange();
	}

	private static AscGrid loadGrid(File gridFile) throws Exception {
		AscGrid grid = new AscGrid();
		grid.load(gridFile);
		return grid;
	}

	/**
	 * Edge cells and nodata cells become border (dm 0), all others interior (dm 1); every
	 * border cell holding data is lowered to zmin - 1.
	 */
	public void doSetComputationDomain() {
		for (int iCell = 0; iCell < dem.length; iCell++) {
			int iCol = getColIndex(iCell);
			int iRow = getRowIndex(iCell);
			boolean isEdge = iCol == 0 || iRow == 0 || iCol == ncols - 1 || iRow == nrows - 1;
			setDmAt(iCell, (isEdge || isNoDataAt(iCell)) ? 0 : 1);
		}
		domainSet = true;
	}

	/**
	 * Applies a border mask: cells whose mask value equals borderValue become border, lowered
	 * to zmin - 1, all others interior. The mask must match the DEM's rows and columns and hold
	 * only 0 and 1, and the DEM must hold no nodata cell.
	 */
	public void doSetComputationDomain(int borderValue, File maskFile) throws Exception {
		AscGrid mask = loadGrid(maskFile);
		String failText = null;
		if (mask.getRowCount() != nrows || mask.getColCount() != ncols)
			failText = "does not have the map's " + nrows + " rows x " + ncols + " cols";
		for (int iCell = 0; failText == null && iCell < dem.length; iCell++) {
			if (isNoDataAt(iCell))
				failText = "cannot be applied: the map holds NODATA cells";
			else if (mask.getValueAt(iCell) != 0 && mask.getValueAt(iCell) != 1)
				failText = "holds " + mask.getValueAt(iCell) + " at cell " + iCell + "; only 0 and 1 are allowed";
		}
		if (failText != null)
			throw new IllegalStateException("Border mask \"" + maskFile.getName() + "\" " + failText);
		for (int iCell = 0; iCell < dem.length; iCell++)
			setDmAt(iCell, (mask.getValueAt(iCell) == borderValue) ? 0 : 1);
		domainSet = true;
	}

	/**
	 * Sets a cell's domain value; a border cell holding data drops to zmin - 1.
	 */
	private void setDmAt(int iCell, int value) {
		dm[iCell] = value;
		if (value == 0 && !isNoDataAt(iCell))
			dem[iCell] = zmin - 1;
	}

	public int getBorderCellCount() {
		int borderCells = 0;
		for (int iCell = 0; domainSet && iCell < dm.length; iCell++)
			if (dm[iCell] == 0)
				borderCells++;
		return borderCells;
	}

	public boolean highlightDmCells() {
		return dmCellsOverlay;
	}

	public void enableDmCellsOverlay(boolean enable) {
		dmCellsOverlay = enable;
	}

	/**
	 * Drops all map data, as after a failed load.
	 */
	public void setToEmpty() {
		setGrid(0, 0, 0, 0, 0, false, noData, new double[0]);
		loadedFile = null;
		highlightCellIndices.clear();
		outletsCache.clear();
		setOutlet(-1, -1);
	}

	/**
	 * @return true when the grid covers the same width and height in map units as this map.
	 */
	public boolean sameMeterDimensions(AscGrid grid) {
		return grid.getColCount() * (double) grid.getCellSize() == ncols * (double) cellSize
				&& grid.getRowCount() * (double) grid.getCellSize() == nrows * (double) cellSize;
	}

	// ===== ===== ===== Display State ===== ===== ===== //

	public int getScale() { return scale; }

	public void setScale(int scale) { this.scale = scale; }

	public List<Integer> getHighlightCellIndices() { return highlightCellIndices; }

	public void clearHighlightCellIndices() { highlightCellIndices.clear(); }

	/**
	 * Adds the cells to the highlights; off-grid indices are ignored.
	 */
	public void addRangeHighlightCellIndices(List<Integer> cellIndices) {
		for (int iCell : cellIndices)
			if (iCell >= 0 && iCell < dem.length)
				highlightCellIndices.add(iCell);
	}

	/**
	 * @return the data cells with minValue <= DEM <= maxValue.
	 */
	public List<Integer> getCellIndices(double minValue, double maxValue) {
		List<Integer> cellIndices = new ArrayList<Integer>();
		for (int iCell = 0; iCell < dem.length; iCell++)
			if (!isNoDataAt(iCell) && dem[iCell] >= minValue && dem[iCell] <= maxValue)
				cellIndices.add(iCell);
		return cellIndices;
	}

	// ===== ===== ===== Outlets Set ===== ===== ===== //

	public List<Integer> getOutletsCache() { return outletsCache; }

	public int getOutletsCacheSize() { return outletsCache.size(); }

	public void addOutletCell() {
		addOutletCell(getOutletI());
	}

	/**
	 * Adds a cell to the outlets set; off-grid indices and repeats are ignored.
	 */
	public void addOutletCell(int iCell) {
		if (iCell >= 0 && iCell < dem.length && !outletsCache.contains(iCell))
			outletsCache.add(iCell);
	}

	public void clearOutletCache() { outletsCache.clear(); }

	// ===== ===== ===== FACC Threshold and Busy Flag ===== ===== ===== //

	public boolean getFaccThresholdEnabled() { return faccThresholdEnabled; }

	public void setFaccThresholdEnabled(boolean enabled) { faccThresholdEnabled = enabled; }

	public double getFaccThreshold() { return faccThreshold; }

	public void setFaccThreshold(double threshold) { faccThreshold = threshold; }

	public boolean isProcessingDem() { return processingDem; }

	public void setIsProcessingDem(boolean processing) { processingDem = processing; }

	// ===== ===== ===== Saves ===== ===== ===== //

	/**
	 * ARRAY writes one grid row per line without header; GRID an ESRI ASCII grid; the
	 * DELINEATED kinds write nodata wherever fid is not 1; FDIR kinds write the flow directions
	 * whatever the source. VELMA_FILESET takes the file as a root name and writes the delineated
	 * DEM, FDIR and FACC grids as root_dem.asc, root_fdir.asc and root_facc.asc, each header
	 * carrying the outlet.
	 */
	public void saveGridDataToFile(File targetFile, GridSourceType sourceIs, GridSaveType saveAs)
			throws FileNotFoundException {
		if (saveAs == GridSaveType.VELMA_FILESET) {
			String root = targetFile.getPath().replaceFirst("\\.asc$", "");
			writeGridFile(new File(root + "_dem.asc"), getHeaderText(false), getGridText(dem, true));
			writeGridFile(new File(root + "_fdir.asc"), getHeaderText(false), getFdirGridText(true));
			writeGridFile(new File(root + "_facc.asc"), getHeaderText(false), getGridText(facc, true));
			return;
		}
		boolean delineated = saveAs == GridSaveType.DELINEATED_GRID || saveAs == GridSaveType.DELINEATED_FDIR;
		String headerText = (saveAs == GridSaveType.ARRAY) ? "" : getHeaderText(true);
		String gridText = (saveAs == GridSaveType.FDIR || saveAs == GridSaveType.DELINEATED_FDIR || sourceIs == GridSourceType.FDIR)
				? getFdirGridText(delineated) : getGridText((sourceIs == GridSourceType.FACC) ? facc : dem, delineated);
		writeGridFile(targetFile, headerText, gridText);
	}

	private String getHeaderText(boolean onlyEsriData) {
		return SpatialFileHeader.getStateText(nrows, ncols, cellSize, xll, yll, isLlCenter, (float) noData,
				SpatialOriginCorner.SOUTHWEST, outletX, outletY, onlyEsriData);
	}

	/**
	 * When delineated, every cell whose fid is not 1 is written as nodata.
	 */
	private String getGridText(double[] source, boolean delineated) {
		double[] values = source.clone();
		for (int iCell = 0; delineated && iCell < values.length; iCell++)
			if (fid[iCell] != 1)
				values[iCell] = noData;
		return GridUtils.makeGridString(ncols, values);
	}

	private String getFdirGridText(boolean delineated) {
		int[] values = fdir.clone();
		for (int iCell = 0; delineated && iCell < values.length; iCell++)
			if (fid[iCell] != 1)
				values[iCell] = (int) noData;
		return GridUtils.makeGridString(ncols, values);
	}

	private static void writeGridFile(File targetFile, String headerText, String gridText)
			throws FileNotFoundException {
		PrintWriter pwtr = new PrintWriter(targetFile);
		try {
			pwtr.print(headerText);
			pwtr.println(gridText);
		} finally {
			pwtr.close();
		}
	}

	/**
	 * Writes a header line and one row per cell: index, column, row, DEM, dm, fdir, facc, fid.
	 * A failure to open the file is printed, as the window has no handler for it.
	 */
	public void saveArrayStateAsCsv(File targetFile) {
		try (PrintWriter pwtr = new PrintWriter(targetFile)) {
			pwtr.println("iCell,iCol,iRow,dem,dm,fdir,facc,fid");
			for (int iCell = 0; iCell < dem.length; iCell++) {
				pwtr.println(iCell + "," + getColIndex(iCell)
						+ "," + getRowIndex(iCell) + "," + dem[iCell]
						+ "," + dm[iCell] + "," + fdir[iCell]
						+ "," + facc[iCell] + "," + fid[iCell]);
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	// ===== ===== ===== Reports ===== ===== ===== //

	public String getCurrentStateText() {
		String lineSep = System.getProperty("line.separator");
		int delineatedCells = 0;
		for (int iCell = 0; iCell < fid.length; iCell++)
			if (fid[iCell] == 1)
				delineatedCells++;
		StringBuilder sb = new StringBuilder();
		sb.append("File: ").append(loadedFile == null ? "<none>" : loadedFile.getPath()).append(lineSep);
		sb.append("Grid: ").append(ncols).append(" cols x ").append(nrows).append(" rows = ")
				.append(getCellCount()).append(" cells").append(lineSep);
		sb.append("Cell size: ").append(cellSize).append(lineSep);
		sb.append("Origin: x=").append(xll).append(" y=").append(yll)
				.append(isLlCenter ? " (center)" : " (corner)").append(lineSep);
		sb.append("NODATA value: ").append(noData).append(lineSep);
		sb.append("zmin=").append(zmin).append(" zmax=").append(zmax).append(lineSep);
		sb.append("Outlet: x=").append(outletX).append(" y=").append(outletY)
				.append(" i=").append(getOutletI()).append(lineSep);
		sb.append("Computation domain: ").append(domainSet ? "set, border cells=" + getBorderCellCount() : "not set").append(lineSep);
		sb.append("Delineated cells: ").append(delineatedCells);
		return sb.toString();
	}

	public void printStateReport() {
		System.out.println(getCurrentStateText());
	}
}
