package gov.zenleza.jpdem;

import java.util.Arrays;

/**
 * The alternate flat-processor: a water surface lowered from above (Planchon-Darboux), keeping
 * one working array besides the DEM.
 */
public class ProcessDemAlternate {

	/**
	 * Starts every interior cell's surface at +infinity and, sweeping the grid in alternating
	 * directions, lowers it to the cell's own elevation when a neighbour's surface is strictly
	 * below it, else to the smallest double above the lowest neighbour surface, until a sweep
	 * changes nothing. The DEM takes the surface.
	 * @throws IllegalStateException when the computation domain is not set.
	 */
	public static void doProcessDem(PdemState pds) throws Exception {
		ProcessDemExperimental.checkDomain(pds, "Alternate flat-processing");
		double[] dem = pds.dem;
		int rows = pds.getRowCount();
		int cols = pds.getColCount();
		double[] surface = new double[dem.length];
		Arrays.fill(surface, Double.POSITIVE_INFINITY);
		for (int iCell = 0; iCell < dem.length; iCell++)
			if (pds.dm[iCell] == 0)
				surface[iCell] = dem[iCell];
		boolean changed = true;
		for (int sweep = 0; changed; sweep++) {
			changed = false;
			boolean rowsDown = sweep % 2 == 0;
			boolean colsRight = sweep % 4 < 2;
			for (int j = 0; j < dem.length; j++) {
				int iRow = rowsDown ? j / cols : rows - 1 - j / cols;
				int iCol = colsRight ? j % cols : cols - 1 - j % cols;
				int iCell = pds.getCellIndex(iCol, iRow);
				if (surface[iCell] == dem[iCell])
					continue;
				for (int k = 1; k <= 8; k++) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
					if (iAdjacent < 0)
						continue;
					if (dem[iCell] > surface[iAdjacent]) {
						surface[iCell] = dem[iCell];
						changed = true;
						break;
					}
					double above = Math.nextUp(surface[iAdjacent]);
					if (surface[iCell] > above) {
						surface[iCell] = above;
						changed = true;
					}
				}
			}
			System.out.println("Alternate flat-processor: sweep " + (sweep + 1) + (changed ? " changed the surface" : " is stable"));
		}
		int raised = 0;
		for (int iCell = 0; iCell < dem.length; iCell++) {
			if (surface[iCell] > dem[iCell] && surface[iCell] < Double.POSITIVE_INFINITY) {
				dem[iCell] = surface[iCell];
				raised++;
			}
		}
		System.out.println("Alternate flat-processor: raised " + raised + " cells");
	}
}
