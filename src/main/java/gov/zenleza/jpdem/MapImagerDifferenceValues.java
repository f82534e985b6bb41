/*
 * Renders a grid of differences between two DEMs: no-data cells black, the outlet grey, zero cells
 * white, negative cells red and positive cells green. Each shade is scaled against the map's min
 * and max values. One pixel per cell is written into an image the size of the grid. Highlights and
 * the outlet are then laid on top, and the image is scaled by the state's zoom through the
 * base-class helpers.
 */
package gov.zenleza.jpdem;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

public class MapImagerDifferenceValues extends MapImagerBase {
    private static final int alpha= 255;

    private static int[] outletPixel= {140, 140, 140, alpha};
    private static int[] noDiffPixel= {255, 255, 255, alpha};
    private static int[] noDataPixel= {0, 0, 0, alpha};
    private static final int highlightPixel[] = {0, 255, 255, alpha};

    @Override
    public String getShortDescriptionText() {
        return "DEM Difference Image Rendering";
    }

    @Override
    public String getHtmlDescriptionText() {
        return "<html>" +
                "Special rendering mode for rendering the result of a difference operation on two DEM maps." +
                "<br>Outlet cell is grey, nodata cells are black, zero difference (value == 0) cells are white." +
                "<br>Negative-value cells are rendered in red-scale shading (darker red == more negative)."+
                "<br>Postive-value cells are rendered in green-scale shading (darker green == more positive)."+
                "<br>Does not usually provide improved rendering for a typical DEM map." +
                 "</html>";
    }


    @Override
    public BufferedImage createMapImage(final PdemStateProcessor pds,
                                        final List<Integer> highlightCellIndices) {
        // Without a state, the base placeholder image is returned.
        if (pds == null) { return super.createMapImage(pds, highlightCellIndices); }

        int actualWidth= pds.getColCount();
        int actualHeight= pds.getRowCount();
        
        BufferedImage bimActual= new BufferedImage(actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB);
        WritableRaster bimRaster= bimActual.getRaster();

        double minValue= pds.getMinZ();
        double maxValue= pds.getMaxZ();

        // The red scale divides by the magnitude of the minimum and the green scale by the
        // maximum.
        double negValueRange= Math.abs(minValue);
        double posValueRange= maxValue;

        // One array is refilled for every coloured cell; setPixel copies its samples into the
        // raster, so reusing the array does not carry colours between cells.
        int []hasDataPixel= new int[4];
        hasDataPixel[3]= alpha;
        
        for (int iCell= 0; iCell < pds.getCellCount(); iCell++) {
            boolean noData= pds.isNoDataAt(iCell);
            double demVal= pds.getDemAt(iCell);
            int iCol= pds.getColIndex(iCell);
            int iRow= pds.getRowIndex(iCell);
    
            int[] displayPixel;

            if (noData) {
                displayPixel= noDataPixel;
            } else if (iCol == pds.getOutletX() && iRow == pds.getOutletY()) {
                displayPixel= outletPixel;
            } else {
                // Clamping to [min, max] keeps the shade within 200 to 255 and rules out division
                // by zero. If min is 0 or above, a clamped value is never negative, so the red
                // branch with a zero negValueRange is never entered; likewise the green branch
                // when max is 0 or below.
                if (demVal < minValue) { demVal= minValue; } // Set min value to min in order to accommodate scaled height value, and bottom of scale
                if (demVal > maxValue) { demVal= maxValue; } // Set max value to max in order to accommodate scaled height value, and top of scale. 

                if (demVal < 0) {
                    // With min -10, a value of -5 gives 200 + 5*55/10 = 227.5, truncated to 227.
                    // The value -10 reaches 255, and values near 0 approach 200.
                    hasDataPixel[0]= (int) (200 + Math.abs(demVal)*55/negValueRange);
                    hasDataPixel[1]= 0;
                    hasDataPixel[2]= 0;
                    displayPixel= hasDataPixel;
                } else if (demVal > 0) {
                    hasDataPixel[0]= 0;
                    hasDataPixel[1]= (int) (200 + demVal*55/posValueRange);
                    hasDataPixel[2]= 0;
                    displayPixel= hasDataPixel;
                } else {
                    displayPixel= noDiffPixel;
                }
            }
    
            bimRaster.setPixel(iCol, iRow, displayPixel);

            boolean dumpDetails= false;
            if (dumpDetails) {
                System.out.println(getDetailsText(iCell, iCol, iRow, noData, demVal, displayPixel));
            }
        }// for iCell

        overlayHighlightCells(bimRaster, highlightPixel, highlightCellIndices, pds);
        
        int iOutCol= pds.getOutletX();
        int iOutRow= pds.getOutletY();
        // The outlet is painted again after the highlights so that a highlight cannot cover it.
        if (iOutCol >= 0 && iOutRow >= 0) {
            bimRaster.setPixel(iOutCol, iOutRow, outletPixel);
        }

        int zoom= pds.getScale();
        return getScaledMapImage(bimActual, zoom);
    }// createMapImage

}
