/*
 * Checks SpatialFileHeader through its reader-based load and its getters: the default values after
 * construction, case-insensitive parsing of a full header followed by a data row, and a load,
 * write and reload round trip whose state text must match exactly.
 */
package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertThat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.junit.Test;

public class SpatialFileHeaderTest {

    /**
     * Lines are joined with the platform separator so the expected text matches what getStateText
     * writes.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");

  /**
   * Test of SpatialFileHeader constructor(s) and getters, of class SpatialFileHeader.
   */
  @Test
  public void testSpatialFileHeader( ) {
    SpatialFileHeader hdrInfo = new SpatialFileHeader();

    assertThat(hdrInfo, notNullValue());
    assertThat(hdrInfo.getColCount(), is(0));
    assertThat(hdrInfo.getRowCount(), is(0));
    assertThat(hdrInfo.getXll(), is(0.0d));
    assertThat(hdrInfo.getYll(), is(0.0d));
    assertThat(hdrInfo.getCellSize(), is(0.0f));
    assertThat(hdrInfo.isLlCenter(), is(false));
    // -9999 is the default no-data value set when the constructor resets the state.
    assertThat(hdrInfo.getNoDataValue(), is(-9999.0d));
    assertThat(hdrInfo.getOriginCorner(), is(SpatialOriginCorner.SOUTHWEST));
    assertThat(hdrInfo.getOutletX(), is(-1));
    assertThat(hdrInfo.getOutletY(), is(-1));
  }

  /**
   * Test of load method, of class SpatialFileHeader.
   */
  @Test
  public void testLoadInputStream( ) {
    HashMap<String, String> expected = new HashMap<>();
    
    // Keys are written in HashMap order, which is not fixed, so only the count and the parsed
    // values are asserted, never line positions.
    expected.put("NoData_VALUE","-9876"); // mixed case keys check case-insensitive parsing
    expected.put("ncols","56");
    expected.put("nRoWs","52");
    expected.put("outletx","14");
    expected.put("xllcenter","1234.56");
    expected.put("YLLCENTER","7890.32");
    expected.put("ORIGINCORNER","northwest");
    expected.put("OUTLeTY","18");
    expected.put("cellSize","125.0");
    
    StringBuilder sb = new StringBuilder();
    int expectedLineCount = 0 ;
    for (String key : expected.keySet()) {
        sb.append(key + " " + expected.get(key) + LINE_SEP);
        ++expectedLineCount;
    }
    
    // Builds one data row: i = 0 gives -0.1, so the row begins with '-', which load treats as the
    // start of data and does not count.
    for (int i = 0; i < 10; ++i) {
      float fVal = i + .1f;
      if (i%2 ==0) fVal = -fVal;
      sb.append(fVal + " ");
    }
    
    InputStream inStrm = new ByteArrayInputStream(sb.toString().getBytes());
    BufferedReader rdr = new BufferedReader(new InputStreamReader(inStrm));
    SpatialFileHeader hdrInfo = new SpatialFileHeader();
    int headerLineCount = hdrInfo.load(rdr);
    
    // Nine header lines are expected; the data row is not included.
    assertThat(headerLineCount, is(expectedLineCount));
    assertThat(hdrInfo.getHeaderLineCount(), is(expectedLineCount));
    assertThat(hdrInfo.getColCount(), is(56));
    assertThat(hdrInfo.getRowCount(), is(52));
    assertThat(hdrInfo.getXll(), is(1234.56d));
    assertThat(hdrInfo.getYll(), is(7890.32d));
    assertThat(hdrInfo.getCellSize(), is(125.0f));
    // Both lower-left records use the center form, so the flag ends true.
    assertThat(hdrInfo.isLlCenter(), is(true));
    assertThat(hdrInfo.getNoDataValue(), is(-9876.0d));
    assertThat(hdrInfo.getOriginCorner(), is(SpatialOriginCorner.NORTHWEST));
    assertThat(hdrInfo.getOutletX(), is(14));
    assertThat(hdrInfo.getOutletY(), is(18));
  }
  
  /**
   * Test of getStateText: loading and saving
   */
  @Test
  public void testGetStateText() {

    // Values are written in the exact form getStateText produces, such as 2.0 for a double and
    // NORTHWEST for the enum, so the first comparison can require equal text.
    StringBuilder sbOriginal = new StringBuilder();
    
    //header lines with all fields 
    sbOriginal.append("ncols 0" + LINE_SEP);
    sbOriginal.append("nrows 1" + LINE_SEP);
    sbOriginal.append("xllcorner 2.0" + LINE_SEP);
    sbOriginal.append("yllcorner 3.0" + LINE_SEP);
    sbOriginal.append("cellsize 4.0" + LINE_SEP);
    sbOriginal.append("nodata_value 5.0" + LINE_SEP);
    sbOriginal.append("origincorner NORTHWEST" + LINE_SEP);
    sbOriginal.append("outletx 6" + LINE_SEP);
    sbOriginal.append("outlety 7" + LINE_SEP);
 
   // One line per record, nine in all, with no data row after them.
   int expectedLineCount = 9;

    // populate hdr one and save its state
    InputStream inStrm = new ByteArrayInputStream(sbOriginal.toString().getBytes());
    BufferedReader rdr = new BufferedReader(new InputStreamReader(inStrm));
    SpatialFileHeader hdrOne = new SpatialFileHeader();
    int hdrOneLineCount = hdrOne.load(rdr);
    assertThat(hdrOneLineCount, is(expectedLineCount));
    
    // read again to compare the state representations of the two headers
    assertThat(hdrOne.getStateText(false), is(sbOriginal.toString()));
    // Loading the generated text again must give the same line count and text, showing that the
    // writer's output is readable by load.
    inStrm = new ByteArrayInputStream(hdrOne.getStateText(false).getBytes());
    rdr = new BufferedReader(new InputStreamReader(inStrm));
    SpatialFileHeader hdrTwo = new SpatialFileHeader();
    int hdrTwoLineCount = hdrTwo.load(rdr);
    assertThat(hdrTwoLineCount, is(expectedLineCount));
    
    assertThat(hdrTwo.getStateText(false), is(hdrOne.getStateText(false)));
  }
}
