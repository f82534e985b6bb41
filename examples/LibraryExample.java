/*
 * Writes a 4 x 4 DEM and an integer cover grid into a new temporary folder, reads them back
 * through velmautils loaders, and prints what the library reports. A two-layer simulation holds
 * the DEM in layer 0 and a biased copy in layer 1, and both layers feed a Nash-Sutcliffe
 * calculator whose coefficient sets a MethodResult that is then combined with a warning. A
 * PdemStateProcessor then loads the same DEM, and the standard accumulator sets its flow
 * directions before TopoUtils is asked whether two neighbouring cells share a catchment.
 */
import gov.zenleza.jpdem.FlowAccumulatorFactory;
import gov.zenleza.jpdem.PdemStateProcessor;
import gov.zenleza.velmautils.InlineNashSutcliffeCalculator;
import gov.zenleza.velmautils.IntArrayLineLoader;
import gov.zenleza.velmautils.IoUtils;
import gov.zenleza.velmautils.MethodResult;
import gov.zenleza.velmautils.SimulationDataFlt;
import gov.zenleza.velmautils.TopoUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the velmautils calls the JPDEM window does not use, on a 4 x 4 grid it writes:
 * java -cp target/classes examples/LibraryExample.java
 */
public class LibraryExample {

	public static void main(String[] args) throws Exception {
		File folder = Files.createTempDirectory("velma-example").toFile();
		String demName = new File(folder, "dem.asc").getPath();
		int[] cover = { 1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 2, 2, 3, 3, 3, 3 };
		// A border of 9 surrounds interior values 5, 4, 3 and 2, with the lowest value, 1, on the
		// bottom border.
		double[] dem = { 9, 9, 9, 9, 9, 5, 4, 9, 9, 3, 2, 9, 9, 9, 1, 9 };
		IoUtils.writeAsciiGrid(demName, 4, 4, 10f, 0, 0, -9999, dem);
		IoUtils.writeAsciiGrid(new File(folder, "cover.asc").getPath(), 4, 4, 10f, 0, 0, -9999, cover);
		System.out.println("Wrote " + IoUtils.getFileNameWithoutExtension(demName) + " and cover to " + folder);

		// Layered simulation data and an integer grid, each loaded through its line loader.
		SimulationDataFlt observed = new SimulationDataFlt(16, 2, "dem");
		observed.loadFromGridAscii(new File(demName), 0);
		int[] coverIds = new int[16];
		IntArrayLineLoader coverLoader = new IntArrayLineLoader(coverIds);
		IoUtils.loadSpatialArray(new File(folder, "cover.asc"), coverLoader);
		System.out.println("DEM max=" + observed.getMaxValueFlt(0) + ", cover ids " + coverLoader.getMinValue() + ".." + coverLoader.getMaxValue());

		// Layer 1 holds a simulation: the observed values plus a cover-dependent bias.
		InlineNashSutcliffeCalculator nse = new InlineNashSutcliffeCalculator(0, 2020, 2020);
		for (int i = 0; i < 16; i++) {
			// Adds a tenth of the cell's cover id, so cell 0 gets 9 + 0.1 * 1 = 9.1 and cell 15
			// gets 9 + 0.1 * 3 = 9.3.
			observed.setValue(i, 1, observed.getValueFlt(i, 0) + 0.1 * coverIds[i]);
			nse.addDataElement(0, 2020, observed.getValueDbl(i, 0), observed.getValueDbl(i, 1));
		}
		System.out.println(nse.getSummaryText(false));

		MethodResult result = new MethodResult(nse.getNsCoefficient() > 0.9, "fit is good", "fit is poor");
		result.AND(new MethodResult(MethodResult.FailLevel.WARNING, "cover 3 is a guess"));
		// Puts the combined texts on one printed line by replacing each line separator with "; ".
		System.out.println("Combined: status=" + result.getStatus() + " level=" + result.getLevel() + " text=" + result.getText().replace(System.getProperty("line.separator"), "; "));

		// Two neighbouring cells of the loaded DEM, after flow directions are set.
		PdemStateProcessor pds = new PdemStateProcessor();
		pds.load(new File(demName));
		// The catchment query below reads flow directions, which this call sets.
		FlowAccumulatorFactory.create(FlowAccumulatorFactory.FlowMode.STD).flowAccumulate(pds);
		// The arguments are column then row, so these are column 1, rows 1 and 2.
		int upper = pds.getCellIndex(1, 1), lower = pds.getCellIndex(1, 2);
		Map<Integer, Integer> reaches = new HashMap<>();
		reaches.put(upper, 1);
		reaches.put(lower, 2);
		System.out.println("Cells " + upper + " and " + lower + " (fdir " + pds.getFdirAt(upper) + ") in the same catchment: "
				+ TopoUtils.areCellsInSameCatchment(pds, reaches, upper, lower, 3));
	}
}
