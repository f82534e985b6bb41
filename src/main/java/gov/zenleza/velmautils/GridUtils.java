/*
 * Index arithmetic for a row-major grid with eight direction codes, plus coordinate, distance,
 * parsing and text helpers. A linear index is row*cols + col, and OFF_GRID_VALUE (-1) marks any
 * position outside the grid. The adjacency methods build on getRowIndex, getColIndex and
 * getCellIndex.
 */
package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.List;

public class GridUtils {

	/**
	 * These are the column and row offsets for codes 1 to 8: (+1,0), (+1,+1), (0,+1), (-1,+1),
	 * (-1,0), (-1,-1), (0,-1) and (+1,-1). Even codes are diagonal. Slot 0 is filler so that codes
	 * index the arrays directly.
	 */
	private static final int[] tx = { 0, 1, 1, 0, -1, -1, -1, 0, 1 };
	private static final int[] ty = { 0, 0, 1, 1, 1, 0, -1, -1, -1 };

	public static final int OFF_GRID_VALUE = -1;
	
	/**
	 * There is no range check here. Code 0 returns 0, and codes outside 0 to 8 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int tx(int kDirection) {
		return tx[kDirection];
	}

	public static int ty(int kDirection) {
		return ty[kDirection];
	}

	/**
	 * For example, x=2, y=1 in a 5-column grid gives 1*5+2 = 7. Any coordinate outside the grid
	 * gives OFF_GRID_VALUE.
	 */
	public static int getCellIndex(int xPos, int yPos, int numberOfCols,
			int numberOfRows) {

		int iCell = OFF_GRID_VALUE;

		if ((xPos >= 0) && (xPos < numberOfCols) && (yPos >= 0)
				&& (yPos < numberOfRows))
			iCell = yPos * numberOfCols + xPos;

		return iCell;
	}

	public static int getColIndex(int iCell, int numberOfCols, int numberOfRows) {

		int gridLength = numberOfCols * numberOfRows;

		// For example, cell 7 in 5 columns is column 7%5 = 2, and getRowIndex gives row 7/5 = 1.
		return (iCell < 0) || (iCell >= gridLength) ? OFF_GRID_VALUE : iCell
				% numberOfCols;
	}

	public static int getRowIndex(int iCell, int numberOfCols, int numberOfRows) {

		int gridLength = numberOfCols * numberOfRows;

		return (iCell < 0) || (iCell >= gridLength) ? OFF_GRID_VALUE : iCell
				/ numberOfCols;
	}

	public static int getAdjacentCellIndex(int iCell, int kDirection,
			int numberOfCols, int numberOfRows) {

		int iAdjacent = OFF_GRID_VALUE;

		int yCell = getRowIndex(iCell, numberOfCols, numberOfRows);
		int xCell = getColIndex(iCell, numberOfCols, numberOfRows);

		// Row and column use the same range test, so they are off grid together.
		if (((yCell == OFF_GRID_VALUE) && (xCell == OFF_GRID_VALUE))
				|| (kDirection < 1) || (kDirection > 8))
			return iAdjacent;

		// getCellIndex range-checks the neighbor's coordinates, so a step off an edge gives
		// OFF_GRID_VALUE instead of wrapping. For example, cell 4 in a 5-column grid moving by
		// code 1 does not become cell 5.
		int yAdjacent = yCell + ty[kDirection];
		int xAdjacent = xCell + tx[kDirection];

		iAdjacent = getCellIndex(xAdjacent, yAdjacent, numberOfCols,
				numberOfRows);

		return iAdjacent;
	}

	public static int[] getAdjacentCellIndices(int iCell, int numberOfCols,
			int numberOfRows) {

		// Slot k-1 holds the neighbor for code k.
		int[] iAdjacencies = new int[8];

		for (int kDirection = 1; kDirection <= 8; kDirection++)
			iAdjacencies[kDirection - 1] = getAdjacentCellIndex(iCell,
					kDirection, numberOfCols, numberOfRows);

		return iAdjacencies;
	}

	/**
	 * Returns the code four steps around, which is the opposite offset. Anything outside 1 to 8
	 * gives -1.
	 */
	public static int getInverseDirection(int kDirection) {

		if (kDirection == 1)
			return 5;
		if (kDirection == 5)
			return 1;

		if (kDirection == 2)
			return 6;
		if (kDirection == 6)
			return 2;

		if (kDirection == 3)
			return 7;
		if (kDirection == 7)
			return 3;

		if (kDirection == 4)
			return 8;
		if (kDirection == 8)
			return 4;

		return -1;
	}

	public static double getXllValue(int subUpLeftCol, int fullCols,
			double fullXll, boolean fullIsLlCenter, double cellSize) {

		if ((fullCols < 1) || (subUpLeftCol < 0) || (subUpLeftCol >= fullCols))
			return Double.NaN;

		double fullExtentX = fullCols * cellSize;

		// When fullIsLlCenter is set, fullXll is the center of the full extent. For example, 100
		// columns of size 10 centered at 500 give an origin of 0, so subgrid column 20 starts at
		// x=200. Out-of-range input returns NaN.
		double fullOriginX = fullIsLlCenter ? fullXll - (fullExtentX / 2)
				: fullXll;

		double subXll = fullOriginX + (subUpLeftCol * cellSize);

		return subXll;
	}

