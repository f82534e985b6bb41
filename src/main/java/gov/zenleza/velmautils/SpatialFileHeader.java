package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Has knowledge of emulating ESRI ASCII Grid header files
 *
 */
public class SpatialFileHeader implements IAscGridHeader {

  /*
          Records                                                   Datatype        Comments
                                                                                  
          ncols        <int>                                                                       number of columns
          nrows        <int>                                                                       number of rows
          xllcorner    <double>    OR    xllcenter      <double>                               lower-left
          yllcorner    <double>    OR    yllcenter      <double>                               coordinates
          cellsize       <float>                                                                 for x and y direction
          NODATA_value <float>                                                                   ; default value is -9999

          origincorner <String> non-ESRI extension    [optional]  origin corner
          outletx      <int>    non-ESRI extension    [optional]  column of outlet
          outlety      <int>    non-ESRI extension    [optional]  row of outlet
   */
  /** Header line count held while no header data is loaded */
  public final static int NO_HEADER_DATA_LOADED = -1;

  
  // A header line format string 
  //    records are identified by a token at the beginning of a line, but the case of the record identifier
  //    should not matter. The value is converted to a number, except for the origin corner.
  public enum RecordIdentifier {
    
    /**
     * Constant names must equal the upper-cased first token of a header line, because lookup uses
     * valueOf; a key with no matching constant throws IllegalArgumentException.
     */
    NCOLS, NROWS,
    XLLCENTER,XLLCORNER, YLLCENTER, YLLCORNER,
    CELLSIZE,
    NODATA_VALUE,
    
    //non-ESRI extension records
    ORIGINCORNER(true), OUTLETX(true), OUTLETY(true)
    ;
    
    private boolean isExtension ;
    /**
     * Only the three non-ESRI records pass true; the ESRI records use the no-argument constructor
     * and report false.
     */
    RecordIdentifier(boolean isExtension) { this.isExtension = isExtension; }
    RecordIdentifier() { this.isExtension = false; }
    public boolean isExtension() { return  isExtension; }
  }
 
  // Properties of this model
  private int ncols;
  private int nrows;
  private double xll;
  private double yll;
  private boolean isLlCenter;
  private float cellSize;
  private double noData;
  private SpatialOriginCorner originCorner;
  private int xOutlet;
  private int yOutlet;

  // total number of lines in the header, set by the file load routine
  private int headerLineCount;
  
  /**
   * Get a default-filled header
   */
  public SpatialFileHeader( ) {
    // Every field starts at the resetState defaults, so a header loaded later keeps these values
    // for any record it lacks.
    resetState();
  }

  /**
   * Load the header values from the provided file
   * @param fullFile The file
   * @return The number of lines in the header
   */
  public int load(File fullFile) {
    try {
      // Reaches this catch only if filterText or getCanonicalPath throws, because load(String)
      // handles its own errors.
      headerLineCount = load( IoUtils.filterText( fullFile.getCanonicalPath() ));
    }
    catch( Exception ex ) {
        String errorMsg = "SpatialHeaderFile Load Failed. Exception: "
                + ex.getMessage();
        System.out.println(errorMsg);
        resetState();
        headerLineCount =  NO_HEADER_DATA_LOADED;
    }
    return headerLineCount;
  }

  /**
   * Load the header values from the textual content of the named file
   * @param fullName The full path to the file that contains the header data 
   * @return The number of lines in the header
   */
  public int load(String fullName) {
    BufferedReader rdr = null;
    try {
        // Closing the reader in finally also closes this stream.
        InputStream inStrm = new FileInputStream( IoUtils.filterText( fullName ));
        rdr = new BufferedReader(new InputStreamReader(inStrm));
        headerLineCount = load(rdr);
    }
    catch( Exception ex ) {
        String errorMsg = "SpatialHeaderFile Load Failed. Exception: "
                + ex.toString();
        System.out.println(errorMsg);
        // Runtime failures from processHeaderLine, such as an unknown key or an unparsable number,
        // arrive here too. resetState then makes the returned count NO_HEADER_DATA_LOADED.
        resetState();
    }
    finally {
      try {
        if ((rdr != null)) rdr.close();
      }
      catch (IOException ex) {
        String errorMsg = "SpatialHeaderFile Failed to close file. Exception: "
                + ex.toString();
        System.out.println(errorMsg);
        // A failed close discards a load that otherwise succeeded, and the method returns
        // NO_HEADER_DATA_LOADED.
        resetState();
      }
    }
    return headerLineCount;
  }

