/*
 * Tests flat processing, the no-flow test, flow accumulation and stream processing on small text
 * grids loaded through PdemStateProcessor. The flat processors run on a 7 by 7 grid with one pit
 * and one flat and on seeded random noise. ProcessDemExperimental.testFlow then checks the result:
 * no cell may be left without a lower neighbour, border cells must keep their height and interior
 * cells may only rise. Accumulation is checked on a 2 by 2 grid worked by hand, and processStream
 * on a ridge that the stream must cut through. Calls that need a computation domain must refuse
 * without one and leave the DEM as loaded.
 */
package gov.zenleza.jpdem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.zenleza.jpdem.FlatProcessorFactory.FlatMode;
import gov.zenleza.jpdem.FlowAccumulatorFactory.FlowMode;
import gov.zenleza.jpdem.ProcessDemExperimental.FlowTestResults;
import gov.zenleza.velmautils.AscGrid;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlatProcessingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A pit at (2,2) and a flat at 6 whose cells (4,3) and (4,4) have no lower neighbour. */
	private static final String PIT_AND_FLAT = "9 9 9 9 9 9 9\n9 8 8 8 8 8 9\n9 8 3 8 8 8 9\n"
			+ "9 8 8 8 6 6 9\n9 8 7.5 8 6 6 9\n9 7 8 8 8 8 9\n9 9 9 9 9 9 9\n";

	private PdemStateProcessor load(String rowsText, boolean setDomain) throws Exception {
		String[] rows = rowsText.split("\n");
		File file = tmp.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			// ncols is the first row's token count and nrows the line count; cellsize 1 makes
			// diagonal neighbours sqrt 2 apart.
			writer.write("ncols " + rows[0].trim().split("\\s+").length + "\nnrows " + rows.length
					+ "\nxllcorner 0\nyllcorner 0\ncellsize 1\nNODATA_value -9999\n" + rowsText);
		}
		PdemStateProcessor pds = new PdemStateProcessor();
		pds.load(file);
		if (setDomain)
			pds.doSetComputationDomain();
		return pds;
	}

	/** Integer noise (flats and pits everywhere) around a deep pit, spanning several blocks. */
	private static String noisyGrid(int size) {
		// Fixed seed 7 gives the same grid on every run.
		Random random = new Random(7);
		StringBuilder sb = new StringBuilder();
		for (int iRow = 0; iRow < size; iRow++) {
			for (int iCol = 0; iCol < size; iCol++) {
				// The pit is a disc of radius size / 4 around row size / 2, column size / 3 in
				// integer division; for 40 that is radius 10 around row 20, column 13.
				boolean inPit = Math.hypot(iRow - size / 2, iCol - size / 3) < size / 4;
				// Values 0 to 3 outside the disc, -40 to -37 inside.
				sb.append(random.nextInt(4) - (inPit ? 40 : 0)).append(iCol < size - 1 ? " " : "\n");
			}
		}
		return sb.toString();
	}

	private static double[] dem(PdemState pds) {
		double[] values = new double[pds.getCellCount()];
		for (int iCell = 0; iCell < values.length; iCell++)
			values[iCell] = pds.getDemAt(iCell);
		return values;
	}

	@Test
	public void flowTestFindsThePitAndTheFlat() throws Exception {
		FlowTestResults results = ProcessDemExperimental.testFlow(load(PIT_AND_FLAT, true));
		// Cell 16 is the pit 3 at column 2, row 2; cells 25 and 32 are the 6s at column 4. The 6s
		// at column 5 are not listed because they drain into the border, which the domain has
		// lowered below them.
		assertEquals(Arrays.asList(16, 25, 32), results.getNoFlowCells());
		assertEquals(49, results.getGridCellCount());
		// 25 interior cells (5 x 5) minus the 3 no-flow cells give 22.
		assertEquals(25, results.getInteriorCellCount());
		assertEquals(22, results.getFlowCellCount());
	}

	@Test
	public void everyProcessorLeavesNoNoFlowCellOnlyRaisingInteriorCells() throws Exception {
		for (String grid : new String[] { PIT_AND_FLAT, noisyGrid(40) }) {
			for (FlatMode mode : new FlatMode[] { FlatMode.STD, FlatMode.ALT, FlatMode.EXP, FlatMode.EEX, FlatMode.EEX_DIV }) {
				PdemStateProcessor pds = load(grid, true);
				// The grid must start with no-flow cells, or the check below would prove nothing.
				assertFalse(ProcessDemExperimental.testFlow(pds).getNoFlowCells().isEmpty());
				double[] before = dem(pds);
				FlatProcessorFactory.create(mode).flatProcessDem(pds);
				// EEX_DIV's result is passed through EEX before the check.
				if (mode == FlatMode.EEX_DIV)
					FlatProcessorFactory.create(FlatMode.EEX).flatProcessDem(pds);
				assertEquals(mode.toString(), 0, ProcessDemExperimental.testFlow(pds).getNoFlowCells().size());
				for (int iCell = 0; iCell < before.length; iCell++) {
					// dm 0 marks border cells, which must keep their exact height; other cells may
					// only rise.
					if (pds.getDmAt(iCell) == 0)
						assertEquals(mode + " border", before[iCell], pds.getDemAt(iCell), 0);
					else
						assertTrue(mode + " lowered", pds.getDemAt(iCell) >= before[iCell]);
				}
			}
		}
	}

	@Test
	public void enhancedProcessorHandlesChannelsCutBelowTheBorder() throws Exception {
		PdemStateProcessor pds = load(noisyGrid(20), true);
		// getCellIndex takes column then row: row 10, columns 1 to 18, goes more than 100 below
		// the minimum, one unit lower per column eastward.
		for (int iCol = 1; iCol < 19; iCol++)
			pds.setDemAt(pds.getCellIndex(iCol, 10), pds.getMinZ() - 100 - iCol);
		FlatProcessorFactory.create(FlatMode.EEX).flatProcessDem(pds);
		assertTrue(ProcessDemExperimental.testFlow(pds).getNoFlowCells().isEmpty());
	}

	@Test
	public void accumulatorsGiveTheHandWorkedFacc() throws Exception {
		// 10 5 / 5 0: the 10 drains diagonally (7.07 per unit beats 5), the 5s drain to the 0.
		PdemStateProcessor pds = load("10 5\n5 0\n", false);
		pds.setOutlet(1, 1);
		FlowAccumulatorFactory.create(FlowMode.STD).flowAccumulate(pds);
		assertArrayEquals(new int[] { 2, 3, 1, 0 }, new int[] { pds.getFdirAt(0), pds.getFdirAt(1), pds.getFdirAt(2), pds.getFdirAt(3) });
		// Each cell counts itself; cell 0 drains straight to cell 3, bypassing cells 1 and 2, so
		// they stay at 1 and cell 3 collects 4.
		assertArrayEquals(new double[] { 1, 1, 1, 4 }, new double[] { pds.getFaccAt(0), pds.getFaccAt(1), pds.getFaccAt(2), pds.getFaccAt(3) }, 1e-12);
		// ALT: the 10 sends a third (cl * slope 2.5 of 7.5) to each 5 and the diagonal; the 5s pass all on.
		FlowAccumulatorFactory.create(FlowMode.ALT).flowAccumulate(pds);
		// Cells 1 and 2 hold 1 + 1/3 = 4/3; cell 3 gets 1 + 4/3 + 4/3 + 1/3 = 4.
		assertArrayEquals(new double[] { 1, 4.0 / 3, 4.0 / 3, 4 }, new double[] { pds.getFaccAt(0), pds.getFaccAt(1), pds.getFaccAt(2), pds.getFaccAt(3) }, 1e-12);
	}

	@Test
	public void flowDirectionTiesGoToTheLowestDirectionAndBorderCellsDrainNowhere() throws Exception {
		// One row: the middle 10 drops 5 both east and west; direction 1 wins the tie.
		PdemStateProcessor pds = load("5 10 5\n", false);
		FlowAccumulatorFactory.create(FlowMode.STD).flowAccumulate(pds);
		assertEquals(1, pds.getFdirAt(1));
		pds = load(PIT_AND_FLAT, true);
		FlatProcessorFactory.create(FlatMode.STD).flatProcessDem(pds);
		FlowAccumulatorFactory.create(FlowMode.STD).flowAccumulate(pds);
		for (int iCell = 0; iCell < pds.getCellCount(); iCell++)
			assertEquals(pds.getDmAt(iCell) == 1, pds.getFdirAt(iCell) != 0);
	}

	@Test
	public void processorsAndFlowTestRefuseAMapWithoutDomain() throws Exception {
		PdemStateProcessor pds = load(PIT_AND_FLAT, false);
		// Every FlatMode value, not only the five run above.
		for (FlatMode mode : FlatMode.values()) {
			try {
				FlatProcessorFactory.create(mode).flatProcessDem(pds);
				fail(mode + " ran without a computation domain");
			} catch (IllegalStateException expected) {
			}
		}
		try {
			ProcessDemExperimental.testFlow(pds);
			fail("flow test ran without a computation domain");
		} catch (IllegalStateException expected) {
		}
		// Compared with a fresh load: the refusals left the DEM untouched.
		assertArrayEquals(dem(load(PIT_AND_FLAT, false)), dem(pds), 0);
	}

	/**
	 * A stream along row 2 from column 1 (headwater) to column 7 (outlet), across a ridge at
	 * column 4, past a hole at (2, 1) steeper to reach than the stream's next cell.
	 */
	private PdemStateProcessor ridgeMap() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int iRow = 0; iRow < 5; iRow++)
			for (int iCol = 0; iCol < 9; iCol++)
				sb.append((iRow == 1 && iCol == 2) ? 20 : 10 * Math.abs(iRow - 2) + (iCol == 4 ? 100 : 0) + 5 * (8 - iCol))
						.append(iCol < 8 ? " " : "\n");
		return load(sb.toString(), false);
	}

	private static AscGrid streamGrid() {
		// 5 rows by 9 columns, all NODATA except the stream cells.
		AscGrid grid = new AscGrid(5, 9, 1f, 0, 0, -9999, -9999);
		for (int iCol = 1; iCol <= 7; iCol++)
			grid.setValueAt(2 * 9 + iCol, 1);
		return grid;
	}

	private static boolean descentReaches(PdemState pds, int iFrom, int iTo) throws Exception {
		// Directions are recomputed from the current DEM on each call.
		FlowAccumulatorFactory.create(FlowMode.STD).flowAccumulate(pds);
		// Follows directions from iFrom, iFrom included, until a cell with direction 0 or a
		// negative index, and reports whether iTo is met.
		for (int iCell = iFrom; iCell >= 0 && pds.getFdirAt(iCell) > 0; iCell = pds.getAdjacentCellIndex(iCell, pds.getFdirAt(iCell)))
			if (iCell == iTo)
				return true;
		return false;
	}

	@Test
	public void processStreamLowersTheRidgeSoDescentFollowsTheStream() throws Exception {
		PdemStateProcessor pds = ridgeMap();
		double[] before = dem(pds);
		// Before processing, descent from cell 19 (column 1) turns into the hole and never reaches
		// cell 25 (column 7).
		assertFalse(descentReaches(pds, 19, 25));
		ProcessDemExperimental.processStream(7, 2, pds, streamGrid());
		assertTrue(descentReaches(pds, 19, 25));
		for (int iCell = 0; iCell < before.length; iCell++) {
			// Off-stream cells are unchanged; each stream cell east of column 1 is strictly lower
			// than its west neighbour, so the 120 ridge has been cut.
			if (pds.getRowIndex(iCell) != 2 || pds.getColIndex(iCell) < 1 || pds.getColIndex(iCell) > 7)
				assertEquals(before[iCell], pds.getDemAt(iCell), 0);
			else if (pds.getColIndex(iCell) > 1)
				assertTrue(pds.getDemAt(iCell) < pds.getDemAt(iCell - 1));
		}
	}

	@Test
	public void processStreamRefusesAnOutletOffTheStream() throws Exception {
		PdemStateProcessor pds = ridgeMap();
		try {
			// Column 7, row 1 lies above the stream row.
			ProcessDemExperimental.processStream(7, 1, pds, streamGrid());
			fail("an outlet off the stream was accepted");
		} catch (Exception expected) {
			assertTrue(expected.getMessage().contains("not a stream cell"));
		}
		assertArrayEquals(dem(ridgeMap()), dem(pds), 0);
	}
}