	public static double getYllValue(int subUpLeftRow, int subRows,
			int fullRows, double fullYll, boolean fullIsLlCenter,
			double cellSize) {

		if ((fullRows < 1) || (subRows < 1) || (subUpLeftRow < 0)
				|| (subUpLeftRow >= fullRows))
			return Double.NaN;

		double fullExtentY = fullRows * cellSize;

		double fullOriginY = fullIsLlCenter ? fullYll - (fullExtentY / 2)
				: fullYll;

		// Rows count from the top, so the gap is the full rows below the subgrid's last row. For
		// example, with 100 rows and a subgrid of 30 rows from row 20 at size 10, the gap is
		// (100-50)*10 = 500.
		double yGap = (fullRows - (subUpLeftRow + subRows)) * cellSize;

		double subYll = fullOriginY + yGap;

		return subYll;
	}

	public static double getLinearDistance(double x1, double y1, double x2,
			double y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public static double getLinearDistance(double x1, double y1, double z1,
			double x2, double y2, double z2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)
				+ Math.pow(z1 - z2, 2));
	}

	/**
	 * Accepts either "(x y)" pairs or whitespace-separated linear indices. Any malformed token,
	 * including a non-number, returns an empty list. Pairs outside the grid are added as
	 * OFF_GRID_VALUE, but plain indices are not range-checked.
	 */
	public static List<Integer> parseLinearIndices(int numberOfCols, int numberOfRows, String inputText) {
		
		List<Integer> linearIndices = new ArrayList<Integer>();

		try {

			if (inputText.contains("(") || inputText.contains(")")) {

				// Splitting on ')' leaves segments such as "(3 4" and " (5 6". For example, "(3 4)
				// (5 6)" in a 10x10 grid gives 43 and 65.
				String[] pairTokens = inputText.trim().split("\\)");

				// Parse and convert to linear index.
				for (String pairText : pairTokens) {

					// A segment without '(' means mismatched parentheses, so partial results are
					// discarded.
					if (pairText.contains("(") == false) {
						linearIndices.clear();
						break; // Not a (x,y) pair.
					}

					// Removes the first '(' and the spaces before it, then splits on whitespace. A
					// comma-separated pair therefore fails the two-token check.
					String[] coordinateTokens = pairText
							.replaceFirst("\\s*\\(", "").trim().split("\\s+");

					if (coordinateTokens.length != 2) {
						linearIndices.clear();
						break; // Not a (x,y) pair.
					}

					int xCell = Integer.parseInt(coordinateTokens[0]);
					int yCell = Integer.parseInt(coordinateTokens[1]);
					int iCell = GridUtils.getCellIndex(xCell, yCell, numberOfCols, numberOfRows);

					linearIndices.add(iCell);
				}

			} else {

				String[] indexTokens = inputText.trim().split("\\s+");

				for (String indexText : indexTokens) {
					int iCell = Integer.parseInt(indexText);
					linearIndices.add(iCell);
				}
			}
		} catch (Exception ex) {
			// Routine failed to process input field.
			linearIndices.clear(); // Invalid format.
		}

		return linearIndices;
	}
	
	/**
	 * Writes values row by row, with a line separator before every numberOfCols-th value and one
	 * space between the others. For example, 5 values in 2 columns give three lines, the last
	 * holding one value.
	 */
	public static String makeGridString(int numberOfCols, double[] values) {
		
	    StringBuilder sb = new StringBuilder();
		
		for (int iCell = 0; iCell < values.length; iCell++) {
			
			if ((iCell != 0) && (iCell % numberOfCols) == 0)
				sb.append(System.getProperty("line.separator"));
			else if (iCell != 0)
				sb.append(" ");

			sb.append(values[iCell]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the same layout as the double[] overload.
	 */
	public static String makeGridString(int numberOfCols, float[] values) {
		
	    StringBuilder sb = new StringBuilder();
		
		for (int iCell = 0; iCell < values.length; iCell++) {
			
			if ((iCell != 0) && (iCell % numberOfCols) == 0)
				sb.append(System.getProperty("line.separator"));
			else if (iCell != 0)
				sb.append(" ");

			sb.append(values[iCell]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the same layout as the double[] overload.
	 */
	public static String makeGridString(int numberOfCols, int[] values) {
		
	    StringBuilder sb = new StringBuilder();
		
		for (int iCell = 0; iCell < values.length; iCell++) {
			
			if ((iCell != 0) && (iCell % numberOfCols) == 0)
				sb.append(System.getProperty("line.separator"));
			else if (iCell != 0)
				sb.append(" ");
			
			sb.append(values[iCell]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the same layout as the double[] overload, with list position standing in for the cell
	 * index.
	 */
	public static String makeGridString(int numberOfCols, List<Integer> values) {
		
	    StringBuilder sb = new StringBuilder();
		
		for (int iCell = 0; iCell < values.size(); iCell++) {
			
			if ((iCell != 0) && (iCell % numberOfCols) == 0)
				sb.append(System.getProperty("line.separator"));
			else if (iCell != 0)
				sb.append(" ");
			
			sb.append(values.get(iCell));
		}
		
		return sb.toString();
	}
}
