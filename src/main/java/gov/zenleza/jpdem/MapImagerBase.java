/*
 * Provides the base map renderer and static helpers that subclasses share. A subclass paints one
 * pixel per cell into a raster sized to the grid. It then lays overlays over the cell colours
 * (border cells with dm 0, highlighted cells, the outlet) and finally scales the image by the
 * state's zoom. Later steps overwrite earlier pixels, so the order of overlays decides which
 * colour shows. The base createMapImage supplies a fixed placeholder image that subclasses return
 * when given no state.
 */
package gov.zenleza.jpdem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;

public class MapImagerBase {

    public MapImagerBase () { }
    
    /**
     * Empty in the base; subclasses return a short label for their rendering mode.
     */
    public String getShortDescriptionText () {
        return "";
    }
    
    public String getHtmlDescriptionText () {
        return "";
    }
    
    /** Renders an image to represent the current PdemStateProcessor.
     * 
     * @param pds The DEM data structure being rendered as an image.
     * @param highlightCellIndices The cell indices to highlight by shading them
     * in a specific color.  This can be null or empty.
     * @return The image representing the DEM data.
     */
    public BufferedImage createMapImage (final PdemStateProcessor pds,
                                         final List<Integer> highlightCellIndices) {
        // Ignores both arguments and draws a 300 by 300 transparent image holding one dark-blue
        // message line. The line is placed one font height plus 10 pixels down so its baseline
        // clears the top edge.
        String defaultMessage= "No Image Data Available";
        
        int w= 300;
        int h= 300;

        BufferedImage bim= new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2= (Graphics2D) bim.getGraphics();
        int fontHeight= g2.getFontMetrics().getHeight();
        int xText= 10;
        int yText= 10 + fontHeight;
        g2.setColor(new Color(0, 0, 128, 255));
        g2.drawString(defaultMessage, xText, yText);
        return bim;
    }

    protected static void overlayHighlightCells (final WritableRaster bimRaster, 
                                          final int []highlightPixel,
                                          final List<Integer> highlightCellIndices,
                                          final PdemStateProcessor pds) {
        // Nothing is painted when the passed list is null or empty. Otherwise each index from
        // pds.getHighlightCellIndices() is converted to a column and row and painted.
        if (highlightCellIndices == null || highlightCellIndices.isEmpty()) { return; }
        for (int iHighlight : pds.getHighlightCellIndices()) {
            int iCol= pds.getColIndex(iHighlight);
            int iRow= pds.getRowIndex(iHighlight);
            bimRaster.setPixel(iCol, iRow, highlightPixel);
        }// for iHighlight
    }// overlayHighlightCells

    protected static void overlayDmCells (final WritableRaster bimRaster, 
                                          final int []dmCellArgb,
                                          final PdemStateProcessor pds) {
        // Paints only when a computation domain is set and border-cell highlighting is on; then
        // every cell whose dm value is 0 gets dmCellArgb.
        if (!pds.isComputationDomainSet() || !pds.highlightDmCells()) { return; }
        for (int iCell= 0; iCell < pds.getCellCount(); iCell++) {
            int iCol= pds.getColIndex(iCell);
            int iRow= pds.getRowIndex(iCell);
            int dm= pds.getDmAt(iCell);
            if (dm == 0) {
                bimRaster.setPixel(iCol, iRow, dmCellArgb);
            }
        }// for iCell
    }// overlayDmCells
    
    
    
    /**
     * A zoom below -1 shrinks by integer division, a zoom above 1 enlarges by multiplication, and
     * -1, 0 and 1 leave the size alone. For example, 300 at zoom -2 gives 150, and at zoom 3 gives
     * 900.
     */
    protected static int getScaledValue (final int actual, final int zoom) {
        if (zoom < -1) {
            return actual / Math.abs(zoom);
        } else if (zoom > 1) {
            return actual * zoom;
        } else {
            return actual;
        }
    }
    
    protected static BufferedImage getScaledMapImage (BufferedImage bimActual, int iScale) {
        // For zoom values from -1 to 1, the same image object is returned unscaled.
        if (iScale < -1 || iScale > 1) {
            // A dimension smaller than the shrink factor divides to 0, which the BufferedImage
            // constructor rejects with IllegalArgumentException.
            int scaledWidth= getScaledValue(bimActual.getWidth(), iScale);
            int scaledHeight= getScaledValue(bimActual.getHeight(), iScale);
            BufferedImage bimScaled= new BufferedImage(scaledWidth, scaledHeight, 
                                        BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2= bimScaled.createGraphics();
            // Nearest-neighbour interpolation keeps each cell a block of one flat colour instead
            // of blending neighbouring cells at their edges.
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g2.drawImage(bimActual, 0, 0, scaledWidth, scaledHeight, null);
                                        
            bimActual= null;
            return bimScaled;
        } else {
            return bimActual;
        }
    }// getScaledMapImage

    /**
     * Paints the border cells (when shown), the highlights and the outlet over the cell colours,
     * then scales the image by the zoom.
     */
    protected static BufferedImage overlayAndScale (BufferedImage bimActual, final int []dmCellPixel,
                                                    final int []highlightPixel, final int []outletPixel,
                                                    final List<Integer> highlightCellIndices,
                                                    final PdemStateProcessor pds) {
        // Raster writes change bimActual in place, so the overlays land on the same image that is
        // then scaled.
        WritableRaster bimRaster= bimActual.getRaster();
        overlayDmCells(bimRaster, dmCellPixel, pds);
        overlayHighlightCells(bimRaster, highlightPixel, highlightCellIndices, pds);
        // The outlet pixel is written last, so it stays visible above border and highlight
        // colours.
        if (pds.getOutletI() >= 0) {
            bimRaster.setPixel(pds.getOutletX(), pds.getOutletY(), outletPixel);
        }
        return getScaledMapImage(bimActual, pds.getScale());
    }

    /**
     * Where the cell's DEM value lies between zmin and zmax, clamped to 0..1 (border cells lie
     * below zmin); flatFraction on a flat map.
     */
    protected static double getElevationFraction (final PdemStateProcessor pds, final int iCell,
                                                  final double flatFraction) {
        // For example, minZ 100, maxZ 200 and a DEM value of 150 give 0.5, while a value of 50
        // gives -0.5, clamped to 0. A zero range returns flatFraction, which is also clamped.
        double valueRange= pds.getMaxZ() - pds.getMinZ();
        double fraction= (valueRange > 0) ? (pds.getDemAt(iCell) - pds.getMinZ()) / valueRange : flatFraction;
        return Math.max(0, Math.min(1, fraction));
    }

    protected static String getDetailsText (final int iCell, final int iCol, final int iRow,
                                       final boolean isNoData,
                                       final double cellValue,
                                       final int[] displayPixel) {
        // Builds a one-line debug description. displayPixel needs at least four entries, read as
        // red, green, blue and alpha.
        StringBuilder sb= new StringBuilder("bim:");
        sb.append(" iCell=").append(iCell);
        sb.append(" iCol=").append(iCol);
        sb.append(" iRow=").append(iRow);
        sb.append(" noData=").append(isNoData);
        sb.append(" celVal=").append(cellValue);
        sb.append(" red=").append(displayPixel[0]);
        sb.append(" grn=").append(displayPixel[1]);
        sb.append(" blu=").append(displayPixel[2]);
        sb.append(" alp=").append(displayPixel[3]);

        return sb.toString();
    }
    
}
