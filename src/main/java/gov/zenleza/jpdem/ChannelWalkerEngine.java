/*
 * Traces stream channels over a flow-direction grid held in PdemState and finds tributary outlets
 * along them. getChannelCells walks upstream from a cell by repeatedly stepping to the inflowing
 * neighbour with the largest flow accumulation. getSubOutlets uses that path to pick off-channel
 * neighbours whose accumulation falls in a window. getAllSubOutlets feeds each found outlet back
 * in as a new start until no more turn up. hasInflow is the shared test for whether a neighbour
 * drains into a cell.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelWalkerEngine {

	/**
	 * The walk ends when no neighbour flows in, because iSelected then stays -1 and fails the
	 * range test; a start index outside the grid gives an empty list.
	 */
	public static List<Integer> getChannelCells(PdemState pds, int iStartCell) {
		List<Integer> channelCells = new ArrayList<Integer>();
		int iCurrent = iStartCell;
		final int kMin = 1;
		final int kMax = 8;
		// Walk upstream, always following the inflowing neighbour with the largest flow accumulation
		while (iCurrent >= 0 && iCurrent < pds.getCellCount()) {
			channelCells.add(iCurrent);
			double maxFacc = -Double.MAX_VALUE;
			int iSelected = -1;
			for (int k = kMin; k <= kMax; k++) {
				if (hasInflow(pds, iCurrent, k)) {
					int iAdjacent = pds.getAdjacentCellIndex(iCurrent, k);
					double iAdjacentFacc = pds.getFaccAt(iAdjacent);
					// The strict comparison keeps the lowest direction k on a tie.
					if (iAdjacentFacc > maxFacc) {
						maxFacc = iAdjacentFacc;
						iSelected = iAdjacent;
					}
				}
			}
			iCurrent = iSelected;
		}
		return channelCells;
	}

	public static List<Integer> getSubOutlets(PdemState pds, int iStartCell, int absoluteMinimumFacc, 
													double minFaccFraction, double maxFaccFraction) {
		List<Integer> subOutCells = new ArrayList<Integer>();
		double iStartFacc = pds.getFaccAt(iStartCell);
		// Example: start accumulation 1000, minFaccFraction 0.05 gives 50, which an
		// absoluteMinimumFacc of 100 raises to 100.
		double minimumFacc = iStartFacc * minFaccFraction;
		if (minimumFacc < absoluteMinimumFacc) {
			minimumFacc = absoluteMinimumFacc;
		}
		double maximumFacc = iStartFacc * maxFaccFraction;
		// Example for the second test: accumulation 100, minimum 50, maxFaccFraction 0.4 gives 40,
		// which is not above 50, so the ceiling becomes 99.
		if ((maxFaccFraction > iStartFacc) || (maximumFacc <= minimumFacc)) {
			maximumFacc = iStartFacc - 1;
		}
		Set<Integer> channelCells = new HashSet<>(getChannelCells(pds, iStartCell));
		for (int iCurrent : channelCells) {
			// The start cell is skipped so the tributaries found lie along the channel above it.
			if (iCurrent != iStartCell) {
				for (int k = 1; k <= 8; k++) {
					int iAdjacent = pds.getAdjacentCellIndex(iCurrent, k);
					if (hasInflow(pds, iCurrent, k)) {
						double iAdjacentFacc = pds.getFaccAt(iAdjacent);
						// Neighbours on the traced channel are excluded, so the main stem's own
						// upstream cell is never reported as a sub-outlet.
						if (!channelCells.contains(iAdjacent)) {
							if ((iAdjacentFacc >= minimumFacc) && (iAdjacentFacc <= maximumFacc)) {
								subOutCells.add(iAdjacent);
							}
						}
					}
				}
			}
		}
		// Prints one diagnostic line per call to standard output.
		System.out.print("Starting at: iCell=" + iStartCell);
		System.out.print(" iStartFacc=" + iStartFacc);
		System.out.print(" absFacc=" + absoluteMinimumFacc);
		System.out.print(" minFacc=" + minimumFacc);
		System.out.print(" maxFacc=" + maximumFacc);
		System.out.println(" Found: " + ((subOutCells.isEmpty()) ? "{none}" : Utils.makeString(subOutCells)));
		return subOutCells;
	}

	public static List<Integer> getAllSubOutlets(PdemState pds, int iStartCell, int absoluteMinimumFacc, 
			double minFaccFraction, double maxFaccFraction) {
		Set<Integer> subOutCells = new HashSet<Integer>();
		int iCurrent = iStartCell;
		List<Integer> targetSubs = getSubOutlets(pds, iCurrent, absoluteMinimumFacc, minFaccFraction, maxFaccFraction);
		// targetSubs works as a queue: the head is removed and each outlet's own sub-outlets go on
		// the tail; the Set drops repeats, and the returned list's order follows HashSet
		// iteration, not discovery.
		while (!targetSubs.isEmpty()) {
			subOutCells.addAll(targetSubs);
			iCurrent = targetSubs.remove(0);
			targetSubs.addAll(getSubOutlets(pds, iCurrent, absoluteMinimumFacc, minFaccFraction, maxFaccFraction));
		}
		return new ArrayList<Integer>(subOutCells);
	}

	public static boolean hasInflow(PdemState pds, int iCell, int kDirection) {
		// Determines whether the adjacent cell at kDirection flows into iCell.
		// We start by grabbing the cell in the specified direction
		boolean hasFlowIn = false;
		int iAdjacent = pds.getAdjacentCellIndex(iCell, kDirection);
		// Guard against indices outside the grid ...
		if ((iAdjacent >= 0) && (iAdjacent < pds.getCellCount())) {
			// ... and accept only fdir values in {1, ..., 8}
			int iAdjacentFdir = pds.getFdirAt(iAdjacent);
			if ((iAdjacentFdir > 0) && (iAdjacentFdir < 9)) {
				// The direction pointing from the adjacent cell back to iCell
				int flowInDirection = (kDirection < 5) ? (kDirection + 4) : (kDirection % 4);
				if (flowInDirection == 0) {
					flowInDirection = 4;
				}
				hasFlowIn = (iAdjacentFdir == flowInDirection);
			}
		}
		return hasFlowIn;
	}
}
