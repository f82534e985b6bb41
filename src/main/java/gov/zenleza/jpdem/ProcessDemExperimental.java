package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.DdValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * The experimental flat-processors (repeated sweeps of single-cell raises, and the enhanced
 * fill-then-slope version with its divide-and-conquer variant), the flow test and the binary stream adjustment of the DEM. A
 * no-flow cell is an interior cell (dm 1) with no strictly lower 8-neighbour; border cells (dm 0)
 * are never changed and interior cells are only raised.
 */
public class ProcessDemExperimental {

	/** Side, in cells, of the blocks the divide-and-conquer variant works on one at a time. */
	static final int BLOCK_SIDE = 16;

	// ===== ===== ===== Types ===== ===== ===== //

	/**
	 * The outcome of a flow test: the no-flow interior cells and the cell counts.
	 */
	public static class FlowTestResults {
		private final List<Integer> noFlowCells = new ArrayList<Integer>();
		private int gridCellCount;
		private int interiorCellCount;

		/** @return the interior cells that have no strictly lower neighbour. */
		public List<Integer> getNoFlowCells() { return noFlowCells; }

		/** @return the number of cells of the grid. */
		public int getGridCellCount() { return gridCellCount; }

		/** @return the number of interior (dm 1) cells. */
		public int getInteriorCellCount() { return interiorCellCount; }

		/** @return the number of interior cells that have a strictly lower neighbour. */
		public int getFlowCellCount() { return interiorCellCount - noFlowCells.size(); }
	}

	// ===== ===== ===== Flat-Processors ===== ===== ===== //

