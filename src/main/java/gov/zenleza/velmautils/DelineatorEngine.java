/*
 * Collects the cells that drain to an outlet by walking up the flow-direction grid breadth-first
 * from the outlet. The result can be marked as a flag grid or sorted with DemComparator.
 * createFidGrid and createSid both start from createDelineation; the setFidGrid overloads write
 * flags into an array or into the topographic data.
 */
package gov.zenleza.velmautils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DelineatorEngine {

	/**
	 * The outlet is always the first entry. After that, cells appear in the order they are
	 * reached, nearest to the outlet first.
	 */
	public static List<Integer> createDelineation(ITopographicData topo,
			int iOutlet) {

		List<Integer> wshd = new ArrayList<Integer>();

		Queue<Integer> toProcess = new LinkedList<Integer>();
		toProcess.add(iOutlet);

		while (toProcess.isEmpty() == false) {

			int iCell = toProcess.remove();
			wshd.add(iCell);

			for (int k = 1; k <= 8; k++) {

				// Each neighbor is queued only if its own flow direction leads to the cell being
				// processed. A cell has a single direction, so it is queued only when the one cell
				// it points to is dequeued.
				int iAdjacent = topo.getAdjacentCellIndex(iCell, k);

				if (iAdjacent == GridUtils.OFF_GRID_VALUE)
					continue;

				int dir = topo.getFdirAt(iAdjacent);

				// A zero or negative direction means the neighbor has no downstream cell, so it is
				// never added.
				if (dir <= 0)
					continue;

				int fdirCell = topo.getAdjacentCellIndex(iAdjacent, dir);

				/*
				 * With iAdjacent as base, check its dir and see if that points
				 * back to iCell.
				 */
				if (fdirCell == iCell)
					toProcess.add(iAdjacent);

			}
		}

		return wshd;
	}

	public static int[] createFidGrid(ITopographicData topo, int iOutlet) {

		int[] fidGrid = new int[topo.getCellCount()];

		List<Integer> wshd = createDelineation(topo, iOutlet);

		setFidGrid(fidGrid, wshd);

		return fidGrid;
	}

	public static void setFidGrid(int[] fidGrid, List<Integer> delineatedCells) {

		// Every cell is reset to -1 first, so flags left over from an earlier delineation are
		// cleared.
		for (int iCell = 0; iCell < fidGrid.length; iCell++)
			fidGrid[iCell] = -1;

		for (int iCell : delineatedCells)
			fidGrid[iCell] = 1;

	}

	public static void setFidGrid(ITopographicData topo,
			List<Integer> delineatedCells) {

		for (int iCell = 0; iCell < topo.getCellCount(); iCell++)
			topo.setFidAt(iCell, -1);

		for (int iCell : delineatedCells)
			topo.setFidAt(iCell, 1);

	}

	public static List<Integer> createSid(ITopographicData topo, int iOutlet) {
		return createSid(topo, createDelineation(topo, iOutlet));
	}

	public static List<Integer> createSid(ITopographicData topo,
			List<Integer> delineatedCells) {

		Comparator<Integer> elCompare = new DemComparator(topo);

		// The sort runs on a copy of the list, so the caller's list keeps its order.
		List<Integer> sid = new ArrayList<Integer>(delineatedCells);

		Collections.sort(sid, elCompare);

		return sid;
	}
}
