package gov.zenleza.jpdem;

import java.util.PriorityQueue;

/**
 * The standard flat-processor: a priority flood from the border cells in double precision.
 */
public class ProcessDemPdem2 {

	/**
	 * Visits the cells lowest first, starting from every border cell; each interior cell reached
	 * from a cell it is not above is raised to the smallest double above that cell, so every
	 * interior cell drains, cell by cell, along the way it was reached back to the border.
	 * @throws IllegalStateException when the computation domain is not set.
	 */
	public static void doProcessDem(PdemState pds) throws Exception {
		ProcessDemExperimental.checkDomain(pds, "Standard flat-processing");
		final double[] dem = pds.dem;
		boolean[] reached = new boolean[dem.length];
		PriorityQueue<Integer> open = new PriorityQueue<Integer>(Math.max(1, dem.length),
				(a, b) -> Double.compare(dem[a], dem[b]));
		for (int iCell = 0; iCell < dem.length; iCell++) {
			if (pds.dm[iCell] == 0) {
				reached[iCell] = true;
				open.add(iCell);
			}
		}
		int raised = 0;
		while (!open.isEmpty()) {
			int iCell = open.poll();
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
				if (iAdjacent < 0 || reached[iAdjacent])
					continue;
				reached[iAdjacent] = true;
				if (dem[iAdjacent] <= dem[iCell]) {
					dem[iAdjacent] = Math.nextUp(dem[iCell]);
					raised++;
				}
				open.add(iAdjacent);
			}
		}
		System.out.println("Standard flat-processor: raised " + raised + " cells");
	}
}
