/*
 * Writes two ASCII raster files from a PDEM state and builds a comma-separated facc threshold
 * summary as text. Both writers follow one pattern. Each prints the header text that
 * SpatialFileHeader produces from the state's grid geometry and no-data value. It then walks rows
 * top to bottom and columns left to right, maps each (column, row) to a cell index through
 * getCellIndex, and prints one space-separated value per cell with a line break after each row.
 * The report method scans cells by index instead and writes no file.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;
import gov.zenleza.velmautils.SpatialFileHeader;
import gov.zenleza.velmautils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class JPdemReporter {
        
    /**
     * Writes 1 for a highlighted cell, 0 for a cell whose fid is 1, and -1 for any other cell. The
     * highlight test comes first, so a highlighted cell outside fid 1 still gets 1. The highlight
     * indices are copied into a HashSet so the per-cell lookup does not scan a list once for every
     * cell.
     */
    public static void writeHighlightedCells (final PdemStateProcessor tpo, File targetFile) throws FileNotFoundException {

        final int UNDELINEATED_CELL_VALUE= -1;
        final int DELINEATED_CELL_VALUE= 0;
        final int HIGHLIGHTED_CELL_VALUE= 1;

        // Spatial data grid form of hi-lited cells.
        Set<Integer> hiCells= new HashSet<>(tpo.getHighlightCellIndices());

        PrintWriter pwtr= null;
        try {
            // The constructor throws FileNotFoundException when the file cannot be created or
            // opened; after that, PrintWriter reports write errors only through checkError and
            // never throws them.
            pwtr= new PrintWriter(targetFile);
            String headerText= SpatialFileHeader.getStateText(tpo.getRowCount(), 
                                                            tpo.getColCount(), 
                                                            tpo.getCellSize(), 
                                                            tpo.getXll(), 
                                                            tpo.getYll(), 
                                                            tpo.isLlCenter(), 
                                                            (float) tpo.getNoDataValue());
            pwtr.print(headerText);
            for (int iRow= 0; iRow < tpo.getRowCount(); iRow++) {
                for (int iCol= 0; iCol < tpo.getColCount(); iCol++) {
                    int iCell= tpo.getCellIndex(iCol, iRow);
                    int gridVal;
                    if (hiCells.contains(iCell)) {
                        gridVal= HIGHLIGHTED_CELL_VALUE;
                    } else if (tpo.getFidAt(iCell) == 1) {
                        gridVal= DELINEATED_CELL_VALUE;
                    } else {
                        gridVal= UNDELINEATED_CELL_VALUE;
                    }

                    if (iCol > 0) { pwtr.print(" "); }
                    pwtr.print(gridVal);
                }
                pwtr.println();
            }
            pwtr.flush();
        } finally {
            // Closing in finally releases the file even when a getter throws partway through the
            // grid.
            if (pwtr != null) { pwtr.close(); }
        }

    }// writeHighlightedCells

    /**
     * Writes accumulation values limited by a threshold. A cell with fid 1 keeps its facc value,
     * any other cell gets the no-data value, and a kept value below faccThreshold becomes 0.0.
     * With faccThreshold 100, a fid-1 cell with facc 40 prints 0.0 and one with facc 250 prints
     * 250.0.
     */
    public static void writeThresholdLimitedFacc (final PdemState tpo, final double faccThreshold,
                        File targetFile) throws FileNotFoundException {

        final double belowThresholdValue= 0.0;

        PrintWriter pwtr= null;
        try {
            pwtr= new PrintWriter(targetFile);
            String headerText= SpatialFileHeader.getStateText(tpo.getRowCount(), 
                                                            tpo.getColCount(), 
                                                            tpo.getCellSize(), 
                                                            tpo.getXll(), 
                                                            tpo.getYll(), 
                                                            tpo.isLlCenter(), 
                                                            (float) tpo.getNoDataValue());
            pwtr.print(headerText);
            for (int iRow= 0; iRow < tpo.getRowCount(); iRow++) {
                for (int iCol= 0; iCol < tpo.getColCount(); iCol++) {
                    int iCell= tpo.getCellIndex(iCol, iRow);
                    double dVal;
                    if (tpo.getFidAt(iCell) == 1) {
                        dVal= tpo.getFaccAt(iCell);
                    } else {
                        dVal= tpo.getNoDataValue();
                    }
                    
                    // The no-data comparison stops no-data cells from being zeroed when the
                    // no-data value itself lies below the threshold, as a negative no-data value
                    // would.
                    if (dVal != tpo.getNoDataValue() && dVal < faccThreshold) {
                        dVal= belowThresholdValue;
                    }
                        
                    if (iCol > 0) { pwtr.print(" "); }
                    // print(double) writes Java's default double text, so whole values appear with
                    // a trailing .0.
                    pwtr.print(dVal); // put facc in output grid.
                }
                pwtr.println();
            }
            pwtr.flush();
        } finally {
            if (pwtr != null) { pwtr.close(); }
        }

    }// writeThresholdLimitedFacc

    
    /**
     * Returns a text report with a title line, then a line giving the min facc, the threshold and
     * the max facc. After that come rows for the whole DEM, for all stream cells, and for each
     * channel id, each giving total cells, cells at or above the threshold, and their fraction to
     * four decimals. A stream cell is one where streamGrid is non-null, has data and is not
     * no-data at the same index, so both grids must share cell indexing.
     */
    public static String getThresholdReport (final PdemState demGrid, 
                                             final AscGrid streamGrid,
                                             final double faccThreshold) {
        StringBuilder sb= new StringBuilder();
        String fractionFmt= "%1$.4f";
        
        // Starting at the opposite extremes lets the first cell scanned set both min and max.
        double minFacc= Double.MAX_VALUE;
        double maxFacc= -1.0 * Double.MAX_VALUE;
        
        int cellsAtThreshold= 0;
        int streamCells= 0;
        int streamCellsAtThreshold= 0;

        // Id/Order -> Cell Count
        Map<Integer, Integer> channelCells= new TreeMap<>();
        // TreeMap keys make the per-channel rows come out in ascending channel id order.
        Map<Integer, Integer> channelCellsAtThreshold= new TreeMap<>();

        if (demGrid.hasData()) {
            for (int iCell= 0; iCell < demGrid.getCellCount(); iCell++) {
                double curFacc= demGrid.getFaccAt(iCell);
                if (curFacc < minFacc) { minFacc= curFacc; }
                if (curFacc > maxFacc) { maxFacc= curFacc; }

                // The threshold is inclusive, so a facc equal to faccThreshold counts as at
                // threshold.
                boolean isAtThreshold= curFacc >= faccThreshold;

                boolean isStreamCell= (streamGrid != null) && 
                                      streamGrid.hasData() &&
                                      !streamGrid.isNoDataAt(iCell);

                if (isAtThreshold) { cellsAtThreshold++; }

                if (isStreamCell) {
                    streamCells++;
                    // The channel id is read from the digits after the decimal point in the
                    // value's string form. For example, 3.12 splits into "3" and "12", giving id
                    // 12, while 5.0 gives id 0 from "0". A string without a point, such as NaN,
                    // gives id 0.
                    String []tokens= String.valueOf(streamGrid.getValueAt(iCell)).split("\\.");
                    int channelId= (tokens.length < 2) ? 0 : Utils.tryParse(tokens[1], 0);
                    // Both maps receive each new channel id together, so the later get calls on
                    // either map never return null.
                    if (!channelCells.containsKey(channelId)) {
                        channelCells.put(channelId, 0);
                    }
                    if (!channelCellsAtThreshold.containsKey(channelId)) {
                        channelCellsAtThreshold.put(channelId, 0);
                    }
                    channelCells.put(channelId, channelCells.get(channelId)+1);

                    if (isAtThreshold) {
                        streamCellsAtThreshold++;
                        channelCellsAtThreshold.put(channelId, channelCellsAtThreshold.get(channelId)+1);
                    }
                }
            }// for iCell

            sb.append("FACC Threshold Report"); sb.append("\n");

            sb.append("Min FACC Value"); sb.append(","); sb.append("FACC Threshold"); sb.append(","); sb.append("Max FACC Value"); sb.append("\n");
            sb.append(minFacc); sb.append(","); sb.append(faccThreshold); sb.append(","); sb.append(maxFacc); sb.append("\n");

            sb.append("Item"); sb.append(","); sb.append("Id"); sb.append(","); sb.append("Total Cells"); sb.append(","); sb.append("Cells at Threshold"); sb.append(","); sb.append("Fraction at Threshold"); sb.append("\n");
            sb.append("DEM"); sb.append(","); sb.append(","); sb.append(demGrid.getCellCount()); sb.append(","); sb.append(cellsAtThreshold); sb.append(",");
            sb.append(String.format(fractionFmt, (double) cellsAtThreshold/(double)demGrid.getCellCount())); sb.append("\n");
            
            sb.append("All Channels"); sb.append(","); sb.append(","); sb.append(streamCells); sb.append(","); sb.append(streamCellsAtThreshold); sb.append(",");
            // With no stream cells this is 0.0/0.0, which is NaN, so the report prints NaN rather
            // than throwing.
            sb.append(String.format(fractionFmt, (double) streamCellsAtThreshold/(double)streamCells)); sb.append("\n");
            
            for (int channelId : channelCells.keySet()) {
                sb.append("Channel"); sb.append(","); sb.append(channelId); sb.append(","); sb.append(channelCells.get(channelId)); 
                sb.append(","); sb.append(channelCellsAtThreshold.get(channelId));  sb.append(",");
                // Casting the first Integer to double forces floating-point division, and every
                // channel key has at least one cell, so the divisor is never zero.
                sb.append(String.format(fractionFmt, (double) channelCellsAtThreshold.get(channelId)/channelCells.get(channelId))); sb.append("\n");
            }
        } else {
            // Without DEM data, the report consists only of this line.
            sb.append("Cannot Generate Report: No DEM data loaded."); sb.append("\n");
        }
        
        return sb.toString();
    }
    // getThresholdReport String

    
}
