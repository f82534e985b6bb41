/*
 * Colours a grid by treating each distinct integer cell value as a region and giving touching
 * regions different colours out of five. getCellsGroupedByValue collects cell indices for each
 * truncated value. The greedy getFiveColorMap then picks, value by value, a colour not held by any
 * already coloured neighbour, falling back to grey. graphColoring instead builds a region
 * adjacency matrix and searches it by backtracking. createMapImage turns the chosen colours into
 * one pixel per cell, lays highlights and the outlet on top, and scales by zoom.
 */
package gov.zenleza.jpdem;

import gov.zenleza.velmautils.AscGrid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapImagerFiveColorAlgorithm extends MapImagerBase {
    private static final int alpha= 255;

    private static final int[] noDataPixel= {0, 0, 0, alpha};
    private static final int[] outletPixel= {255, 255, 255, alpha};
	private static final int highlightPixel[] = {233, 115, 255, alpha};

    @Override
    public String getShortDescriptionText() {
        return "Five-Color Mapping Image Rendering";
    }

    @Override
    public String getHtmlDescriptionText() {
        return "<html>" +
                "Groups cells by their integer (truncated if floating-point) values and attempts a five-color mapping" +
                "<br>based on those cell groupings.  May work well for visualizing cover ID or soil ID maps." +
                "<br>Outlet cell is white, nodata cells are black." +
                "<br>Does not usually provide improved rendering for a typical DEM map." +
                "<br>The five-color algorithm may fail on some maps; failure to find a unique color yields gray cells" +
                "<br>wherever the five-color algorithm breaks down." +
                 "</html>";
    }

    
    @Override
    public BufferedImage createMapImage(final PdemStateProcessor pds,
                                        final List<Integer> highlightCellIndices) {
        // Without a state, the base placeholder image is returned.
        if (pds == null) { return super.createMapImage(pds, highlightCellIndices); }
    	boolean useOldColorer= true;

        Map<Integer, Color> cellValueColors= new HashMap<>();
        if (useOldColorer) {
        	cellValueColors= getFiveColorMap(pds);
        } else {
        	graphColoring(pds, 5, cellValueColors);
        }
        
        int actualWidth= pds.getColCount();
        int actualHeight= pds.getRowCount();
        
        BufferedImage bimActual= new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB);
        WritableRaster bimRaster= bimActual.getRaster();

        int []hasDataPixel= new int[4];
        hasDataPixel[3]= alpha;
        
        for (int iCell= 0; iCell < pds.getCellCount(); iCell++) {
            boolean noData= pds.isNoDataAt(iCell);
            // Cell values are truncated toward zero, so 3.9 and 3.1 share region 3, and -0.5 falls
            // into region 0.
            int cellValue= (int) pds.getDemAt(iCell);

            if (cellValueColors.containsKey(cellValue)) {
            	Color cellColor= cellValueColors.get(cellValue);
            	hasDataPixel[0]= cellColor.getRed();
            	hasDataPixel[1]= cellColor.getGreen();
            	hasDataPixel[2]= cellColor.getBlue();
            } else {
            	// A value with no colour entry is drawn as no data.
            	noData= true;
            }

            int iCol= pds.getColIndex(iCell);
            int iRow= pds.getRowIndex(iCell);
    
            int[] displayPixel;

            // A cell flagged as no data is black even when its value has a colour.
            if (!noData) {
                displayPixel= hasDataPixel;
            } else {
                displayPixel= noDataPixel;
            }
    
            bimRaster.setPixel(iCol, iRow, displayPixel);

            boolean dumpDetails= false;
            if (dumpDetails) {
                System.out.println(getDetailsText(iCell, iCol, iRow, noData, cellValue, displayPixel));
            }
        }// for iCell

        overlayHighlightCells(bimRaster, highlightPixel, highlightCellIndices, pds);
        
        int iOutCol= pds.getOutletX();
        int iOutRow= pds.getOutletY();
        if (iOutCol >= 0 && iOutRow >= 0) {
            bimRaster.setPixel(iOutCol, iOutRow, outletPixel);
        }

        int zoom= pds.getScale();
        return getScaledMapImage(bimActual, zoom);
    }// createMapImage


    /**
     * Keys come out in HashMap order. Every later loop that matches groups to matrix rows relies
     * on iterating this same unmodified map.
     */
    private static Map<Integer, List<Integer>> getCellsGroupedByValue (final PdemStateProcessor pds) {
        Map<Integer, List<Integer>> cellGroups= new HashMap<>();
        for (int iCell= 0; iCell < pds.getCellCount(); iCell++) {
            int cellValue= (int) pds.getDemAt(iCell);
            if (!cellGroups.containsKey(cellValue)) {
                cellGroups.put(cellValue, new ArrayList<Integer>());
            }
            cellGroups.get(cellValue).add(iCell);
        }
        
        return cellGroups;
    }
    
    
    private static int[][] getGraphFromCellGroups (final PdemStateProcessor pds,
                                          final Map<Integer, List<Integer>> groups) {
        // Row and column positions are the positions of values in groups.keySet() iteration.
        // graph[i][j] is 1 when some cell of group i has one of its eight neighbours in group j.
        int [][]graph= new int[groups.size()][groups.size()];

        int i= 0;
        for (int cellValue : groups.keySet()) {
            List<Integer> cellValueGroup= groups.get(cellValue);
            for (int iCell : cellValueGroup) {
                for (int kDirection= 1; kDirection <= 8; kDirection++) {
                    // A negative index means the direction has no neighbouring cell, so it is
                    // skipped.
                    int iAdjacent= pds.getAdjacentCellIndex(iCell, kDirection);
                    if (iAdjacent >= 0) {
                        // Neighbours in the same group are skipped. For other neighbours, the
                        // inner loop scans every other group's list, so the cost grows with the
                        // number of cells times the number of groups.
                        if (!cellValueGroup.contains(iAdjacent)) {
                            int j= 0;
                            for (int cell : groups.keySet()) {
                                if (cell != cellValue) {
                                    List<Integer> cellGroup= groups.get(cell);
                                    if (cellGroup.contains(iAdjacent)) {
                                        graph[i][j]= 1;
                                    }
                                }
                                j++;
                            }
                        }
                    }
                }
            }
            i++;
        }

        return graph;
    }// getGraphFromCellGroups
    
    
    /**
     * Colour c is allowed for region v when no adjacent region already holds c. Uncoloured regions
     * hold 0 and colours start at 1, so uncoloured regions never block a colour.
     */
    boolean isSafe(int v, int graph[][], int color[], int c) {
        for (int i= 0; i < graph.length; i++)
            if (graph[v][i] == 1 && c == color[i])
                return false;
        return true;
    }

    /**
     * Regions are coloured in index order, each trying colours 1 to m, and a dead end resets the
     * region to 0 before trying the next colour. The search can take exponential time on maps with
     * many regions.
     */
    boolean graphColoringUtil(int graph[][], int m, int color[], int v) {
        // base case: If all vertices are assigned a color then
        // return true
        if (v == graph.length) {
            return true;
      	}

        // Consider this vertex v and try different colors
        for (int c= 1; c <= m; c++) {
            // Check if assignment of color c to v is fine
            if (isSafe(v, graph, color, c)) {
               color[v]= c;

               // recur to assign colors to rest of the vertices
               if (graphColoringUtil(graph, m, color, v + 1)) {
                 return true;
               }

               // If assigning color c doesn't lead to a solution
               // then remove it
               color[v]= 0;
            }
        }

        // If no color can be assigned to this vertex then return false
        return false;
    }

    /**
     * Fills cellValueColors from a colouring with at most m colours. When no such colouring
     * exists, it prints a message and returns false.
     */
    boolean graphColoring(PdemStateProcessor pds, int m, Map<Integer, Color> cellValueColors) {
        Map<Integer, List<Integer>> groups= getCellsGroupedByValue(pds);
        int [][]graph= getGraphFromCellGroups(pds, groups);
	    int []color= new int[graph.length];
	    // Zero marks a region as not yet coloured.
	    for (int i= 0; i < graph.length; i++) { color[i]= 0; }

	    if (!graphColoringUtil(graph, m, color, 0)) {
	        System.out.println("Solution does not exist");
	        return false;
	    }

	    // We get here only when solution is possible

        // Define the colors
        List<Color> mapAreaColors= new ArrayList<>();
        mapAreaColors.add(Color.red);
        mapAreaColors.add(Color.blue);
        mapAreaColors.add(Color.green);
        mapAreaColors.add(Color.yellow);
        mapAreaColors.add(new Color(138,43,226)); // blueviolet

        int i= 0;
        for (int cellValue : groups.keySet()) {
            // Colour numbers 1 to 5 map to list entries 0 to 4, and the loop relies on the same
            // keySet order used to build the matrix.
            cellValueColors.put(cellValue, mapAreaColors.get(color[i]-1));
            i++;
        }

	    return true;
	}
    
    

    
    /***
     * Groups the cells by their integer value and gives each group a color
     * not yet used by any adjacent group.
     */
    @Deprecated
    protected static Map<Integer, Color> getFiveColorMap (final PdemStateProcessor pds) {
        int nodataValue= -9999;
        Color nodataValueColor= Color.black;
        Color mapFailColor= Color.gray;
       
        // Define the colors
        List<Color> mapAreaColors= new ArrayList<>();
        mapAreaColors.add(Color.red);
        mapAreaColors.add(Color.blue);
        mapAreaColors.add(Color.green);
        mapAreaColors.add(Color.yellow);
        mapAreaColors.add(new Color(138,43,226)); // blueviolet

        Map<Integer, List<Integer>> cellsGroupedByValue= getCellsGroupedByValue(pds);

        Map<Integer, Color> cellValuesColorMap= new HashMap<>();
        
        //
        // Construct a grid of spatial data based on the grid-cell values.
        //
        AscGrid data= new AscGrid(pds.getRowCount(), pds.getColCount(), pds.getCellSize(),
                pds.getYll(), pds.getXll(), nodataValue, nodataValue);
        // data records each group's value as soon as that group has a colour, so a neighbour
        // lookup can find the colour through this map. Black sits under the no-data value from the
        // start.
        cellValuesColorMap.put(nodataValue, nodataValueColor);

        for (int cellValue : cellsGroupedByValue.keySet()) {
            List<Integer> cellValueGroup= cellsGroupedByValue.get(cellValue);
            
            // Candidates start as all five colours. Each colour already held by a neighbouring
            // coloured value is removed.
            Set<Color> unusedColors= new HashSet<>(mapAreaColors);

            for (int iCell : cellValueGroup) {
                for (int kDirection= 1; kDirection <= 8; kDirection++) {
                    int iAdjacent= pds.getAdjacentCellIndex(iCell, kDirection);
                    if (iAdjacent >= 0) {
                        int adjVal= (int) data.getValueAt(iAdjacent);
                        // The lookup goes by the neighbour's value, so only neighbours whose value
                        // has already been placed in data and coloured remove a candidate.
                        if (cellValuesColorMap.containsKey(adjVal)) {
                            unusedColors.remove(cellValuesColorMap.get(adjVal));
                        }
                    }
                }
            }

            // If we've run out of colors, then can't figure out color to use;
            // two adjacent cells have the same value and other weird cases.
            // Just assign a colors to them that doesn't stand out too much
            // but doesn't blend too much either.
            Color cellValueColor= unusedColors.isEmpty() ? mapFailColor : unusedColors.iterator().next();
            // HashSet iteration order decides which remaining colour is picked, so the code does
            // not fix the choice among free colours.
            cellValuesColorMap.put(cellValue, cellValueColor);
            
            for (int iCell : cellValueGroup) {
                // Writing the value only after its colour is chosen lets later groups see this
                // group as a coloured neighbour.
                data.setValueAt(iCell, cellValue); 
            }
        }// for cellValue
                
        
        return cellValuesColorMap;
    }
}// MapImagerFiveColorAlgorithm
