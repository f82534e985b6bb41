/*
 * Tests channel cutting on a 5 by 5 DEM whose guide grid marks two channels, with values 1.1 to
 * 1.4 and 2.1 to 2.2, listed downstream first in CHANNELS. Each cut test loads the DEM twice, cuts
 * one copy and compares it with the other. Off-channel cells must keep their height, and every
 * channel cell must end lower than the cell upstream of it. A broken guide must be refused with
 * the DEM unchanged, and the options panel must read a dotted decimal under a comma locale.
 */
package gov.zenleza.jpdem;

import static org.junit.Assert.*;

import gov.zenleza.velmautils.AscGrid;

import java.awt.event.FocusEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChannelCutterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Channel 1 runs down the middle column to the edge and has a bump (13 downstream of 12);
	// channel 2 already falls.
	private static final String DEM = "20 20 20 20 20\n20 15 12 14 20\n20 15 13 10 20\n20 15 11 15 20\n20 20 20 20 20";
	/**
	 * The NODATA value of both grids, so a guide cell holding it belongs to no channel.
	 */
	private static final String N = "-9999";
	private static final String GUIDE = N + " " + N + " " + N + " " + N + " " + N + "\n"
			+ N + " " + N + " 1.4 2.2 " + N + "\n"
			+ N + " " + N + " 1.3 2.1 " + N + "\n"
			+ N + " " + N + " 1.2 " + N + " " + N + "\n"
			+ N + " " + N + " 1.1 " + N + " " + N;
	/**
	 * Each row is one channel's guide values, from its downstream end (edge cell 1.1 for channel
	 * 1) upstream.
	 */
	private static final double[][] CHANNELS = { { 1.1, 1.2, 1.3, 1.4 }, { 2.1, 2.2 } };

	private File write(String name, String data) throws Exception {
		File file = tmp.newFile(name);
		try (PrintWriter pw = new PrintWriter(file)) {
			pw.println("ncols 5\nnrows 5\nxllcorner 0\nyllcorner 0\ncellsize 10\nNODATA_value -9999");
			pw.println(data);
		}
		return file;
	}

	/**
	 * The name carries System.nanoTime because TemporaryFolder.newFile fails on an existing name
	 * and cutAndCheck loads two copies.
	 */
	private PdemStateProcessor loadDem() throws Exception {
		PdemStateProcessor pds = new PdemStateProcessor();
		pds.load(write("dem" + System.nanoTime() + ".asc", DEM));
		pds.doSetComputationDomain();
		return pds;
	}

	/**
	 * Linear search; throws AssertionError when no cell holds the value, so a lost channel cell
	 * fails the test rather than reading a wrong cell.
	 */
	private static int cellOf(AscGrid guide, double value) {
		for (int i = 0; i < guide.getCellCount(); i++)
			if (guide.getValueAt(i) == value)
				return i;
		throw new AssertionError("no cell " + value);
	}

	/** Cuts with the decrement, checks the shared rules and returns the DEM after the cut. */
	private double[] cutAndCheck(double decrement) throws Exception {
		PdemStateProcessor before = loadDem();
		PdemStateProcessor pds = loadDem();
		File guideFile = write("guide.asc", GUIDE);
		AscGrid guide = new AscGrid();
		guide.load(guideFile);
		ChannelCutterEngine.cutAllChannels(pds, guide, guideFile, decrement);
		// Delta 0: an off-channel cell must match the uncut copy exactly.
		for (int i = 0; i < pds.getCellCount(); i++)
			if (guide.isNoDataAt(i))
				assertEquals("off-channel cell " + i, before.getDemAt(i), pds.getDemAt(i), 0);
		for (double[] channel : CHANNELS)
			for (int j = 1; j < channel.length; j++)
				assertTrue("falls to " + channel[j - 1], pds.getDemAt(cellOf(guide, channel[j - 1])) < pds.getDemAt(cellOf(guide, channel[j])));
		// z is indexed by guide value times ten: 1.3 goes to z[13] and 2.2 to z[22], and 30 slots
		// cover every index from 11 to 22.
		double[] z = new double[30];
		for (double[] channel : CHANNELS)
			for (double v : channel)
				z[(int) Math.round(v * 10)] = pds.getDemAt(cellOf(guide, v));
		return z;
	}

	@Test
	public void fixedDepthLowersEveryChannelCellThenFixesTheBump() throws Exception {
		// Decrement 0.5: 12, 11, 14 and 10 drop to 11.5, 10.5, 13.5 and 9.5, while 13 at guide 1.3
		// would only reach 12.5, above its upstream 11.5, so it is pushed lower.
		double[] z = cutAndCheck(0.5);
		assertEquals(11.5, z[14], 1e-9);
		assertTrue(z[13] < 11.5);
		assertEquals(10.5, z[12], 1e-9);
		assertEquals(8.5, z[11], 1e-9); // border cell at zmin - 1, then cut
		assertEquals(13.5, z[22], 1e-9);
		assertEquals(9.5, z[21], 1e-9);
	}

	@Test
	public void automaticDepthLowersOnlyWhatDoesNotFall() throws Exception {
		// A negative decrement selects automatic depth: cells that already fall keep 12, 11, 14,
		// 10 and the border 9, and only the 13 is brought to between 11.9 and 12.
		double[] z = cutAndCheck(-1);
		assertEquals(12, z[14], 0);
		assertTrue(z[13] > 11.9);
		assertEquals(11, z[12], 0);
		assertEquals(9, z[11], 0);
		assertEquals(14, z[22], 0);
		assertEquals(10, z[21], 0);
	}

	@Test
	public void brokenGuideIsRefusedBeforeAnyCut() throws Exception {
		PdemStateProcessor pds = loadDem();
		PdemStateProcessor before = loadDem();
		// Replacing 1.2 with NODATA leaves a gap between 1.1 and 1.3 in channel 1.
		File guideFile = write("broken.asc", GUIDE.replace("1.2", N));
		AscGrid guide = new AscGrid();
		guide.load(guideFile);
		try {
			ChannelCutterEngine.cutAllChannels(pds, guide, guideFile, 0.5);
			fail("a broken channel was cut");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("broken.asc"));
			// The trailing space keeps a message about a channel numbered 10 or higher from
			// matching.
			assertTrue(ex.getMessage(), ex.getMessage().contains("channel 1 "));
		}
		// Every cell is unchanged, so the guide is checked before any cell is cut.
		for (int i = 0; i < pds.getCellCount(); i++)
			assertEquals(before.getDemAt(i), pds.getDemAt(i), 0);
	}

	@Test
	public void optionsPanelStoresTheTypedDecrementUnderACommaLocale() {
		Locale saved = Locale.getDefault();
		// GERMANY uses a comma as decimal separator; the finally block restores the default so
		// later tests keep their own locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			JChannelCutterOptionsPanel panel = new JChannelCutterOptionsPanel(0.2, true);
			// Reaches the field by position (child 2 of the panel's first component), so a layout
			// change breaks this line.
			JTextField field = (JTextField) ((JPanel) panel.getComponent(0)).getComponent(2);
			field.setText("0.5");
			// Calls the last registered focus listener with a FOCUS_LOST event, standing in for
			// the user leaving the field.
			field.getFocusListeners()[field.getFocusListeners().length - 1].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			assertEquals(0.5, panel.getFixedDecrement(), 0);
			assertEquals("0.5", field.getText());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
