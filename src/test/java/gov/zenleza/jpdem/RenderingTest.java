/*
 * Renders one 5 by 4 DEM with each ImageCreator and checks chosen pixel colours, image sizes and
 * the panel's image export. Heights run from 10 to 43, so the standard grey is 55 + 200 * (z - 10)
 * / 33, truncated: z = 32 gives 188 (0xBC). Pixels are read at the top-left of each cell's zoom
 * block with alpha masked off. The DEM is reloaded before each test, so changes to scale, fid,
 * facc and highlights stay within one test.
 */
package gov.zenleza.jpdem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gov.zenleza.jpdem.ScrollablePdemDisplayPanel.ImageCreator;
import gov.zenleza.velmautils.AscGrid;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RenderingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PdemStateProcessor pds;

	/** 5 cols x 4 rows, zmin 10 at (0,0), zmax 43 at (3,3), nodata at (4,3); outlet (1,2). */
	@Before
	public void loadDem() throws Exception {
		File demFile = tmp.newFile("dem.asc");
		try (PrintWriter pw = new PrintWriter(demFile)) {
			pw.println("ncols 5\nnrows 4\nxllcorner 0\nyllcorner 0\ncellsize 10\nnodata_value -9999");
			// Heights rise 10 per row and 1 per column.
			pw.println("10 11 12 13 14\n20 21 22 23 24\n30 31 32 33 34\n40 41 42 43 -9999");
		}
		pds = new PdemStateProcessor();
		pds.load(demFile);
		pds.setOutlet(1, 2);
	}

	private static int rgb(BufferedImage bim, int col, int row, int zoom) {
		// A cell at zoom z starts at pixel (col * z, row * z); the mask drops the alpha byte.
		return bim.getRGB(col * zoom, row * zoom) & 0xFFFFFF;
	}

	@Test
	public void eachRendererDrawsGridTimesZoomWithOutletAndNodata() {
		// Scale 2 draws each cell as 2 by 2 pixels, giving 10 by 8.
		pds.setScale(2);
		// Indexed by ordinal: one entry per creator, in declaration order.
		int[] outletRgb = {0xFF0000, 0xFF0000, 0xFFFFFF, 0x8C8C8C, 0xFFFFFF};
		for (ImageCreator ic : ImageCreator.values()) {
			BufferedImage bim = ic.createMapImage(pds);
			assertEquals(ic.name(), 10, bim.getWidth());
			assertEquals(ic.name(), 8, bim.getHeight());
			assertEquals(ic.name(), outletRgb[ic.ordinal()], rgb(bim, 1, 2, 2));
			// Every creator except FiveColorMap draws NODATA black.
			if (ic != ImageCreator.FiveColorMap)
				assertEquals(ic.name(), 0, rgb(bim, 4, 3, 2));
			assertFalse(ic.getHtmlToolTipText().isEmpty());
		}
	}

	@Test
	public void noDataGivesPlaceholder() {
		PdemStateProcessor empty = new PdemStateProcessor();
		// With no DEM loaded, each creator returns a placeholder 300 pixels wide.
		for (ImageCreator ic : ImageCreator.values())
			assertEquals(300, ic.createMapImage(empty).getWidth());
	}

	@Test
	public void standardDimsOutsideDelineationAndMarksFaccHighlightsAndBorder() {
		BufferedImage bim = ImageCreator.Standard.createMapImage(pds);
		assertEquals(0x373737, rgb(bim, 0, 0, 1)); // zmin darkest
		assertEquals(0xFFFFFF, rgb(bim, 3, 3, 1)); // zmax lightest
		// Every cell is marked outside the delineation, then (2,2) alone inside.
		for (int iCell = 0; iCell < pds.getCellCount(); iCell++)
			pds.setFidAt(iCell, -1);
		pds.setFidAt(pds.getCellIndex(2, 2), 1);
		// FACC 5000 draws blue; 999 is below the threshold, so that cell is shaded like any other
		// outside cell.
		pds.setFaccAt(pds.getCellIndex(0, 2), 5000);
		pds.setFaccAt(pds.getCellIndex(1, 1), 999);
		pds.setFaccThresholdEnabled(true);
		pds.addRangeHighlightCellIndices(Arrays.asList(pds.getCellIndex(4, 0)));
		bim = ImageCreator.Standard.createMapImage(pds);
		assertEquals(0xBCBCBC, rgb(bim, 2, 2, 1)); // inside: 55 + 200 * 22/33
		// z = 33 gives 194, halved to 97 (0x61).
		assertEquals(0x616161, rgb(bim, 3, 2, 1)); // outside: half of 194
		assertEquals(0x0000FF, rgb(bim, 0, 2, 1));
		// z = 21 gives 121, halved to 60 (0x3C).
		assertEquals(0x3C3C3C, rgb(bim, 1, 1, 1)); // below threshold, outside: half of 121
		assertEquals(0x00FFFF, rgb(bim, 4, 0, 1));
		pds.doSetComputationDomain();
		pds.enableDmCellsOverlay(true);
		bim = ImageCreator.Standard.createMapImage(pds);
		// With the overlay on, border cell (0,1) is orange while interior (2,2) keeps its grey.
		assertEquals(0xFF8000, rgb(bim, 0, 1, 1));
		assertEquals(0xBCBCBC, rgb(bim, 2, 2, 1));
	}

	@Test
	public void contourMarksBandEdgesAndHsbMapsHue() {
		BufferedImage bim = ImageCreator.Contour.createMapImage(pds);
		assertEquals(0x287828, rgb(bim, 1, 0, 1)); // lowest band, no lower neighbour
		assertEquals(0x5A3214, rgb(bim, 2, 1, 1)); // band 3 above band 0: edge
		bim = ImageCreator.SimpleHSB.createMapImage(pds);
		// zmax maps to a red hue.
		assertEquals(0xFF0000, rgb(bim, 3, 3, 1));
		assertEquals(0xFF, rgb(bim, 0, 0, 1) & 0xFF); // zmin blue
	}

	@Test
	public void panelSavesShownImageWithOverlayInThreeFormats() throws Exception {
		pds.setScale(-8); // below the 4-row grid: the panel raises it to -4
		JPdemPanel panel = new JPdemPanel(pds);
		// The constructor applies the limit.
		assertEquals(-4, pds.getScale());
		pds.setScale(1);
		// Rows 4, columns 5, to match the DEM; only cell (3,0) gets data.
		AscGrid stream = new AscGrid(4, 5, 10, 0, 0, -9999, -9999);
		stream.setValueAt(pds.getCellIndex(3, 0), 1.5);
		panel.setAsciiGridOverlay(stream);
		for (String format : new String[] {"gif", "jpg", "png"}) {
			File file = tmp.newFile("map." + format);
			// At scale 1 each cell is one pixel, so the file is 5 by 4.
			panel.saveCurrentImage(file, format);
			BufferedImage bim = ImageIO.read(file);
			assertEquals(format, 5, bim.getWidth());
			assertEquals(format, 4, bim.getHeight());
			// JPEG is lossy, so only the missing alpha is checked; GIF and PNG keep the overlay's
			// exact magenta.
			if (format.equals("jpg"))
				assertFalse(bim.getColorModel().hasAlpha());
			else
				assertEquals(format, 0xFF00FF, rgb(bim, 3, 0, 1));
		}
		panel.setAsciiGridOverlay(null);
		File file = tmp.newFile("bare.png");
		panel.saveCurrentImage(file, "png");
		assertEquals(0x494949, rgb(ImageIO.read(file), 3, 0, 1)); // 55 + 200 * 3/33
	}
}