	/**
	 * Sweeps the grid until no no-flow cell is left. A no-flow cell whose lowest neighbour drains
	 * elsewhere is raised to just above that neighbour. Raising the others (pits, and flat cells
	 * away from the flat's outlets) so by one ulp would leap-frog for ever across a deep pit, so
	 * when a sweep meets any, its depressions are filled at once to their spill levels and the
	 * flats left are sloped toward their outlets. Sweeping stops when a fill leaves as many
	 * enclosed cells as the one before (cells no border cell can be reached from).
	 * @throws IllegalStateException when the computation domain is not set.
	 */
	public static void doProcessDem2(PdemState pds) throws Exception {
		checkDomain(pds, "Experimental flat-processing");
		double[] dem = pds.dem;
		int[] grid = { 0, pds.getRowCount(), 0, pds.getColCount() };
		int[] visited = new int[dem.length];
		int sweeps = 0;
		int raised;
		int enclosed = Integer.MAX_VALUE;
		int enclosedBefore;
		do {
			enclosedBefore = enclosed;
			raised = 0;
			enclosed = 0;
			for (int iCell = 0; iCell < dem.length; iCell++) {
				if (pds.dm[iCell] != 1 || hasLowerNeighbour(pds, iCell, -1))
					continue;
				int iLow = -1;
				for (int k = 1; k <= 8; k++) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
					if (iAdjacent >= 0 && (iLow < 0 || dem[iAdjacent] < dem[iLow]))
						iLow = iAdjacent;
				}
				if (iLow >= 0 && (pds.dm[iLow] == 0 || hasLowerNeighbour(pds, iLow, iCell))) {
					dem[iCell] = Math.nextUp(dem[iLow]);
					raised++;
				} else {
					enclosed++;
				}
			}
			if (enclosed > 0)
				fillAndSlope(pds, grid, visited, ++sweeps);
			System.out.println("Experimental flat-processor: sweep raised " + raised + " cells, "
					+ enclosed + " enclosed no-flow cells filled");
		} while (raised > 0 || (enclosed > 0 && enclosed < enclosedBefore));
	}

	/**
	 * Fills the depressions, lowest spill first from the border cells, up to their spill levels
	 * (just above a border cell), then slopes each flat left by the fill away from its outlets,
	 * one ulp a cell; repeated until no no-flow cell is left, so that a border of any shape
	 * (border mask, cut channels) is handled. With useDivide each block of the grid is filled and
	 * sloped on its own, the cells around the block standing in for its border, once: cells whose
	 * depression reaches out of their block may be left without flow for a later run without
	 * useDivide. Without useDivide the rounds also stop when one leaves as many no-flow cells as
	 * the one before (cells no border cell can be reached from).
	 * @throws IllegalStateException when the computation domain is not set.
	 */
	public static void doProcessDem3(PdemState pds, boolean useDivide) throws Exception {
		checkDomain(pds, "Enhanced experimental flat-processing");
		int rows = pds.getRowCount();
		int cols = pds.getColCount();
		int side = useDivide ? BLOCK_SIDE : Math.max(rows, cols);
		int[] visited = new int[pds.getCellCount()];
		int stamp = 0;
		int noFlowCells = Integer.MAX_VALUE;
		int noFlowCellsBefore;
		do {
			noFlowCellsBefore = noFlowCells;
			for (int row0 = 0; row0 < rows; row0 += side)
				for (int col0 = 0; col0 < cols; col0 += side)
					fillAndSlope(pds, new int[] { row0, Math.min(row0 + side, rows), col0, Math.min(col0 + side, cols) },
							visited, ++stamp);
			noFlowCells = testFlow(pds).getNoFlowCells().size();
			System.out.println("Enhanced experimental flat-processor" + (useDivide ? " (divide)" : "")
					+ ": " + noFlowCells + " no-flow cells left");
		} while (!useDivide && noFlowCells > 0 && noFlowCells < noFlowCellsBefore);
	}

	// ===== ===== ===== Flow Test ===== ===== ===== //

	/**
	 * Finds the interior cells that have no strictly lower neighbour.
	 * @throws IllegalStateException when the computation domain is not set.
	 */
	public static FlowTestResults testFlow(PdemState pds) throws Exception {
		checkDomain(pds, "The flow test");
		FlowTestResults results = new FlowTestResults();
		results.gridCellCount = pds.getCellCount();
		for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
			if (pds.getDmAt(iCell) != 1)
				continue;
			results.interiorCellCount++;
			if (!hasLowerNeighbour(pds, iCell, -1))
				results.noFlowCells.add(iCell);
		}
		return results;
	}

	// ===== ===== ===== Binary Stream Guide ===== ===== ===== //

	/**
	 * Walks the stream cells (data cells of streamGrid, laid out as the DEM) connected to the
	 * outlet (x, y), and lowers, from the headwaters down, each stream cell's downstream cell so
	 * that it is strictly lower and steeper to reach (drop over distance) than any neighbour off
	 * the walked stream. Steepest descent from any walked cell then stays on the stream down to
	 * the outlet; cells off the stream keep their values.
	 * @throws Exception when the outlet is not a stream cell.
	 */
	public static void processStream(int x, int y, PdemState pds, AscGrid streamGrid) throws Exception {
		int iOutlet = pds.getCellIndex(x, y);
		if (iOutlet < 0 || !isStreamCell(pds, streamGrid, iOutlet))
			throw new Exception("The outlet (" + x + ", " + y
					+ ") is not a stream cell; set the outlet to the stream's root first.");
		double[] dem = pds.dem;
		DdValue ddValue = new DdValue(pds.getCellSize());
		// Breadth-first from the outlet: each walked cell's downstream cell; -2 is not walked.
		int[] downstream = new int[dem.length];
		Arrays.fill(downstream, -2);
		downstream[iOutlet] = -1;
		List<Integer> walked = new ArrayList<Integer>();
		walked.add(iOutlet);
		for (int j = 0; j < walked.size(); j++) {
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(walked.get(j), k);
				if (iAdjacent >= 0 && downstream[iAdjacent] == -2 && isStreamCell(pds, streamGrid, iAdjacent)) {
					downstream[iAdjacent] = walked.get(j);
					walked.add(iAdjacent);
				}
			}
		}
		// Headwaters first: a cell is final once all cells farther up have been done.
		int lowered = 0;
		for (int j = walked.size() - 1; j > 0; j--) {
			int iCell = walked.get(j);
			int iDown = downstream[iCell];
			int kDown = 0;
			double offSlope = 0;
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
				if (iAdjacent == iDown)
					kDown = k;
				else if (iAdjacent >= 0 && downstream[iAdjacent] == -2)
					offSlope = Math.max(offSlope, (dem[iCell] - dem[iAdjacent]) / ddValue.dd(k));
			}
			double target = Math.min(dem[iDown], Math.nextDown(dem[iCell] - offSlope * ddValue.dd(kDown)));
			while ((dem[iCell] - target) / ddValue.dd(kDown) <= offSlope)
				target = Math.nextDown(target);
			if (target < dem[iDown]) {
				dem[iDown] = target;
				lowered++;
			}
		}
		System.out.println("Binary stream guide: walked " + walked.size() + " stream cells, lowered " + lowered);
	}

	// ===== ===== ===== Helpers ===== ===== ===== //

	/**
	 * @throws IllegalStateException when the computation domain of pds is not set.
	 */
	static void checkDomain(PdemState pds, String jobText) {
		if (!pds.isComputationDomainSet())
			throw new IllegalStateException(jobText
					+ " needs the computation domain: load the map as a DEM or apply a border mask first.");
	}

	/**
	 * @return true when a neighbour other than iExcluded is strictly lower than iCell.
	 */
	static boolean hasLowerNeighbour(PdemState pds, int iCell, int iExcluded) {
		for (int k = 1; k <= 8; k++) {
			int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
			if (iAdjacent >= 0 && iAdjacent != iExcluded && pds.dem[iAdjacent] < pds.dem[iCell])
				return true;
		}
		return false;
	}

	private static boolean isStreamCell(PdemState pds, AscGrid streamGrid, int iCell) {
		return !streamGrid.isNoDataAt(iCell) && !pds.isNoDataAt(iCell);
	}

	/**
	 * block is {first row, end row, first col, end col} (ends excluded).
	 */
	private static boolean isInBlock(PdemState pds, int iCell, int[] block) {
		int iRow = pds.getRowIndex(iCell);
		int iCol = pds.getColIndex(iCell);
		return iRow >= block[0] && iRow < block[1] && iCol >= block[2] && iCol < block[3];
	}

	/**
	 * Fills the interior cells of the block, lowest first from its border cells and from the
	 * cells around it: a cell below the cell it is reached from is raised to that cell's level,
	 * or just above it when that is a border cell. Then slopes each flat of the block that holds
	 * a no-flow cell. visited marks the cells done with stamp (block) or -stamp (flat).
	 */
	private static void fillAndSlope(PdemState pds, int[] block, int[] visited, int stamp) {
		final double[] dem = pds.dem;
		PriorityQueue<Integer> open = new PriorityQueue<Integer>(16, (a, b) -> Double.compare(dem[a], dem[b]));
		for (int iRow = block[0]; iRow < block[1]; iRow++) {
			for (int iCol = block[2]; iCol < block[3]; iCol++) {
				int iCell = pds.getCellIndex(iCol, iRow);
				for (int k = 0; k <= 8; k++) {
					int iSeed = (k == 0) ? iCell : pds.getAdjacentCellIndex(iCell, k);
					boolean isSeed = iSeed >= 0 && (pds.dm[iSeed] == 0 || !isInBlock(pds, iSeed, block));
					if (isSeed && visited[iSeed] != stamp) {
						visited[iSeed] = stamp;
						open.add(iSeed);
					}
				}
			}
		}
		while (!open.isEmpty()) {
			int iCell = open.poll();
			double floor = (pds.dm[iCell] == 0) ? Math.nextUp(dem[iCell]) : dem[iCell];
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
				if (iAdjacent < 0 || visited[iAdjacent] == stamp || !isInBlock(pds, iAdjacent, block))
					continue;
				visited[iAdjacent] = stamp;
				if (dem[iAdjacent] < floor)
					dem[iAdjacent] = floor;
				open.add(iAdjacent);
			}
		}
		for (int iRow = block[0]; iRow < block[1]; iRow++) {
			for (int iCol = block[2]; iCol < block[3]; iCol++) {
				int iCell = pds.getCellIndex(iCol, iRow);
				if (pds.dm[iCell] == 1 && visited[iCell] != -stamp && !hasLowerNeighbour(pds, iCell, -1))
					for (int iFlat : slopeFlat(pds, iCell, block))
						visited[iFlat] = -stamp;
			}
		}
	}

	/**
	 * Slopes the flat holding iStart (interior cells at its level, connected, inside the block)
	 * away from its outlets, the flat cells with a strictly lower neighbour: stepping out from
	 * them, each cell reached is raised to one ulp above the step before. Cells next to the flat
	 * that such a step would reach or pass (no lower than the level) are raised with it, so that
	 * no cell loses its lower neighbour. A flat without outlet is left as it is.
	 * @return the cells of the flat.
	 */
	private static List<Integer> slopeFlat(PdemState pds, int iStart, int[] block) {
		double[] dem = pds.dem;
		double level = dem[iStart];
		List<Integer> flat = new ArrayList<Integer>();
		Set<Integer> done = new HashSet<Integer>();
		flat.add(iStart);
		done.add(iStart);
		for (int j = 0; j < flat.size(); j++) {
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(flat.get(j), k);
				if (iAdjacent >= 0 && pds.dm[iAdjacent] == 1 && dem[iAdjacent] == level
						&& isInBlock(pds, iAdjacent, block) && done.add(iAdjacent))
					flat.add(iAdjacent);
			}
		}
		List<Integer> ring = new ArrayList<Integer>();
		for (int iCell : flat)
			if (hasLowerNeighbour(pds, iCell, -1))
				ring.add(iCell);
		Set<Integer> stepped = new HashSet<Integer>(ring);
		double value = level;
		while (!ring.isEmpty()) {
			value = Math.nextUp(value);
			List<Integer> nextRing = new ArrayList<Integer>();
			for (int iCell : ring) {
				for (int k = 1; k <= 8; k++) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
					if (iAdjacent >= 0 && pds.dm[iAdjacent] == 1 && dem[iAdjacent] >= level && dem[iAdjacent] <= value
							&& isInBlock(pds, iAdjacent, block) && stepped.add(iAdjacent)) {
						dem[iAdjacent] = value;
						nextRing.add(iAdjacent);
					}
				}
			}
			ring = nextRing;
		}
		return flat;
	}
}
