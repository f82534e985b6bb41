package gov.zenleza.jpdem;

import gov.zenleza.velmautils.DdValue;
import gov.zenleza.velmautils.FlowAccumulatorEngine;

/**
 * Creates the flow accumulators the window offers: both set each cell's flow direction by
 * steepest descent, then accumulate flow, each in its own way.
 */
public class FlowAccumulatorFactory {

	// ===== ===== ===== Types ===== ===== ===== //

	/** STD counts upstream cells along the flow directions; ALT spreads flow over all lower neighbours. */
	public enum FlowMode {
		STD, ALT
	}

	// ===== ===== ===== Creators ===== ===== ===== //

	private FlowAccumulatorFactory() {}

	/**
	 * @return a new accumulator for the mode, or null for a null mode.
	 */
	public static IFlowAccumulator create(FlowMode mode) {
		if (mode == FlowMode.STD) {
			return new IFlowAccumulator() {
				@Override
				public void flowAccumulate(PdemState pds) throws Exception {
					setFlowDirections(pds);
					int[] facc = FlowAccumulatorEngine.createPdemFaccGrid(pds);
					for (int iCell = 0; iCell < facc.length; iCell++)
						pds.setFaccAt(iCell, facc[iCell]);
				}
				@Override
				public String getHtmlDescription() {
					return "<html>Sets each cell's flow direction toward its steepest lower neighbour,<br>"
						+ "then counts, for every cell, the cells whose flow passes through it (itself included).<br>"
						+ "</html>";
				}
				@Override
				public String getShortDescription() {
					return "Standard Flow Accumulator";
				}
			};
		}
		if (mode == FlowMode.ALT) {
			return new IFlowAccumulator() {
				@Override
				public void flowAccumulate(PdemState pds) throws Exception {
					setFlowDirections(pds);
					FlowAccumulatorEngine.setFaccGrid(pds);
				}
				@Override
				public String getHtmlDescription() {
					return "<html>Sets each cell's flow direction toward its steepest lower neighbour,<br>"
						+ "then, over the watershed of the current outlet only, spreads each cell's flow<br>"
						+ "over all its lower neighbours in proportion to contour length times slope.<br>"
						+ "Cells outside that watershed keep a flow accumulation of 1.<br>"
						+ "</html>";
				}
				@Override
				public String getShortDescription() {
					return "Alternate Flow Accumulator";
				}
			};
		}
		return null;
	}

	// ===== ===== ===== Flow Direction ===== ===== ===== //

	/**
	 * Gives each interior cell the direction of its steepest strictly lower neighbour (drop over
	 * distance; ties go to the lowest direction), 0 where there is none and on border cells.
	 * Without a set domain every data cell is interior and nodata cells drain nowhere.
	 */
	static void setFlowDirections(PdemState pds) {
		DdValue ddValue = new DdValue(pds.getCellSize());
		for (int iCell = 0; iCell < pds.getCellCount(); iCell++) {
			boolean interior = pds.isComputationDomainSet() ? pds.getDmAt(iCell) == 1 : !pds.isNoDataAt(iCell);
			int kSteepest = 0;
			double steepest = 0;
			for (int k = 1; interior && k <= 8; k++) {
				int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
				if (iAdjacent < 0)
					continue;
				double slope = (pds.getDemAt(iCell) - pds.getDemAt(iAdjacent)) / ddValue.dd(k);
				if (slope > steepest) {
					steepest = slope;
					kSteepest = k;
				}
			}
			pds.setFdirAt(iCell, kSteepest);
		}
	}
}