  /**
   * Load the header values from the text of the provided reader.
   * @param rdr The Reader
   * @return The number of lines loaded from the reader
   */
  public int load(BufferedReader rdr) {
    // Fields are not reset here, so records absent from this reader keep their earlier values.
    // Blank lines are counted as header lines and change nothing.
    headerLineCount = 0;
    try {
      String lineText;
      // The first line that begins with a digit or '-' is consumed and not counted. The reader is
      // left just after it. Any other first character is handled as a header line.
      while ((lineText = rdr.readLine()) != null) {
        lineText = lineText.trim();
        
        // start of data
        if (!lineText.isEmpty() && (Character.isDigit(lineText.charAt(0)) || (lineText.charAt(0) == '-')))
          break;
        
        processHeaderLine(lineText);
        ++headerLineCount;
      }
    }
    catch( IOException ex ) {
        String errorMsg = "SpatialHeaderFile Load Failed "
                + ex.toString();
        System.out.println(errorMsg);
        // resetState sets the count to NO_HEADER_DATA_LOADED, and that value is returned.
        resetState();
    }
    return headerLineCount;
  }

  /**
   * Gets the number of lines in the header.
   * @return Header size in lines, or NO_HEADER_DATA_LOADED 
   */
  public int getHeaderLineCount() {
      return headerLineCount;
  }
  
  @Override
  public int getColCount() { return ncols; }

  @Override
  public int getRowCount() { return nrows; }

  @Override
  public float getCellSize() { return cellSize; }

  @Override
  public double getXll() { return xll; }

  @Override
  public double getYll() { return yll; }

  @Override
  public boolean isLlCenter() { return isLlCenter; }

  @Override
  public double getNoDataValue() { return noData; }

  public SpatialOriginCorner getOriginCorner() { return originCorner; }

  public void setOriginCorner(SpatialOriginCorner originCorner) {
    this.originCorner = originCorner;
  }

  public int getOutletX() { return xOutlet; }

  public int getOutletY() { return yOutlet; }

  /**
   * Resets all state
   */
  private void resetState() {
    nrows = 0;
    ncols = 0;
    cellSize = 0;
    xll = 0.;
    yll = 0.;
    isLlCenter = false;
    noData = -9999.;
    // With no origincorner record the origin is SOUTHWEST, and both outlets are -1.
    originCorner = SpatialOriginCorner.SOUTHWEST;
    xOutlet = -1;
    yOutlet =  -1;
    headerLineCount =  NO_HEADER_DATA_LOADED;
  }
  
  /**
   * Produces a text of the entire state of this object.
   * Note that only the actual "in data" is output, the line comments attached to the data
   * in an original ESRI ASCII Grid file are not retained.
   * @return The header text
   */
  public String getStateText( ) { return getStateText(false); }
  
  /**
   * Produces a text of the entire state of this object
   * Note that only the actual "in data" is output, the line comments attached to the data
   * in an original ESRI ASCII Grid file are not retained.
   * @param onlyEsriData true iff only field required by ESRI specs are written (i.e. no non-ESRI data)
   * @return The header text
   */
  public String getStateText(boolean onlyEsriData) {
    // The separator depends on the platform, so this text matches input only when that input used
    // the same separator.
    String lineSep = System.getProperty("line.separator");
    
    StringBuilder sb = new StringBuilder();
    sb.append("ncols " + ncols + lineSep);
    sb.append("nrows " + nrows + lineSep);
    // One flag labels both x and y. A file that mixes a center and a corner record is written back
    // with whichever kind was read last.
    sb.append((isLlCenter ? "xllcenter " : "xllcorner ") + xll + lineSep);
    sb.append((isLlCenter ? "yllcenter " : "yllcorner ") + yll + lineSep);
    sb.append("cellsize " + cellSize + lineSep);
    // Keys are written in lower case, and reading upper-cases them. The double prints with a
    // decimal part, for example -9999.0.
    sb.append("nodata_value " + noData + lineSep);
    if (!onlyEsriData) {
      // The enum's text is written here. Reloading passes it, upper-cased, to valueOf.
      sb.append("origincorner " + originCorner + lineSep);
      sb.append("outletx " + xOutlet + lineSep);
      sb.append("outlety " + yOutlet + lineSep);
    }
    
    return sb.toString();
  }
  
