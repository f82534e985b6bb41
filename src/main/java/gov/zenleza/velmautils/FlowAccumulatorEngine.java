/*
 * Computes flow accumulation per cell, or loads it from a grid file. The slope-weighted version
 * runs from outlet to delineation, sorts it with DemComparator, passes it to createFaccGrid, and
 * stores the result with setFaccAt. createPdemFaccGrid instead counts the upstream cells along
 * flow directions over the whole grid.
 */
package gov.zenleza.velmautils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FlowAccumulatorEngine {

	public static void setFaccGrid(ITopographicData topo) {
		setFaccGrid(topo, topo.getOutletI());
	}

	public static void setFaccGrid(ITopographicData topo, int iOutlet) {

		List<Integer> sidCells = DelineatorEngine.createSid(topo, iOutlet);

		setFaccGrid(topo, sidCells);
	}

	public static void setFaccGrid(ITopographicData topo,
			List<Integer> sidCells) {

		double[] facc = createFaccGrid(topo, sidCells);

		for (int iCell = 0; iCell < topo.getCellCount(); iCell++)
			topo.setFaccAt(iCell, facc[iCell]);
	}

	/**
	 * Cells are visited in list order, and each one reads faccCells of its higher neighbors. A
	 * neighbor's value is therefore final only if that neighbor was visited earlier. Cells not in
	 * the list keep 1.
	 */
	public static double[] createFaccGrid(ITopographicData topo,
			List<Integer> sidCells) {

		double[] faccCells = new double[topo.getCellCount()];
		DdValue ddVelma = new DdValue(topo.getCellSize());

		for (int i = 0; i < topo.getCellCount(); i++)
			faccCells[i] = 1;

		for (int iCell : sidCells) {

			double facc = 1;

			for (int kAdjacent = 1; kAdjacent <= 8; kAdjacent++) {

				int iAdjacent = topo.getAdjacentCellIndex(iCell, kAdjacent);

				if (iAdjacent == GridUtils.OFF_GRID_VALUE)
					continue;

				double aw = 0;

				// Only a higher neighbor passes flow to this cell. aw sums that neighbor's
				// length-weighted slopes to all of its lower neighbors.
				if (topo.getDemAt(iAdjacent) > topo.getDemAt(iCell)) {

					for (int kContributor = 1; kContributor <= 8; kContributor++) {

						int iContributor = topo.getAdjacentCellIndex(iAdjacent,
								kContributor);

						if (iContributor == GridUtils.OFF_GRID_VALUE)
							continue;

						if (topo.getDemAt(iAdjacent) > topo
								.getDemAt(iContributor))
							aw += topo.cl(kContributor) *
									((topo.getDemAt(iAdjacent) - topo
											.getDemAt(iContributor)) / ddVelma
											.dd(kContributor));

					}

					// The neighbor's accumulation is split in proportion to slope. For example, a
					// neighbor with facc 4 whose weighted slopes are 2 toward this cell and 2
					// toward another adds 4*2/4 = 2 here.
					if (aw > 0)
						facc += faccCells[iAdjacent] * topo.cl(kAdjacent) * 
								((topo.getDemAt(iAdjacent) - 
										topo.getDemAt(iCell)) / ddVelma.dd(kAdjacent)) / aw;
				}

			}

			faccCells[iCell] = facc;
		}

		return faccCells;
	}

	/**
	 * Each cell counts itself plus the counts of neighbors whose direction points into it. Cells
	 * are visited from highest to lowest DEM, so a higher upstream neighbor is finished before the
	 * cell it feeds. Cells at equal elevation are visited in index order.
	 */
	public static int[] createPdemFaccGrid(ITopographicData topo) {

		int cellCount = topo.getCellCount();

		int[] pdemFacc = new int[cellCount];
		Arrays.fill(pdemFacc, 1);

		// Create sorted (descending) map of DEM values.
		Map<Double, List<Integer>> demMap = new TreeMap<Double, List<Integer>>(
				Collections.reverseOrder());
		// Keys run from highest to lowest DEM, and each key lists every cell at that elevation.
		for (int iCell = 0; iCell < cellCount; iCell++) {
			if (!demMap.containsKey(topo.getDemAt(iCell)))
				demMap.put(topo.getDemAt(iCell), new ArrayList<Integer>());

			demMap.get(topo.getDemAt(iCell)).add(iCell);
		}

		// Process cells from highest to lowest
		for (Map.Entry<Double, List<Integer>> entry : demMap.entrySet()) {

			// There can be more than one cell at that DEM
			for (int i = 0; i < entry.getValue().size(); i++) {

				int facc = 1;
				int iCell = entry.getValue().get(i);

				for (int k = 1; k <= 8; k++) {

					int iAdjacent = topo.getAdjacentCellIndex(iCell, k);

					if (iAdjacent == GridUtils.OFF_GRID_VALUE)
						continue;

					int dir = topo.getFdirAt(iAdjacent);

					if (dir <= 0)
						continue;

					// A neighbor found at code k points back here when its own direction is the
					// opposite code, k-4 or k+4. For example, the neighbor at code 2 must have
					// direction 6.
					if ((dir == k - 4) || (dir == k + 4)) {
						facc += pdemFacc[iAdjacent];
					}

				}

				pdemFacc[iCell] = facc;
			}
		}

		return pdemFacc;
	}

	public static void Load(File flowAccumulationFile, ITopographicData topo)
			throws Exception {
		AscGrid facc = new AscGrid();
		facc.load(flowAccumulationFile);

		// Values are copied by linear index, so the file grid is taken to have the same layout as
		// topo.
		for (int iCell = 0; iCell < facc.getCellCount(); iCell++)
			topo.setFaccAt(iCell, facc.getValueAt(iCell));
	}

}
