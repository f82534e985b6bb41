/*
 * Unit tests for the velmautils jobs, each writing small text inputs into a per-test temporary
 * folder through the write helper and checking what the loaders, result merging, parameters lister
 * and version program make of them. Grid tests check both the header values and how rows are
 * stored by origin corner. The lister test compiles a sample class and runs the lister in a
 * separate JVM, so it needs a system Java compiler at test time.
 */
package gov.zenleza.velmautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The velmautils jobs: grid loading, layered data loading, the parameters lister and the
 * version text.
 */
public class VelmaUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the named file in the temporary folder and writes the text as UTF-8; each call needs
	 * a name not yet used in that test, since the folder refuses to create an existing file.
	 */
	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void ascGridLoadsValuesAsWritten() throws Exception {
		AscGrid grid = new AscGrid();
		grid.load(write("g.asc", "ncols 3\nnrows 2\nxllcorner 10\nyllcorner 20\ncellsize 5\nNODATA_value -9999\n"
				+ "1 2 3.12\n4 -9999 6\n"));
		assertEquals(6, grid.getCellCount());
		assertEquals(3, grid.getColCount());
		assertEquals(5f, grid.getCellSize(), 0);
		assertEquals("3.12", String.valueOf(grid.getValueAt(2)));
		assertTrue(grid.isNoDataAt(4));
		assertFalse(grid.isNoDataAt(3));
	}

	/**
	 * With a northwest origin the file's top row is stored last: rows 1 2, 3 4, 5 6 become cells 5
	 * 6 3 4 1 2, so index 3 is 4 and index 4 is 1, while outlety keeps its written value.
	 */
	@Test
	public void ascGridWithNorthernOriginIsInverted() throws Exception {
		AscGrid grid = new AscGrid();
		grid.load(write("nw.asc", "ncols 2\nnrows 3\nxllcorner 0\nyllcorner 0\ncellsize 1\norigincorner northwest\n"
				+ "outletx 1\noutlety 2\n1 2\n3 4\n5 6\n"));
		assertEquals(5.0, grid.getValueAt(0), 0);
		assertEquals(4.0, grid.getValueAt(3), 0);
		assertEquals(1.0, grid.getValueAt(4), 0);
		assertEquals(2, grid.getOutletY());
	}

	@Test
	public void ascGridRefusesDataThatDoNotMatchTheHeader() throws Exception {
		String header = "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\n";
		// The three bodies cover a short row, a long row and a non-number; each must fail with a
		// message containing "bad" and leave the grid without data.
		for (String data : new String[] { "1 2\n3\n", "1 2\n3 4 5\n", "1 2\n3 x\n" }) {
			AscGrid grid = new AscGrid();
			try {
				// Length and hash make a distinct file name for each case.
				grid.load(write("bad" + data.length() + data.hashCode() + ".asc", header + data));
				fail("accepted " + data);
			} catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().contains("bad"));
			}
			assertFalse(grid.hasData());
		}
	}

	@Test
	public void simulationDataLoadsOneLayerFromAGrid() throws Exception {
		// Four cells in two layers; only layer 1 is filled, so layer 0 stays at 0.
		SimulationDataFlt data = new SimulationDataFlt(4, 2, "dem");
		// The northeast origin also reverses rows: 1.5 2 over 3 4 is stored as 3 4 1.5 2, giving 3
		// at cell 0, 2 at cell 3 and a layer maximum of 4.
		data.loadFromGridAscii(write("s.asc", "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\n"
				+ "origincorner NORTHEAST\n1.5 2\n3 4\n"), 1);
		assertEquals(3f, data.getValueFlt(0, 1), 0);
		assertEquals(2f, data.getValueFlt(3, 1), 0);
		assertEquals(0f, data.getValueFlt(0, 0), 0);
		assertEquals(4f, data.getMaxValueFlt(1), 0);
	}

	@Test
	public void lineLoadersSkipBlankLinesAndLeadingWhitespace() throws Exception {
		File grid = write("blank.asc", "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\n1 2\n\n3 4\n\n");
		SimulationDataFlt data = new SimulationDataFlt(4, 1, "dem");
		data.loadFromGridAscii(grid, 0);
		assertEquals(4f, data.getValueFlt(3, 0), 0);
		// applyData returns the count of values read from the line, here 2 once the leading space
		// and tab are skipped, and writes them into row 0.
		assertEquals(2, new SimulationDataFltLineLoader(data, 0).applyData(0, " \t7 8"));
		assertEquals(8f, data.getValueFlt(1, 0), 0);
		int[] ids = new int[4];
		IoUtils.loadSpatialArray(grid, new IntArrayLineLoader(ids));
		assertEquals(4, ids[3]);
		assertEquals(2, new IntArrayLineLoader(ids).applyData(0, "  5 6"));
		assertEquals(6, ids[1]);
	}

	@Test
	public void methodResultAndKeepsTheWorstLevelAndJoinsTexts() {
		// AND keeps the worse level: WARNING survives an OK result, then ERROR takes over and
		// turns the status false, while each text is appended on a new line.
		MethodResult result = new MethodResult(MethodResult.FailLevel.WARNING, "w");
		result.AND(new MethodResult(true, "ok"));
		assertEquals(MethodResult.FailLevel.WARNING, result.getLevel());
		result.AND(new MethodResult(MethodResult.FailLevel.ERROR, "e"));
		assertFalse(result.getStatus());
		assertEquals(MethodResult.FailLevel.ERROR, result.getLevel());
		assertEquals("w" + System.getProperty("line.separator") + "ok" + System.getProperty("line.separator") + "e", result.getText());
	}

	@Test
	public void parametersListerPrintsOneLinePerAnnotatedMember() throws Exception {
		File src = new File(tmp.newFolder("src", "gov", "zenleza", "sample"), "Sample.java");
		Files.write(src.toPath(), ("package gov.zenleza.sample;\nimport gov.zenleza.velmautils.*;\n"
				+ "public class Sample {\n@Calibration @Description({\"Soil \\\"rate\\\"\", \" per day\"}) double rate;\n"
				+ "@Startup int years;\npublic double other;\n@GuiInput void setRate() {}\n}\n").getBytes(StandardCharsets.UTF_8));
		File classes = tmp.newFolder("classes");
		// Path of the compiled velmautils classes, used as the class path for both compiling and
		// running the sample.
		String ownClasses = new File(Calibration.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", ownClasses, "-d", classes.getPath(), src.getPath()));
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", classes.getPath() + File.pathSeparator + ownClasses, VelmaParametersLister.class.getName())
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		// Escaped double quotes in the description come out as single quotes and the array parts
		// are joined into one quoted text.
		assertTrue(out, out.contains("gov.zenleza.sample,Sample,Calibration,rate,\"Soil 'rate' per day\""));
		// A member without a description ends its line right after the name.
		assertTrue(out, out.contains("gov.zenleza.sample,Sample,Startup,years" + System.lineSeparator()));
		assertTrue(out, out.contains("gov.zenleza.sample,Sample,GuiInput,setRate"));
		// The split count shows exactly three lines, so the unannotated field other is not listed.
		assertEquals(out, 3, out.split("gov.zenleza.sample,").length - 1);
	}

	@Test
	public void versionProgramPrintsTheCompactName() {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output is captured by swapping System.out, and the finally block restores it even if
		// main throws, so later tests still print normally.
		System.setOut(new PrintStream(out));
		try {
			VelmaVersionInformation.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		// The expected text has no line end.
		assertEquals("VELMA_2.0.8.0", out.toString());
	}
}
