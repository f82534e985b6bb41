/*
 * Loads small 4 by 3 ASCII grids that share one header and checks the state after each operation
 * against values worked out from the grid text. Each load writes its own file into the temporary
 * folder, so error messages that must name a file can be matched on its name. Domain tests follow
 * the border rule shown in the first test: the border cells checked drop to the minimum minus one,
 * interior cells keep their height and NODATA stays NODATA.
 */
package gov.zenleza.jpdem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.zenleza.jpdem.PdemState.GridSaveType;
import gov.zenleza.jpdem.PdemState.GridSourceType;
import gov.zenleza.velmautils.AscGrid;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The state model as the window drives it: loads, domain, border mask, DIFF, outlets, saves and
 * the reporter's outputs.
 */
public class PdemStateTest {

	/**
	 * 4 columns, 3 rows, lower-left corner (100, 200), cell size 10.
	 */
	private static final String HEADER = "ncols 4\nnrows 3\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private PdemStateProcessor load(String data) throws Exception {
		PdemStateProcessor pds = new PdemStateProcessor();
		// The name counts the files already in the folder, so each load gets a new name, which
		// newFile requires; the outletx and outlety lines put the outlet at cell 9.
		pds.load(write("dem" + tmp.getRoot().list().length + ".asc", HEADER + "outletx 1\noutlety 2\n" + data));
		return pds;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void demLoadSetsTheDomainAndLowersTheBorder() throws Exception {
		// Minimum 0.5, maximum 9; NODATA cell 6 takes part in neither.
		PdemStateProcessor pds = load("9 8 7 6\n5 4 -9999 3\n2 1 0.5 7\n");
		assertEquals(0.5, pds.getMinZ(), 0);
		assertEquals(9, pds.getMaxZ(), 0);
		assertEquals(pds.getCellIndex(1, 2), pds.getOutletI());
		assertFalse(pds.isComputationDomainSet());
		pds.doSetComputationDomain();
		assertTrue(pds.isComputationDomainSet());
		// 11 of 12 cells are border: only cell 5 is interior, and the NODATA cell 6 also falls
		// outside the domain.
		assertEquals(11, pds.getBorderCellCount());
		assertEquals(1, pds.getDmAt(5));
		assertEquals(4, pds.getDemAt(5), 0);
		assertEquals(0, pds.getDmAt(6));
		assertTrue(pds.isNoDataAt(6));
		for (int i : new int[] { 0, 3, 4, 7, 8, 11 })
			assertEquals(-0.5, pds.getDemAt(i), 0);
	}

