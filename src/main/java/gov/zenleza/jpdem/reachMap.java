package gov.zenleza.jpdem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Turns the DEM into the reach map of an outlet's channel network, so that it can be shown and
 * saved as a grid, and adds the downstream end of every reach to the outlets set.
 */
public class reachMap {

	/**
	 * Channel cells are the cells of the watershed of (x, y) whose FACC is at least the state's
	 * FACC threshold, walked upstream from the outlet. The network is cut into reaches at every
	 * confluence (a channel cell into which two or more channel cells flow), numbered from 1 at
	 * the outlet in breadth-first order. The DEM becomes the reach number on channel cells and
	 * nodata elsewhere, with the domain unset; fdir and facc are kept. The lowest cell of each
	 * reach is added to the outlets set. When the outlet is off the grid or below the threshold,
	 * nothing changes.
	 */
	public static void setPdemAsReachMap(PdemStateProcessor pds, int x, int y) {
		int iOutlet = pds.getCellIndex(x, y);
		double threshold = pds.getFaccThreshold();
		if (iOutlet < 0 || pds.getFaccAt(iOutlet) < threshold) {
			System.out.println("No reach map: the outlet at x=" + x + " y=" + y + " is not a channel cell (FACC below "
					+ threshold + ")");
			return;
		}
		int[] reaches = new int[pds.getCellCount()];
		int reachCount = 1;
		reaches[iOutlet] = reachCount;
		pds.addOutletCell(iOutlet);
		Deque<Integer> toVisit = new ArrayDeque<Integer>();
		toVisit.add(iOutlet);
		List<Integer> inflows = new ArrayList<Integer>();
		while (!toVisit.isEmpty()) {
			int iCell = toVisit.remove();
			inflows.clear();
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
				if (iAdjacent >= 0 && reaches[iAdjacent] == 0 && pds.getFdirAt(iAdjacent) > 0
						&& pds.getAdjacentCellIndex(iAdjacent, pds.getFdirAt(iAdjacent)) == iCell
						&& pds.getFaccAt(iAdjacent) >= threshold)
					inflows.add(iAdjacent);
			}
			// At a confluence every inflowing channel starts a new reach; otherwise the reach goes on.
			for (int iInflow : inflows) {
				if (inflows.size() > 1) {
					reaches[iInflow] = ++reachCount;
					pds.addOutletCell(iInflow);
				} else {
					reaches[iInflow] = reaches[iCell];
				}
				toVisit.add(iInflow);
			}
		}
		for (int iCell = 0; iCell < reaches.length; iCell++)
			pds.setDemAt(iCell, reaches[iCell] > 0 ? reaches[iCell] : pds.getNoDataValue());
		pds.domainSet = false;
		pds.computeZRange();
		System.out.println("Reach map from outlet x=" + x + " y=" + y + ": " + reachCount + " reaches");
	}
}
