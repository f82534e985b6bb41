package gov.zenleza.jpdem;

import java.util.List;

/**
 * The Alternate delineator: the breadth-first upstream walk of velmautils' DelineatorEngine.
 */
public class DelineatorEngine implements IDelineator {

	/**
	 * Sets fid 1 on the outlet and every cell whose flow leads to it, -1 on all other cells.
	 * @throws IllegalStateException when the map holds no flow directions.
	 */
	@Override
	public void delineate(PdemState pds) throws Exception {
		DelineatorEngineOriginal.checkFlowData(pds);
		List<Integer> delineatedCells = gov.zenleza.velmautils.DelineatorEngine.createDelineation(pds, pds.getOutletI());
		gov.zenleza.velmautils.DelineatorEngine.setFidGrid(pds, delineatedCells);
	}

	@Override
	public String getHtmlDescription() {
		return "<html>Delineates the watershed of the current outlet with the shared library's engine:<br>"
				+ "a breadth-first walk upstream from the outlet, queueing every neighbour whose flow direction<br>"
				+ "points at the cell being visited. Needs flow direction data free of flow cycles.</html>";
	}

	@Override
	public String getShortDescription() {
		return "Alternate Delineator";
	}
}
