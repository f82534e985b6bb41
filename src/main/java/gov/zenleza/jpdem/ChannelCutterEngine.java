package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cuts the channels of a sequential stream guide into the DEM. Every data cell of the guide is
 * a channel cell; the integer part of its value names the channel and the fraction numbers the
 * cell from the outlet (lowest value) to the headwater (highest value).
 */
public class ChannelCutterEngine {

	/** The least drop (in meters) the cutter leaves between a channel cell and the one upstream. */
	public static final double MIN_DROP = 0.001;

	/**
	 * Cuts every channel of the guide into the DEM, channels in ascending id order. A decrement
	 * of 0 or more lowers every channel cell by that amount; a negative one leaves the depth to
	 * the cutter. Either way each cell is then lowered where needed to lie at least MIN_DROP
	 * below the cell upstream of it, so elevation strictly falls from headwater to outlet; the
	 * headwater is lowered only by a fixed decrement. Cells off the channels are not changed,
	 * and the DEM is touched only once the whole guide has been checked.
	 * @throws Exception when two consecutive cells of a channel are not 8-neighbours; the
	 * message names the guide file and the channel.
	 */
	public static void cutAllChannels(PdemState pds, AscGrid streamGrid, File guideFile, double initialDecrement) throws Exception {
		Map<Integer, List<Integer>> channels = new TreeMap<Integer, List<Integer>>();
		for (int iCell = 0; iCell < streamGrid.getCellCount(); iCell++) {
			if (!streamGrid.isNoDataAt(iCell))
				channels.computeIfAbsent((int) Math.floor(streamGrid.getValueAt(iCell)), id -> new ArrayList<Integer>()).add(iCell);
		}
		for (Map.Entry<Integer, List<Integer>> channel : channels.entrySet()) {
			List<Integer> cells = channel.getValue();
			cells.sort(Comparator.comparingDouble(streamGrid::getValueAt));
			for (int j = 1; j < cells.size(); j++) {
				int iDown = cells.get(j - 1);
				int iUp = cells.get(j);
				if (Math.abs(pds.getColIndex(iDown) - pds.getColIndex(iUp)) > 1
						|| Math.abs(pds.getRowIndex(iDown) - pds.getRowIndex(iUp)) > 1)
					throw new Exception("Stream guide \"" + guideFile.getName()
							+ "\": channel " + channel.getKey() + " breaks between cell "
							+ streamGrid.getValueAt(iDown) + " (col " + pds.getColIndex(iDown)
							+ ", row " + pds.getRowIndex(iDown) + ") and cell "
							+ streamGrid.getValueAt(iUp) + " (col " + pds.getColIndex(iUp)
							+ ", row " + pds.getRowIndex(iUp)
							+ "); consecutive channel cells must be 8-neighbours.");
			}
		}
		for (Map.Entry<Integer, List<Integer>> channel : channels.entrySet())
			cutChannel(pds, channel.getKey(), channel.getValue(), initialDecrement);
	}

	/**
	 * Walks the channel from headwater to outlet, lowering each cell by the fixed decrement
	 * (none when negative) and further where needed to lie MIN_DROP below the cell upstream.
	 */
	private static void cutChannel(PdemState pds, int channelId, List<Integer> cells, double initialDecrement) {
		double decrement = Math.max(initialDecrement, 0);
		double zUpstream = Double.MAX_VALUE;
		double deepestCut = 0;
		for (int j = cells.size() - 1; j >= 0; j--) {
			int iCell = cells.get(j);
			double z = Math.min(pds.getDemAt(iCell) - decrement, zUpstream - MIN_DROP);
			deepestCut = Math.max(deepestCut, pds.getDemAt(iCell) - z);
			pds.setDemAt(iCell, z);
			zUpstream = z;
		}
		System.out.println("Cut channel " + channelId + ": " + cells.size()
				+ " cells, deepest cut " + deepestCut);
	}
}
