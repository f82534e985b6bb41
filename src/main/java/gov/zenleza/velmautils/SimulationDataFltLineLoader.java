package gov.zenleza.velmautils;

/**
 * A delegate class that provides a line-by-line loading capability for a loading input data from an
 * ASCII text file.
 *
 */
public class SimulationDataFltLineLoader implements IArrayLineLoader {

		/** The SpatialArray object to be loaded from the text asciiFile. */
		private SimulationDataFlt data;

		/** The array index of the layer or the SpatialArray to be loaded. */
		private int iLayer;

		/***
		 * Creates a new instance of the SimulationDataFltLineLoader class with the specified attributes:
		 * <code>SimulationDataFltLineLoader(SimulationDataFlt data, int iLayer)</code>.
		 * @param data The SpatialArray object to be loaded from the text input file.
		 * @param iLayer The array index of the layer or the SpatialArray to be loaded.
		 */
		public SimulationDataFltLineLoader(SimulationDataFlt  data, int iLayer) {
				// fill the members with passed arguments
				this.data = data;
				// The layer index is not validated here; applyData rejects one at or above the
				// layer count.
				this.iLayer = iLayer;
		}

		/**
		 * Converts a text line from the input file to floating point
		 * values and inserts (applies) the values in the specified layer of the associated array data
		 * object starting at the specified elementIndex.
		 * @param startIndex the array index of the element to receive the first value.
		 * @param line the text to be converted to values and applied to the array data.
		 * @return the total number of values applied to the array data.
		 */
		@Override
		public int applyData(int startIndex, String line) {
				// if start index is less than zero, then throw an index error.
				if (startIndex < 0) {
						// Both argument checks sit outside the try below, so they reach the caller
						// as IndexOutOfBoundsException rather than being wrapped.
						throw new IndexOutOfBoundsException(
							this.getClass().getSimpleName() + ": "
							+ "startIndex=" + startIndex
							+ " < 0");
				}			
				// if the layer index is not within the layer count of the data object
				if (this.iLayer >= this.data.getLayerCount()) {
						throw new IndexOutOfBoundsException(
							this.getClass().getSimpleName() + ": "
							+ "invalid configuration! iLayer=" + this.iLayer
							+ " >= layerCount=" + this.data.getLayerCount());
				}
			
				// set the dataIndex to start at the start index of the row
				int iData = startIndex;

				// create internal variable for working with input line
				int iToken = 0;
				String tokenText = null;
				try {
					// split the input line into tokens separated by whitespace
					String[] tokens = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");

					// for each token in the iteration, get the primitive value and insert into
					// the 1-D array dimension
					float fVal;
					// Leading and trailing whitespace is dropped, so an empty line stores nothing.
					for (String token : tokens) {

						tokenText = token;
						// Parsing comes before the bounds check, so tokens beyond the grid must
						// still be numeric. Values stored before a failing token remain in the
						// layer.
						fVal = Float.parseFloat(token);
						// values beyond the number of elements in the grid are ignored
						if (iData < this.data.getElementCount()) {
								// Tokens past the element count are dropped and not counted. With
								// 10 elements, startIndex 8 and a 5-token line, only 2 values are
								// stored and 2 is returned.
								this.data.setValue(iData, this.iLayer, fVal);
								iData++;
						}
						// increment the token position on the line
						iToken++;
					}
				} catch (Exception ex) {
					// if any error occurs, then pass it on as an overall failure to apply numeric data
					String failMsg = getClass().getSimpleName()
						+ ": Failed at element iData=" + iData
						+ " line token[" + iToken + "]=\""
						+ tokenText
						+ "\" Inner Exception was: " + ex.toString();
					throw new RuntimeException(failMsg, ex);
				}
				
				// return the total number of elements loaded into the data object
				return (iData - startIndex);
		}

		/***
		 * Invert the vertical order of the values in the data array so that the last row becomes
		 * the first row, the second-to-last row becomes the second row, etc...
		 * @param rowCount The total number of rows to be inverted.
		 * @param colCount The total number of columns in each row to be inverted.
		 */
		@Override
		public void invertDataRows(int rowCount, int colCount) {
				Utils.invertSpatialArray(this.data, this.iLayer, rowCount, colCount);
		}

		/***
		 * The total number of primitive values contained by the data array object.
		 * @return The total number of primitive values contained by the data array object.
		 */
		@Override
		public int getDataLength() {
				// This is the length of one layer, not layers times elements.
				return this.data.getElementCount();
		}
}
