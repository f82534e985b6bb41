package gov.zenleza.jpdem;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The Standard delineator: a depth-first walk upstream from the outlet, on an explicit stack.
 */
public class DelineatorEngineOriginal implements IDelineator {

	/**
	 * Sets fid 1 on the outlet and every cell whose flow leads to it, -1 on all other cells.
	 * @throws IllegalStateException when the map holds no flow directions.
	 */
	@Override
	public void delineate(PdemState pds) throws Exception {
		checkFlowData(pds);
		for (int iCell = 0; iCell < pds.getCellCount(); iCell++)
			pds.setFidAt(iCell, -1);
		Deque<Integer> toVisit = new ArrayDeque<Integer>();
		toVisit.push(pds.getOutletI());
		pds.setFidAt(pds.getOutletI(), 1);
		while (!toVisit.isEmpty()) {
			int iCell = toVisit.pop();
			for (int k = 1; k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
				// A neighbour joins when its flow direction points back at this cell; fid 1 marks
				// it as visited, so a flow cycle ends the walk too.
				if (iAdjacent >= 0 && pds.getFidAt(iAdjacent) != 1 && pds.getFdirAt(iAdjacent) > 0
						&& pds.getAdjacentCellIndex(iAdjacent, pds.getFdirAt(iAdjacent)) == iCell) {
					pds.setFidAt(iAdjacent, 1);
					toVisit.push(iAdjacent);
				}
			}
		}
	}

	/**
	 * Refuses a map without flow data, that is, one on which no cell has a flow direction above 0.
	 * @throws IllegalStateException naming the delineation step that must run first.
	 */
	static void checkFlowData(PdemState pds) {
		for (int iCell = 0; iCell < pds.getCellCount(); iCell++)
			if (pds.getFdirAt(iCell) > 0)
				return;
		throw new IllegalStateException("Cannot delineate: the map holds no flow directions."
				+ " Flat-process the DEM or determine its flow data first.");
	}

	@Override
	public String getHtmlDescription() {
		return "<html>Delineates the watershed of the current outlet by a depth-first walk upstream:<br>"
				+ "starting at the outlet, every neighbour whose flow direction points at a cell already in<br>"
				+ "the watershed joins it. Needs flow direction data.</html>";
	}

	@Override
	public String getShortDescription() {
		return "Standard Delineator";
	}
}
