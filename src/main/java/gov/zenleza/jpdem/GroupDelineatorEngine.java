package gov.zenleza.jpdem;

import gov.zenleza.jpdem.PdemState.GridSaveType;
import gov.zenleza.jpdem.PdemState.GridSourceType;
import gov.zenleza.velmautils.IoUtils;

import java.awt.Color;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Delineates every outlet of the outlets set: one delineated DEM file per outlet, and one grid
 * of the areas the outlets drain, numbered in set order.
 */
public class GroupDelineatorEngine {

	/**
	 * Writes, for each outlet of the set, its delineated DEM as an ESRI ASCII grid named
	 * Outlet_&lt;col&gt;_&lt;row&gt;.asc into the folder. The state's outlet and delineation are
	 * restored afterwards, also when a delineation fails.
	 * @throws Exception when the map holds no flow data or a file cannot be written.
	 */
	public static void doGroupDelineation(PdemStateProcessor pds, String folder) throws Exception {
		int outletX = pds.getOutletX();
		int outletY = pds.getOutletY();
		int[] savedFid = pds.fid.clone();
		IDelineator delineator = new DelineatorEngineOriginal();
		try {
			for (int iOutlet : pds.getOutletsCache()) {
				int iCol = pds.getColIndex(iOutlet);
				int iRow = pds.getRowIndex(iOutlet);
				pds.setOutlet(iCol, iRow);
				delineator.delineate(pds);
				File target = new File(folder, "Outlet_" + iCol + "_" + iRow + ".asc");
				pds.saveGridDataToFile(target, GridSourceType.DEM, GridSaveType.DELINEATED_GRID);
				System.out.println("Delineated outlet i=" + iOutlet + " into " + target.getPath());
			}
		} finally {
			pds.setOutlet(outletX, outletY);
			System.arraycopy(savedFid, 0, pds.fid, 0, savedFid.length);
		}
	}

	/**
	 * Builds the areas grid of the outlets: each cell holds the number (1 for the first outlet of
	 * the list) of the outlet its flow reaches first, nodata where it reaches none. The grid has
	 * the map's size, cell size, origin, nodata value and zoom.
	 * @return one entry: the areas grid, mapped to a colour per outlet number such that touching
	 * areas differ (gray where the greedy colouring runs out of colours).
	 */
	public static Map<AscGridProcessor, Map<Integer, Color>> getDelineationsAscGridAndFiveColorMap(PdemStateProcessor pds, List<Integer> outlets) {
		int[] seedLabels = new int[pds.getCellCount()];
		for (int iNumber = outlets.size(); iNumber >= 1; iNumber--)
			seedLabels[outlets.get(iNumber - 1)] = iNumber;
		int[] labels = DelineatorEngineExperimental.getDownstreamLabels(pds, seedLabels);

		AscGridProcessor areas = new AscGridProcessor(pds.getRowCount(), pds.getColCount(), pds.getCellSize(),
				pds.getYll(), pds.getXll(), pds.getNoDataValue(), pds.getNoDataValue());
		areas.setScale(pds.getScale());
		// The colourer groups a state's DEM values; cells outside all areas form group 0 there.
		double[] groupValues = new double[labels.length];
		for (int iCell = 0; iCell < labels.length; iCell++) {
			if (labels[iCell] > 0) {
				areas.setValueAt(iCell, labels[iCell]);
				groupValues[iCell] = labels[iCell];
			}
		}
		PdemStateProcessor groups = new PdemStateProcessor();
		groups.setGrid(pds.getRowCount(), pds.getColCount(), pds.getCellSize(), pds.getXll(), pds.getYll(),
				pds.isLlCenter(), pds.getNoDataValue(), groupValues);
		Map<Integer, Color> colors = MapImagerFiveColorAlgorithm.getFiveColorMap(groups);
		colors.keySet().removeIf(number -> number < 1 || number > outlets.size());
		return Collections.singletonMap(areas, colors);
	}

	/**
	 * Writes the grid as an ESRI ASCII grid (header without the non-ESRI records).
	 * @throws Exception when the file cannot be written.
	 */
	public static void writeAscGrid(AscGridProcessor grid, File target) throws Exception {
		double[] values = new double[grid.getCellCount()];
		for (int iCell = 0; iCell < values.length; iCell++)
			values[iCell] = grid.getValueAt(iCell);
		IoUtils.writeAsciiGrid(target.getPath(), grid.getRowCount(), grid.getColCount(), grid.getCellSize(),
				grid.getYll(), grid.getXll(), grid.getNoDataValue(), values);
	}
}
