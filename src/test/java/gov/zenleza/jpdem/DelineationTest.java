/*
 * Tests watershed delineation, group delineation, reach maps and sub-outlet search on small grids
 * whose DEM is a flat 10 and whose flow directions and FACC are set by hand. The load helper
 * writes an ASCII grid of the needed size and then applies the directions with setFdirAt, so each
 * test describes the drainage network directly. Results are compared with hand-checked arrays: fid
 * holds 1 inside a watershed and -1 outside, and a reach map replaces the DEM with reach numbers.
 */
package gov.zenleza.jpdem;

import static org.junit.Assert.*;

import gov.zenleza.velmautils.AscGrid;

import java.awt.Component;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelineationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Outlet (2,3) drains east; (3,1) drains nowhere; (4,0), (4,1) leave the grid; (4,2) joins below the outlet. */
	private static final String FDIRS = "3 3 4 5 3  3 3 4 0 2  1 1 3 5 4  0 0 1 0 0";
	/**
	 * Row by row, 5 wide: 1 marks cells that reach outlet cell 17 at (2,3); -1 covers cell 8 at
	 * (3,1) with direction 0, cells 4 and 9 whose flow leaves the grid, and cell 14 which joins
	 * below the outlet.
	 */
	private static final int[] WATERSHED = { 1, 1, 1, 1, -1, 1, 1, 1, -1, -1, 1, 1, 1, 1, -1, -1, -1, 1, -1, -1 };

	/** Loads a grid of cols columns, DEM 10 everywhere, then sets the flow directions row by row. */
	private PdemStateProcessor load(int cols, String fdirs) throws Exception {
		// The row count is dirs.length / cols, so fdirs must hold whole rows: 20 values at 5
		// columns give 4 rows.
		String[] dirs = fdirs.trim().split("\\s+");
		StringBuilder sb = new StringBuilder("ncols " + cols + "\nnrows " + dirs.length / cols
				+ "\nxllcorner 0\nyllcorner 0\ncellsize 10\nnodata_value -9999\n");
		for (int i = 0; i < dirs.length; i++)
			sb.append(i % cols == cols - 1 ? "10\n" : "10 ");
		File file = tmp.newFile();
		Files.writeString(file.toPath(), sb);
		PdemStateProcessor pds = new PdemStateProcessor();
		pds.load(file);
		// Directions are applied after load, in the same row-major order as the DEM cells.
		for (int i = 0; i < dirs.length; i++)
			pds.setFdirAt(i, Integer.parseInt(dirs[i]));
		return pds;
	}

	private static IDelineator[] delineators() {
		return new IDelineator[] { new DelineatorEngineOriginal(), new DelineatorEngine(), new DelineatorEngineExperimental() };
	}

	@Test
	public void threeDelineatorsAgreeWithHandCheckedWatershed() throws Exception {
		for (IDelineator delineator : delineators()) {
			// Reloaded for each delineator so that one run's fid cannot carry into the next.
			PdemStateProcessor pds = load(5, FDIRS);
			pds.setOutlet(2, 3);
			delineator.delineate(pds);
			// The short description in the message tells which delineator disagreed.
			assertArrayEquals(delineator.getShortDescription(), WATERSHED, pds.fid);
		}
	}

	@Test
	public void delineatorWithoutFlowDataRefuses() throws Exception {
		// Every direction is 0; each delineator must throw IllegalStateException naming the
		// missing flow directions.
		PdemStateProcessor pds = load(3, "0 0 0 0 0 0");
		for (IDelineator delineator : delineators()) {
			try {
				delineator.delineate(pds);
				fail(delineator.getShortDescription());
			} catch (IllegalStateException ex) {
				assertTrue(ex.getMessage().contains("no flow directions"));
			}
		}
	}

	@Test
	public void groupDelineationWritesOneFilePerOutletAndAreasGrid() throws Exception {
		PdemStateProcessor pds = load(5, FDIRS);
		pds.setOutlet(0, 1);
		// A single delineation comes first so the test can check that group delineation leaves fid
		// and the outlet as they were.
		new DelineatorEngineOriginal().delineate(pds);
		int[] fidBefore = pds.fid.clone();
		// Cells 18 at (3,3) and 11 at (1,2) are added in that order; output files are named
		// Outlet_<col>_<row>.
		pds.addOutletCell(18);
		pds.addOutletCell(11);
		File folder = tmp.newFolder();
		GroupDelineatorEngine.doGroupDelineation(pds, folder.getPath());

		assertEquals(2, folder.list().length);
		AscGrid upper = new AscGrid();
		upper.load(new File(folder, "Outlet_1_2.asc"));
		int dataCells = 0;
		for (int i = 0; i < upper.getCellCount(); i++)
			dataCells += upper.isNoDataAt(i) ? 0 : 1;
		// Outlet 11 drains 9 cells, the ones marked 2 in expected below.
		assertEquals(9, dataCells);
		assertTrue(new File(folder, "Outlet_3_3.asc").exists());
		assertArrayEquals(fidBefore, pds.fid);
		assertEquals(0, pds.getOutletX());
		assertEquals(1, pds.getOutletY());

		// Only the first map entry is used: the areas grid with a colour per area number.
		Map.Entry<AscGridProcessor, Map<Integer, Color>> entry = GroupDelineatorEngine
				.getDelineationsAscGridAndFiveColorMap(pds, pds.getOutletsCache()).entrySet().iterator().next();
		File areasFile = new File(folder, "areas.asc");
		GroupDelineatorEngine.writeAscGrid(entry.getKey(), areasFile);
		AscGrid areas = new AscGrid();
		areas.load(areasFile);
		// Area numbers follow outlet order: 1 for cell 18, 2 for cell 11. Cell 11's area lies
		// inside cell 18's, yet those 9 cells carry 2; only 12, 13, 14, 17 and 18 get 1.
		double[] expected = { 2, 2, 2, 2, -9999, 2, 2, 2, -9999, -9999, 2, 2, 1, 1, 1, -9999, -9999, 1, 1, -9999 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], areas.getValueAt(i), 0);
		Map<Integer, Color> colors = entry.getValue();
		// Keys come back in order 1, 2, and the two areas get different colours.
		assertEquals(Arrays.asList(1, 2), new ArrayList<Integer>(colors.keySet()));
		assertNotEquals(colors.get(1), colors.get(2));
	}

	/** Stem (2,4)-(2,2), branches (1,1)-(1,0) and (3,1)-(3,0); (1,2) flows in below threshold; (4,4) is off the watershed. */
	private PdemStateProcessor loadYChannel() throws Exception {
		PdemStateProcessor pds = load(5, "0 3 0 3 0  0 2 0 4 0  1 1 3 0 0  0 0 3 0 0  0 0 0 0 0");
		// Stem FACC 15, 16, 20 at cells 12, 17, 22; branch FACC 5 and 6 at cells 1, 6 and 3, 8;
		// cells 10 and 11 (FACC 1 and 2) stay under threshold 5; cell 24 (50) has no path to the
		// stem.
		double[] facc = { 0, 5, 0, 5, 0, 0, 6, 0, 6, 0, 1, 2, 15, 0, 0, 0, 0, 16, 0, 0, 0, 0, 20, 0, 50 };
		for (int i = 0; i < facc.length; i++)
			pds.setFaccAt(i, facc[i]);
		pds.setFaccThreshold(5);
		return pds;
	}

	@Test
	public void reachMapOfYChannelHasThreeReachesAndOutlets() throws Exception {
		PdemStateProcessor pds = loadYChannel();
		pds.doSetComputationDomain();
		// Traced from cell 22 at (2,4).
		reachMap.setPdemAsReachMap(pds, 2, 4);
		double n = pds.getNoDataValue();
		// Reach 1 is the stem 12, 17, 22; reach 2 is cells 1 and 6; reach 3 is cells 3 and 8. Cell
		// 1 has FACC 5 and is kept, so a cell exactly at the threshold counts.
		double[] expected = { n, 2, n, 3, n, n, 2, n, 3, n, n, n, 1, n, n, n, n, 1, n, n, n, n, 1, n, n };
		for (int i = 0; i < expected.length; i++)
			assertEquals("cell " + i, expected[i], pds.getDemAt(i), 0);
		// Each reach's downstream cell, in reach order.
		assertEquals(Arrays.asList(22, 6, 8), pds.getOutletsCache());
		// The maximum becomes the reach count, 3.
		assertEquals(3, pds.getMaxZ(), 0);
		// The domain set before the call is cleared, while flow directions stay (cell 12 still has
		// 3).
		assertFalse(pds.isComputationDomainSet());
		assertEquals(3, pds.getFdirAt(12));
	}

	@Test
	public void reachMapFromCellBelowThresholdChangesNothing() throws Exception {
		PdemStateProcessor pds = loadYChannel();
		// Start cell 11 at (1,2) has FACC 2, under 5, so nothing is built: no outlets and cell 12
		// keeps DEM 10.
		reachMap.setPdemAsReachMap(pds, 1, 2);
		assertEquals(0, pds.getOutletsCacheSize());
		assertEquals(10, pds.getDemAt(12), 0);
	}

	/** Main channel down column 1 from the top edge (FACC 1000 at the outlet); tributaries at (0,4) FACC 300, (0,5) 600 and (2,5) 100. */
	private PdemStateProcessor loadTributaries() throws Exception {
		// 3 wide, 7 rows; column 1 carries the main channel down to cell 19 at (1,6), with
		// tributaries entering from cells 12, 15 and 17.
		PdemStateProcessor pds = load(3, "0 3 0  0 3 0  0 3 0  0 3 0  1 3 0  1 3 5  0 0 0");
		double[] facc = { 0, 50, 0, 0, 100, 0, 0, 200, 0, 0, 350, 0, 300, 700, 0, 600, 900, 100, 0, 1000, 0 };
		for (int i = 0; i < facc.length; i++)
			pds.setFaccAt(i, facc[i]);
		pds.setOutlet(1, 6);
		return pds;
	}

	@Test
	public void subOutletSearchWithPanelDefaultsFindsTributary() throws Exception {
		PdemStateProcessor pds = loadTributaries();
		JSubDelineatorParametersPanel panel = new JSubDelineatorParametersPanel(pds);
		List<Integer> found = ChannelWalkerEngine.getAllSubOutlets(pds, panel.getOutletI(), panel.getAbsoluteMinFacc(),
				panel.getMinFaccThreshold(), panel.getMaxFaccThreshold());
		// With the panel defaults only cell 12's tributary (FACC 300) qualifies; cells 15 (600)
		// and 17 (100) fall outside the bounds.
		assertEquals(Arrays.asList(12), found);
	}

	@Test
	public void panelReadsTypedTextAndKeepsPreviousValueForBadText() throws Exception {
		JSubDelineatorParametersPanel panel = new JSubDelineatorParametersPanel(loadTributaries());
		List<JTextField> fields = new ArrayList<JTextField>();
		// Text fields are gathered in layout order; the indexes 0, 2 and 4 below depend on it.
		for (Component c : panel.getComponents())
			if (c instanceof JTextField)
				fields.add((JTextField) c);
		// Field 0 holds the outlet column: with row 6 kept, typing 2 gives 6 * 3 + 2 = 20.
		fields.get(0).setText("2");
		// Unparsable text leaves the previous threshold 0.1 in place.
		fields.get(2).setText("tenth");
		fields.get(4).setText("300");
		// The getters read the fields' text when called, with no focus or action event fired.
		assertEquals(20, panel.getOutletI());
		assertEquals(0.1, panel.getMinFaccThreshold(), 0);
		assertEquals(300, panel.getAbsoluteMinFacc());
	}
}
