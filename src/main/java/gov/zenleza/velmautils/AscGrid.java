package gov.zenleza.velmautils;

import java.io.File;

/**
 * One ESRI ASCII grid held in memory: its header records and one double value per cell, row
 * 0 being the first data line of a southern-origin file. Values keep the text they were read
 * from, so a cell written 3.12 gives back 3.12.
 */
public class AscGrid implements IAscGridHeader {

	private int nrows;
	private int ncols;
	private float cellSize;
	private double xll;
	private double yll;
	private boolean isLlCenter;
	private double noData = -9999.0;
	private int xOutlet = -1;
	private int yOutlet = -1;
	private double[] values = new double[0];
	private File sourceFile;

	/**
	 * An empty grid, filled by load.
	 */
	public AscGrid() {
	}

	/**
	 * A grid of nrows by ncols cells, every cell set to initialValue.
	 */
	public AscGrid(int nrows, int ncols, float cellSize, double yll, double xll,
			double noData, double initialValue) {
		this.nrows = nrows;
		this.ncols = ncols;
		this.cellSize = cellSize;
		this.yll = yll;
		this.xll = xll;
		this.noData = noData;
		this.values = new double[nrows * ncols];
		java.util.Arrays.fill(this.values, initialValue);
	}

	/**
	 * Reads the header with SpatialFileHeader and the values with IoUtils.loadSpatialArray, so
	 * a northern origin corner inverts the rows. A file without a valid header, or whose value
	 * count differs from rows times columns, is refused and the grid keeps its earlier state.
	 */
	public void load(File gridFile) throws Exception {
		SpatialFileHeader header = new SpatialFileHeader();
		if (header.load(gridFile) <= 0)
			throw new Exception(String.format("File \"%1$s\" has no valid ESRI ASCII grid header", gridFile.getName()));
		GridLineLoader loader = new GridLineLoader(header.getRowCount() * header.getColCount());
		try {
			IoUtils.loadSpatialArray(gridFile, loader);
		} catch (NumberFormatException ex) {
			throw new Exception(String.format("File \"%1$s\" holds data that is not a number: %2$s",
					gridFile.getName(), ex.getMessage()), ex);
		}
		if (loader.valueCount != loader.data.length)
			throw new Exception(String.format("File \"%1$s\" holds %2$s values, but its header gives %3$s rows * %4$s cols",
					gridFile.getName(), loader.valueCount, header.getRowCount(), header.getColCount()));
		nrows = header.getRowCount();
		ncols = header.getColCount();
		cellSize = header.getCellSize();
		xll = header.getXll();
		yll = header.getYll();
		isLlCenter = header.isLlCenter();
		noData = header.getNoDataValue();
		xOutlet = header.getOutletX();
		yOutlet = header.getOutletY();
		values = loader.data;
		sourceFile = gridFile;
	}

	public boolean hasData() {
		return values.length > 0;
	}

	public int getCellCount() {
		return values.length;
	}

	public double getValueAt(int iCell) {
		return values[iCell];
	}

	public void setValueAt(int iCell, double value) {
		values[iCell] = value;
	}

	public boolean isNoDataAt(int iCell) {
		return values[iCell] == noData;
	}

	@Override
	public int getColCount() { return ncols; }

	@Override
	public int getRowCount() { return nrows; }

	@Override
	public float getCellSize() { return cellSize; }

	@Override
	public double getXll() { return xll; }

	@Override
	public double getYll() { return yll; }

	@Override
	public boolean isLlCenter() { return isLlCenter; }

	@Override
	public double getNoDataValue() { return noData; }

	/**
	 * @return the header's outletx record, -1 when it has none.
	 */
	public int getOutletX() { return xOutlet; }

	/**
	 * @return the header's outlety record, -1 when it has none.
	 */
	public int getOutletY() { return yOutlet; }

	/**
	 * The source file, the header records and the count of data cells.
	 */
	public String getCurrentStateText() {
		int dataCells = 0;
		for (int iCell = 0; iCell < values.length; iCell++)
			if (!isNoDataAt(iCell))
				dataCells++;
		return "AscGrid file=\"" + sourceFile + "\""
				+ System.getProperty("line.separator")
				+ SpatialFileHeader.getStateText(nrows, ncols, cellSize, xll, yll, isLlCenter, (float) noData)
				+ "data cells " + dataCells + " of " + values.length;
	}

	/**
	 * Parses whitespace-separated values into the grid's array, counting every value read so
	 * that a file holding more or fewer values than its header gives is caught. Blank lines are
	 * skipped.
	 */
	private static class GridLineLoader implements IArrayLineLoader {
		private final double[] data;
		private int valueCount;

		GridLineLoader(int length) {
			data = new double[length];
		}

		@Override
		public int applyData(int startIndex, String line) {
			if (line.isEmpty())
				return 0;
			int iData = startIndex;
			for (String token : line.split("\\s+")) {
				double value = Double.parseDouble(token);
				valueCount++;
				if (iData < data.length)
					data[iData++] = value;
			}
			return iData - startIndex;
		}

		@Override
		public void invertDataRows(int rowCount, int colCount) {
			Utils.invertSpatialArray(data, rowCount, colCount);
		}

		@Override
		public int getDataLength() {
			return data.length;
		}
	}
}