	@Test
	public void malformedFileIsRefusedNamingIt() throws Exception {
		try {
			// The header declares 3 rows, but the text gives 2.
			load("1 2 3 4\n5 6 7 8\n");
			fail();
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(".asc"));
		}
	}

	@Test
	public void borderMaskSetsTheDomainOnARawLoad() throws Exception {
		PdemStateProcessor pds = load("9 8 7 6\n5 4 3 2\n2 1 1 7\n");
		// The mask has 1 at cells 5, 6, 8, 9 and 10, leaving 12 - 5 = 7 border cells; cell 0 drops
		// to minimum 1 minus 1 = 0, while interior cell 8 keeps 2.
		pds.doSetComputationDomain(0, write("mask.asc", HEADER + "0 0 0 0\n0 1 1 0\n1 1 1 0\n"));
		assertTrue(pds.isComputationDomainSet());
		assertEquals(7, pds.getBorderCellCount());
		assertEquals(0, pds.getDemAt(0), 0);
		assertEquals(2, pds.getDemAt(8), 0);
		assertEquals(1, pds.getDmAt(8));
	}

	@Test
	public void borderMaskIsRefusedWhenInvalid() throws Exception {
		// Each case is DEM, mask and expected message part; the file name m12.asc or m6.asc keeps
		// the two cases apart and must appear in the message. The second mask puts 1 over the
		// NODATA cell 6.
		String[][] cases = { { "9 8 7 6\n5 4 3 2\n2 1 1 7\n", "0 0 0 0\n0 2 1 0\n0 0 0 0\n", "only 0 and 1" },
				{ "9 8 7 6\n5 4 -9999 2\n2 1 1 7\n", "0 0 0 0\n0 1 1 0\n0 0 0 0\n", "NODATA" } };
		for (String[] c : cases) {
			PdemStateProcessor pds = load(c[0]);
			try {
				pds.doSetComputationDomain(0, write("m" + c[2].length() + ".asc", HEADER + c[1]));
				fail(c[2]);
			} catch (IllegalStateException ex) {
				assertTrue(ex.getMessage(), ex.getMessage().contains(c[2]) && ex.getMessage().contains("m" + c[2].length() + ".asc"));
			}
			// A refused mask leaves the domain unset.
			assertFalse(pds.isComputationDomainSet());
		}
		PdemStateProcessor pds = load("9 8 7 6\n5 4 3 2\n2 1 1 7\n");
		try {
			// A 2 by 1 mask against a 3-row DEM, without a NODATA line.
			pds.doSetComputationDomain(0, write("small.asc", "ncols 2\nnrows 1\nxllcorner 0\nyllcorner 0\ncellsize 10\n0 1\n"));
			fail();
		} catch (IllegalStateException ex) {
			assertTrue(ex.getMessage().contains("rows"));
		}
	}

	@Test
	public void diffSubtractsAndKeepsNoData() throws Exception {
		PdemStateProcessor pds = load("9 8 7 6\n5 4 3 2\n2 1 1 7\n");
		// The other grid is subtracted from the current one: cell 0 gives 9 - 1 = 8, cell 1 gives
		// 8 - 8 = 0, cell 11 gives 7 - 9 = -2 (the new minimum), and NODATA in the other grid at
		// cell 5 makes NODATA.
		pds.loadDiff(write("other.asc", HEADER + "1 8 7 6\n5 -9999 3 2\n2 1 1 9\n"));
		assertEquals(8, pds.getDemAt(0), 0);
		assertEquals(0, pds.getDemAt(1), 0);
		assertTrue(pds.isNoDataAt(5));
		assertEquals(-2, pds.getMinZ(), 0);
		assertEquals(8, pds.getMaxZ(), 0);
		try {
			// 5 columns against 4.
			pds.loadDiff(write("wide.asc", "ncols 5\nnrows 3\nxllcorner 0\nyllcorner 0\ncellsize 10\n"
					+ "1 1 1 1 1\n1 1 1 1 1\n1 1 1 1 1\n"));
			fail();
		} catch (IllegalStateException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("wide.asc"));
		}
	}

	@Test
	public void outletsHighlightsAndRanges() throws Exception {
		PdemStateProcessor pds = load("9 8 7 6\n5 4 -9999 3\n2 1 0.5 7\n");
		// The no-argument call adds the current outlet 9; 3 is kept once; -1 and 12 lie outside 0
		// to 11 and are dropped.
		pds.addOutletCell();
		pds.addOutletCell(3);
		pds.addOutletCell(3);
		pds.addOutletCell(-1);
		pds.addOutletCell(12);
		assertEquals(Arrays.asList(9, 3), pds.getOutletsCache());
		// Inclusive range: 9, 8, 7 at cells 0 to 2 and 7 at cell 11; the 6 at cell 3 is left out.
		assertEquals(Arrays.asList(0, 1, 2, 11), pds.getCellIndices(7, 9));
		pds.addRangeHighlightCellIndices(Arrays.asList(-1, 4, 12));
		assertEquals(Arrays.asList(4), pds.getHighlightCellIndices());
		// AscGrid takes rows, columns, cell size: 6 x 5 by 8 x 5 is 30 by 40 metres, as 3 x 10 by
		// 4 x 10 is; 3 x 5 by 4 x 5 is not.
		assertTrue(pds.sameMeterDimensions(new AscGrid(6, 8, 5f, 0, 0, -9999, 0)));
		assertFalse(pds.sameMeterDimensions(new AscGrid(3, 4, 5f, 0, 0, -9999, 0)));
		// The new file has no outlet lines, so the cache empties and the outlet index returns to
		// 0.
		pds.load(write("again.asc", HEADER + "1 1 1 1\n1 1 1 1\n1 1 1 1\n"));
		assertTrue(pds.getOutletsCache().isEmpty());
		assertEquals(0, pds.getOutletI());
	}

	@Test
	public void savesWriteEachKindAndReadBack() throws Exception {
		PdemStateProcessor pds = load("9 8 7 6\n5 4 3 2\n2 1 1 7\n");
		for (int i = 0; i < 12; i++) {
			// FDIR runs 0 to 8, then 0 to 2; FACC is i + 0.5; FID is 1 for cells 0 to 5 and -1
			// after.
			pds.setFdirAt(i, i % 9);
			pds.setFaccAt(i, i + 0.5);
			pds.setFidAt(i, i < 6 ? 1 : -1);
		}
		File array = new File(tmp.getRoot(), "a.txt");
		pds.saveGridDataToFile(array, GridSourceType.FACC, GridSaveType.ARRAY);
		// ARRAY writes one line per row, so the text before 4.5 (first value of row 2) is row 1.
		assertEquals("0.5 1.5 2.5 3.5" + System.lineSeparator(), read(array).split("4.5")[0]);
		assertEquals(3, read(array).trim().split("\\R").length);
		AscGrid grid = saveAndLoad(pds, GridSourceType.DEM, GridSaveType.GRID);
		assertEquals(7, grid.getValueAt(11), 0);
		assertEquals(100, grid.getXll(), 0);
		grid = saveAndLoad(pds, GridSourceType.DEM, GridSaveType.DELINEATED_GRID);
		// Delineated saves write NODATA where FID is -1: cell 6 drops, cell 5 keeps 4.
		assertEquals(4, grid.getValueAt(5), 0);
		assertTrue(grid.isNoDataAt(6));
		grid = saveAndLoad(pds, GridSourceType.FDIR, GridSaveType.FDIR);
		assertEquals(2, grid.getValueAt(11), 0);
		// FDIR values are written as integers.
		assertTrue(read(new File(tmp.getRoot(), "FDIR.asc")).contains("0 1 2 3"));
		grid = saveAndLoad(pds, GridSourceType.FDIR, GridSaveType.DELINEATED_FDIR);
		assertEquals(5, grid.getValueAt(5), 0);
		assertTrue(grid.isNoDataAt(11));
		// The fileset writes set_dem, set_fdir and set_facc beside the given name, each with the
		// outlet and the delineation.
		pds.saveGridDataToFile(new File(tmp.getRoot(), "set.asc"), GridSourceType.DEM, GridSaveType.VELMA_FILESET);
		for (String part : new String[] { "dem", "fdir", "facc" }) {
			grid = new AscGrid();
			grid.load(new File(tmp.getRoot(), "set_" + part + ".asc"));
			assertEquals(1, grid.getOutletX());
			assertEquals(2, grid.getOutletY());
			assertTrue(grid.isNoDataAt(6));
		}
		// The last file loaded is the FACC one: cell 1 holds 1.5.
		assertEquals(1.5, grid.getValueAt(1), 0);
		File csv = new File(tmp.getRoot(), "state.csv");
		pds.saveArrayStateAsCsv(csv);
		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus one line per cell.
		assertEquals(13, lines.size());
		// Cell 5 (column 1, row 1): DEM 4.0, FDIR 5, FACC 5.5, FID 1.
		assertEquals("5,1,1,4.0,0,5,5.5,1", lines.get(6));
	}

	private AscGrid saveAndLoad(PdemStateProcessor pds, GridSourceType source, GridSaveType saveAs) throws Exception {
		// The file is named after the save type, such as FDIR.asc.
		File f = new File(tmp.getRoot(), saveAs + ".asc");
		pds.saveGridDataToFile(f, source, saveAs);
		AscGrid grid = new AscGrid();
		grid.load(f);
		return grid;
	}

	@Test
	public void reporterWritesHighlightsThresholdGridAndReport() throws Exception {
		PdemStateProcessor pds = load("9 8 7 6\n5 4 3 2\n2 1 1 7\n");
		for (int i = 0; i < 12; i++) {
			// FACC 0 to 110 in steps of 10; FID 1 for cells 4 to 11.
			pds.setFaccAt(i, i * 10);
			pds.setFidAt(i, i >= 4 ? 1 : -1);
		}
		pds.addRangeHighlightCellIndices(Arrays.asList(0, 5));
		File hi = new File(tmp.getRoot(), "hi.asc");
		JPdemReporter.writeHighlightedCells(pds, hi);
		// Highlighted cells write 1 whatever their FID; other cells write 0 inside the delineation
		// and -1 outside.
		assertTrue(read(hi).contains("1 -1 -1 -1" + System.lineSeparator() + "0 1 0 0"));
		File th = new File(tmp.getRoot(), "th.asc");
		JPdemReporter.writeThresholdLimitedFacc(pds, 60, th);
		// Threshold 60 is inclusive: cells 4 to 7 with FACC 40, 50, 60 and 70 write 0.0 0.0 60.0
		// 70.0.
		assertTrue(read(th), read(th).contains("0.0 0.0 60.0 70.0"));
		AscGrid stream = new AscGrid();
		// Stream cells 5 and 6 hold 3.12; cell 10 holds 5.0.
		stream.load(write("stream.asc", HEADER + "-9999 -9999 -9999 -9999\n-9999 3.12 3.12 -9999\n-9999 -9999 5.0 -9999\n"));
		String report = JPdemReporter.getThresholdReport(pds, stream, 60);
		// DEM: 6 of 12 cells (FACC 60 to 110) reach 60. All channels: cells 6 and 10 of 5, 6 and
		// 10, so 2/3. The 3.12 cells have FACC 50 and 60 (1 of 2); the 5.0 cell has 100 (1 of 1).
		assertTrue(report, report.contains("DEM,,12,6,0.5000"));
		assertTrue(report, report.contains("All Channels,,3,2,0.6667"));
		assertTrue(report, report.contains("Channel,12,2,1,0.5000"));
		assertTrue(report, report.contains("Channel,0,1,1,1.0000"));
	}
}
