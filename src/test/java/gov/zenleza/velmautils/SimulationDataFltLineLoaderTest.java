package gov.zenleza.velmautils;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.junit.Assert.assertThat;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test suite for the <code>SimulationDataFltLineLoader</code> class.
 */
public class SimulationDataFltLineLoaderTest {

		/** valid data text input. */
		public static final String validDataText = "0.0 1.1 2.2 3.3 4.4 5.5 6.6 7.7 8.8 9.9";
		/** expected valid result after loading data. */
		public static final float[] expectValidData = new float[] { 0.0f, 1.1f, 2.2f, 3.3f, 4.4f, 5.5f, 6.6f, 7.7f, 8.8f, 9.9f };

		/** Data input with a badly formatted value (8,8). */
		public static final String badDataText = "0.0 1.1 2.2 3.3 4.4 5.5 6.6 7.7 8,8 9.9";
		/** The 0-based index of the position of the intentionally badly formatted value. */
		public static final int badDataIndex = 8;
		/** expected bad data result after loading data. */
		public static final float[] expectBadData = new float[] { 0.0f, 1.1f, 2.2f, 3.3f, 4.4f, 5.5f, 6.6f, 7.7f, 0.0f, 0.0f };

		/***
		 * Unit test setup for the test class.
		 * @throws Exception
		 */
		@BeforeClass
		public static void setUpBeforeClass() throws Exception { }

		/***
		 * Unit test tear-down for the test class.
		 * @throws Exception
		 */
		@AfterClass
		public static void tearDownAfterClass() throws Exception { }

		/***
		 * Unit test setup for each @Test function.
		 * @throws Exception
		 */
		@Before
		public void setUp() throws Exception { }

		/***
		 * Unit test tear-down for each @Test function.
		 * @throws Exception
		 */
		@After
		public void tearDown() throws Exception { }

		/***
		 * Test that a new SimulationDataFltLineLoader object can be constructed with valid arguments
		 * without throwing exceptions.
		 */
		@Test
		public void testSimulationDataFltLineLoader() {

				// Assertion failures throw AssertionError, which catch (Exception) does not
				// intercept, so they fail the test directly.
				boolean exceptionThrown = false;
				try {

					// instantiate a SpatialArray dataload object
					SimulationDataFlt data = new SimulationDataFlt(
						expectValidData.length, // element count
						1, // layer count
						"VALID_DATA" // key text
						);

					// instantiate a loader object, passing the SpatialArray with key="VALID_DATA" ...
					// ... and the layer index of 0
					SimulationDataFltLineLoader lineLoader = new SimulationDataFltLineLoader(data, 0);

					// confirm the expected line length
					assertThat("Check Data Length", lineLoader.getDataLength(), equalTo(data.getElementCount()));

				} catch (Exception ex) {
					exceptionThrown = true;
				}

				// throwing an error will cause the unit test to fail.
				assertThat("Expect no exception", exceptionThrown, equalTo(false));
		}

		/***
		 * Test that the verify that the applyData() method reads a line of text containing valid data,
		 * and applies the correct values to a layer of an SimulationDataFlt object without throwing
		 * an error or exception.
		 */
		@Test
		public void testApplyData() {

				// create a multi-layer data object and load the valid test data into one layer
				int totalLayers = 4;
				int startIndex = 0;
				// attempt loading into each layer to test that all possible index
				// values for layers in the data object will succeed
				for (int iValidLayer = 0; iValidLayer < totalLayers; iValidLayer++) {

						boolean exceptionThrown = false;
						// Each pass builds a fresh data object, so the other layers hold their
						// default 0 and the count restarts at 0.
						int totalElementCount = 0;
						// The layer count passed below must equal totalLayers for the checking
						// loop to cover every layer.
						try {

							// create a spatial array that has same number of elements as the expected line length
							SimulationDataFlt data = new SimulationDataFlt(
								expectValidData.length, //element count
								4, //layer count
								"VALID_DATA" // key text
								);

							// create a LineLoader object for loading the layer at index "iValidLayer"
							SimulationDataFltLineLoader lineLoader = new SimulationDataFltLineLoader(data, iValidLayer);

							// confirm the expected line length
							assertThat("Check Data Length", lineLoader.getDataLength(), equalTo(data.getElementCount()));

							// load the valid input line into ...
							// ... the layer "iValidLayer" of the array data
							int nRead = lineLoader.applyData(startIndex + totalElementCount, validDataText);
							totalElementCount += nRead;

							// confirm that all of the valid data was loaded into the Spatial Array
							assertThat("Check elements read", totalElementCount, equalTo(expectValidData.length));

							// for each possible index in the layer of data object ...
							for (int iLayer = 0; iLayer < totalLayers; iLayer++) {
									for (int iElement = 0; iElement < expectValidData.length; iElement++) {
											// Layers that were not loaded must still hold the 0
											// from array creation.
											float expectValue = (iLayer == iValidLayer) ? expectValidData[iElement] : 0f;
											float actualValue = data.getValueFlt(iElement, iLayer);
											String msg = "Check " + ((iLayer == iValidLayer) ? "Valid" : "Invalid")
												+ " iLayer=" + iLayer
												+ " iElement=" + iElement;
											assertThat(msg, actualValue, equalTo(expectValue));
									}
							}

						} catch (Exception ex) {
							exceptionThrown = true;
						}

						// throwing an error or exception will cause the unit test to fail.
						assertThat("Expect no exception", exceptionThrown, equalTo(false));
				}
		}