    /**
   * A convenience method, getting the full state text including the non-ESRI records
   */
  public static String getStateText( int nrows, int ncols, float cellSize,
                                     double xOrigin, double yOrigin, boolean isLlCenter,
                                     float noData, SpatialOriginCorner originCorner,
                                     int xOutlet, int yOutlet  ) {
          
    return getStateText( nrows,  ncols, cellSize, xOrigin,  yOrigin,  isLlCenter,
                noData, originCorner,xOutlet,yOutlet, false  ) ;
  }
  
  /**
   * A convenience method, getting only the ESRI records of the state text
   */
public static String getStateText( int nrows, int ncols, float cellSize,
                                     double xOrigin, double yOrigin, boolean isLlCenter,
                                     float noData  ) {
          
    // These corner and outlet values are never written, because onlyEsriData is true.
    return getStateText( nrows,  ncols, cellSize, xOrigin,  yOrigin,  isLlCenter,
                noData, SpatialOriginCorner.SOUTHWEST,0,0,true ) ;
  }

  /**
   * Return a text consisting of characters required for an ESRI ASCII Grid file header
   * using the values of the arguments for each record's value
   * @param nrows Row count
   * @param ncols Column count
   * @param cellSize Cell size
   * @param xOrigin X origin
   * @param yOrigin Y origin
   * @param isLlCenter Center/Corner flag for the given origin point
   * @param noData No-data value
   * @return The header text
   */
  public static String getStateText( int nrows, int ncols, float cellSize,
                                     double xOrigin, double yOrigin, boolean isLlCenter,
                                     float noData, SpatialOriginCorner originCorner,
                                     int xOutlet, int yOutlet, boolean onlyEsriData ) {
          
    // Every field that getStateText writes is overwritten below. Only headerLineCount keeps its
    // constructor value.
    SpatialFileHeader header = new SpatialFileHeader();
    header.nrows = nrows;
    header.ncols = ncols;
    header.cellSize = cellSize;
    header.xll = xOrigin;
    header.yll = yOrigin;
    header.isLlCenter = isLlCenter;
    // The float is widened to double, so -9999f prints as -9999.0.
    header.noData = noData;
    header.originCorner = originCorner;
    header.xOutlet = xOutlet;
    header.yOutlet = yOutlet;
    
    return header.getStateText(onlyEsriData);
  }
  
    /**
     * Process the given line, populating the appropriate field in this
     * object with the "Key Value" pair found as the first " word" followed by
     * the second " word" of the given line. Unknown keys or bad values throw
     * before any field is updated.
     * @param lineText the line to process
      */
  private void processHeaderLine(String lineText) {
    // The line arrives already trimmed, so token 0 is the key. Tokens after the second are
    // ignored.
    String[] lineTokens = lineText.split("\\s+");
    // A line with only one token, including an empty line, is skipped without error.
    if (lineTokens.length > 1) {  // otherwise there is no value to process so this is a bad header line...
      String keyText = lineTokens[0].trim().toUpperCase();
      String valText = lineTokens[1].trim();
      
      // Each field is assigned only after its value parses, so a bad value leaves that field
      // unchanged.
      RecordIdentifier curRecord =RecordIdentifier.valueOf(keyText);
      // For a repeated key, the last occurrence wins.
      if (curRecord  == RecordIdentifier.NCOLS) ncols = Integer.parseInt(valText);
      else if (curRecord  == RecordIdentifier.NROWS) nrows = Integer.parseInt(valText);
      // saving the center, corner state with the centers (the state change last value found overrides in case of inconsistency ...
      else if (curRecord  == RecordIdentifier.XLLCENTER) { xll= Double.parseDouble(valText); isLlCenter = true; }
      else if (curRecord  == RecordIdentifier.XLLCORNER) { xll= Double.parseDouble(valText); isLlCenter = false; }
      else if (curRecord  == RecordIdentifier.YLLCENTER) { yll= Double.parseDouble(valText); isLlCenter = true; }
      else if (curRecord  == RecordIdentifier.YLLCORNER) { yll= Double.parseDouble(valText); isLlCenter = false; }
      else if (curRecord  == RecordIdentifier.CELLSIZE) cellSize = Float.parseFloat(valText);
      else if (curRecord  == RecordIdentifier.NODATA_VALUE) noData = Float.parseFloat(valText);
      else if (curRecord  == RecordIdentifier.ORIGINCORNER) originCorner = SpatialOriginCorner.valueOf(valText.toUpperCase());
      else if (curRecord  == RecordIdentifier.OUTLETX) xOutlet = Integer.parseInt(valText);
      else if (curRecord  == RecordIdentifier.OUTLETY) yOutlet = Integer.parseInt(valText);
    }
  }
}
