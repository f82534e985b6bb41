package gov.zenleza.jpdem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Experimental delineator: a downstream walk from every cell, remembering each cell's result
 * so that no path is walked twice.
 */
public class DelineatorEngineExperimental implements IDelineator {

	/**
	 * Sets fid 1 on the outlet and every cell whose flow leads to it, -1 on all other cells.
	 * @throws IllegalStateException when the map holds no flow directions.
	 */
	@Override
	public void delineate(PdemState pds) throws Exception {
		DelineatorEngineOriginal.checkFlowData(pds);
		int[] seedLabels = new int[pds.getCellCount()];
		seedLabels[pds.getOutletI()] = 1;
		int[] labels = getDownstreamLabels(pds, seedLabels);
		for (int iCell = 0; iCell < labels.length; iCell++)
			pds.setFidAt(iCell, labels[iCell] == 1 ? 1 : -1);
	}

	/**
	 * Gives each cell the label of the first labelled cell its flow reaches, itself included:
	 * seedLabels holds a label above 0 on the labelled cells and 0 elsewhere. A cell whose flow
	 * stops (fdir 0, off the grid) or cycles before reaching a labelled cell gets -1.
	 */
	static int[] getDownstreamLabels(PdemState pds, int[] seedLabels) {
		final int onPath = Integer.MIN_VALUE;
		int[] labels = seedLabels.clone();
		List<Integer> path = new ArrayList<Integer>();
		for (int iStart = 0; iStart < labels.length; iStart++) {
			int iCell = iStart;
			int label = 0;
			// Walk downstream until a cell whose label is known, marking the path as we go.
			while (label == 0) {
				if (iCell < 0 || labels[iCell] == onPath) {
					label = -1;
				} else if (labels[iCell] != 0) {
					label = labels[iCell];
				} else if (pds.getFdirAt(iCell) <= 0) {
					label = -1;
				} else {
					labels[iCell] = onPath;
					path.add(iCell);
					iCell = pds.getAdjacentCellIndex(iCell, pds.getFdirAt(iCell));
				}
			}
			for (int iPath : path)
				labels[iPath] = label;
			path.clear();
		}
		return labels;
	}

	@Override
	public String getHtmlDescription() {
		return "<html>Delineates the watershed of the current outlet by walking downstream from every cell:<br>"
				+ "a cell is inside when its flow reaches the outlet; each walk stops at the first cell whose<br>"
				+ "answer is already known and hands that answer to the whole path. Needs flow direction data.</html>";
	}

	@Override
	public String getShortDescription() {
		return "Experimental Delineator";
	}
}