		/***
		 * Test that an exception is generated when the applyData() method loads a line of text
		 * containing one or more numerically invalid values.
		 */
		@Test
		public void testApplyDataException() {

				// create a single layer of data with the invalid test data
				int totalLayers = 1;
				int iValidLayer = 0;
				int startIndex = 0;
					
				boolean exceptionThrown = false;
				int totalElementCount = 0;
				// Declared outside the try so its contents can be checked after the expected
				// exception.
				SimulationDataFlt data = null;
					
				// Float.parseFloat rejects the comma in "8,8", so applyData throws before its
				// return value is added to totalElementCount.
				try {

					// create a spatial array to receive the invalid test data
					data = new SimulationDataFlt(
						expectBadData.length, //element count
						1, //layer count
						"INVALID_DATA" // key text
						);

					// create a LineLoader object for the invalid data
					SimulationDataFltLineLoader lineLoader = new SimulationDataFltLineLoader(data, 0);
						
					// confirm the expected line length
					assertThat("Check Data Length", lineLoader.getDataLength(), equalTo(data.getElementCount()));
		
					// attempt to load the data; the exception is thrown at the invalid value
					// ...before the total element count is updated
					totalElementCount += lineLoader.applyData(startIndex + totalElementCount, badDataText);
		
				} catch (RuntimeException ex) {

					// The loader wraps the parse failure in a RuntimeException whose message
					// starts with its class name, which is what the check below looks for.
					exceptionThrown = true;
					System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
					// confirm that the exception text contains words that can be used to locate data that ...
					// ... caused the error
					assertThat("Exception text contains correct name"
						, ex.toString().contains("SimulationDataFltLineLoader")
						, equalTo(true));

				} catch (Exception ex) {
					// Any other exception leaves exceptionThrown false, so the assertion below
					// fails the test.
					System.out.println("FAIL! Unexpected Exception: "
						+ ex.toString());
				}

				// throwing an exception is expected when invalid data is somewhere in the input
				assertThat("Expect exception", exceptionThrown, equalTo(true));
				// total element must not be incremented if the input value is invalid
				assertThat("Total Element not incremented", totalElementCount, equalTo(0));					
								
				// confirm that the data elements before the invalid entry match the valid data.
				float expectValue;
				float actualValue;
				// expectValidData and expectBadData both have 10 entries, so either one bounds the
				// loop.
				for (int iElement = 0; iElement < expectValidData.length; iElement++) {
						// Elements 0 to 7 hold the parsed values. Element 8 failed to parse and
						// element 9 was never reached, so both stay 0, matching expectBadData.
						expectValue = (iElement < badDataIndex) ? expectValidData[iElement] : 0f;
						actualValue = data.getValueFlt(iElement, 0);
						// check that the expect value is correctly assigned to the element
						String msg = "Check iElement=" + iElement;
						assertThat(msg, actualValue, equalTo(expectValue));
				}		
		}

		/***
		 * Test that an exception is generated when the applyData() is called with an invalid 
		 * iLayer value.
		 */
		@Test
		public void testApplyDataBadLayer() {

				// With one layer the only valid index is 0. Index 1 trips the layer-count check in
				// applyData, whose message names the loader class.
				boolean exceptionThrown = false;
				try {
					SimulationDataFlt data = new SimulationDataFlt(
						expectValidData.length, //element count
						1, //layer count
						"INVALID_CTOR" // key text
						);

					// create a LineLoader object for the valid data
					SimulationDataFltLineLoader lineLoader = new SimulationDataFltLineLoader(data, 1);

					// attempt to assign data to invalid layer
					lineLoader.applyData(0, validDataText);

				} catch (Exception ex) {

					exceptionThrown = true;
					System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
					// confirm that the exception text contains words that can be used to locate data that ...
					// ... caused the error
					assertThat("Exception text contains correct name"
						, ex.toString().contains("SimulationDataFltLineLoader")
						, equalTo(true));
				}

				assertThat("Expect exception", exceptionThrown, equalTo(true));
		}

		/***
		 * Test that an exception is generated when the applyData() is called with an invalid 
		 * startIndex value.
		 */
		@Test
		public void testApplyDataBadStartIndex() {

				// A start index of -1 is rejected before any token is parsed, so no element is
				// written.
				boolean exceptionThrown = false;
				try {
					SimulationDataFlt data = new SimulationDataFlt(
						expectValidData.length, //element count
						1, //layer count
						"VALID_CTOR" // key text
						);

					// create a LineLoader object for the valid data
					SimulationDataFltLineLoader lineLoader = new SimulationDataFltLineLoader(data, 0);

					// attempt to assign data at an invalid start index
					lineLoader.applyData(-1, validDataText);

				} catch (Exception ex) {

					exceptionThrown = true;
					System.out.println("SUCCESS! Expected this Exception: " + ex.toString());
					// confirm that the exception text contains words that can be used to locate data that ...
					// ... caused the error
					assertThat("Exception text contains correct name"
						, ex.toString().contains("SimulationDataFltLineLoader")
						, equalTo(true));
				}

				assertThat("Expect exception", exceptionThrown, equalTo(true));
		}		
}
