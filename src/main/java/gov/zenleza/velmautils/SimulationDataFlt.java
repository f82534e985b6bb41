package gov.zenleza.velmautils;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A SimulationData object for use in storing Simulation data that is spacially  and vertically
 * distributed across a defined grid scheme.
 */
public class SimulationDataFlt {

		/**
		 * The total number of elements in a single layer of the SpatialArray object.
		 */
		private final int numberOfElements;

		/**
		 * The total number of Layer in the SpatialArray object.
		 */
		private final int numberOfLayers;

		/***
		 * The id string of the data contained in this SpatialArray.
		 */
		private final String keyText;

		/**
		 * Contains the lowest observed value for each layer.
		 */
		private float[] minValue;

		/**
		 * Contains the highest observed value for each layer.
		 */
		private float[] maxValue;

		/**
		 * Contains the data for this SpatialArray object.
		 */
		protected float[][] data;

		/***
		 * The Java logger to use for log messages.
		 */
		protected Logger logger;

		/**
		 * Creates a new instance of the SpatialArray class with the properties:
		 * <code>numberOfElements, numberOfLayers, keyText</code>.
		 * @param numberOfElements The total number of elements in a single layer of this object.
		 * @param numberOfLayers The total number of layers of this object.
		 * @param keyText The String identifier of the data contained in this object.
		 */
		public SimulationDataFlt(int numberOfElements,
														 int numberOfLayers,
														 String keyText) {
				// call comprehensive constructor
				this(numberOfElements, numberOfLayers, keyText, null);
		}

		/**
		 * Creates a new instance of the SpatialArray class with the properties:
		 * <code>numberOfElements, numberOfLayers, keyText, logger</code>.
		 * @param numberOfElements The total number of elements in a single layer of this object.
		 * @param numberOfLayers The total number of layers of this object.
		 * @param keyText The String identifier of the data contained in this object.
		 * @param logger The Java logger to use for log messages.
		 */
		public SimulationDataFlt(int numberOfElements,
														 int numberOfLayers,
														 String keyText,
														 Logger logger) {
				// store the constructor arguments
				this.numberOfElements = numberOfElements;
				// A negative count makes the allocations below throw NegativeArraySizeException. A
				// count of zero is accepted and gives empty arrays.
				this.numberOfLayers = numberOfLayers;
				this.keyText = keyText;
				// create the minValue and maxValue arrays
				this.minValue = new float[numberOfLayers];
				// Both bound arrays start at 0 for every layer. Until recomputeMinValue and
				// recomputeMaxValue rescan the data, the bounds kept by setValue always include 0:
				// a layer holding only 5 and 7 reports min 0 and max 7.
				this.maxValue = new float[numberOfLayers];
				// and the data array
				this.data = new float[numberOfLayers][numberOfElements];

				// store the logger object
				this.logger = logger;
		}

		/**
		 * Copy constructor.
		 * The new object must be an exact copy of the src object, with all members and contents
		 * either copied by value or cloned with assignments, and with no references
		 * to data contained in the src object.
		 * @param src The source object to be used for copy construction.
		 */
		public SimulationDataFlt(SimulationDataFlt src) {
				// Checked before the try, so a null source reaches the caller as
				// NullPointerException rather than being wrapped as a copy failure.
				if (src == null)
					throw new NullPointerException("Copy-construct failed: Source object argument is null.");
				try {

					// copy the primitives
					this.numberOfElements = src.numberOfElements;
					this.numberOfLayers = src.numberOfLayers;
					// copy the strings and logger
					this.keyText = src.keyText;
					// The key text and logger are shared with the source by reference; only the
					// arrays are duplicated.
					this.logger = src.logger;
					// copy arrays of primitives
					this.minValue = new float[src.minValue.length];
					// The bounds are copied as stored, not rescanned, so the copy keeps whatever
					// bounds the source held.
					System.arraycopy(src.minValue, 0, this.minValue, 0, src.minValue.length);
					this.maxValue = new float[src.maxValue.length];
					System.arraycopy(src.maxValue, 0, this.maxValue, 0, src.maxValue.length);

					// copy the doubly-dimensioned data array
					this.data = new float[src.data.length][0];
					float[] aSrcDataLayer;
					float[] aDestDataLayer;
					// Each layer gets its own array sized from the source layer, so later writes
					// to either object never reach the other. The zero-length placeholder rows
					// allocated above are all replaced here.
					for (int iLayer = 0; iLayer < src.data.length; iLayer++) {
							aSrcDataLayer = src.data[iLayer];
							aDestDataLayer = new float[aSrcDataLayer.length];
							System.arraycopy(aSrcDataLayer, 0, aDestDataLayer, 0, aSrcDataLayer.length);
							this.data[iLayer] = aDestDataLayer;
					}

				} catch (Exception ex) {
					// if any exception occurs, then pass it on as a "copy failed" error
					String msg = "Copy-construct failed: \"" + ex.getMessage()
						+ "\"";
					// Only the caught exception's message survives. The cause passed on is that
					// exception's own cause, which can be null.
					throw new IllegalStateException(msg, ex.getCause());
				}
		}

		/**
		 * Loads the data array from the contents of an ASCII file in ARC Grid format.
		 * @param inputFile The File object that contains the ASCII data.
		 * @param iLayer The array index of the data layer being modified in this object.
		 */
		public void loadFromGridAscii(File inputFile, int iLayer) {

				// The layer index is not checked here; the loader rejects an index at or above the
				// layer count when it applies the first line. Any failure while reading or
				// applying the file, including a parse error, is rethrown as a RuntimeException
				// naming the file, with the original exception as its cause.
				try {
					// create an delegate object that is called for loading each row of ASCII data
					// into the grid
					SimulationDataFltLineLoader sdLoader = new SimulationDataFltLineLoader(this, iLayer);

					// send the ASCII input file to the function that loads the spatial data into the defined grid cells
					IoUtils.loadSpatialArray(inputFile, sdLoader);

				} catch (Exception ex) {
					String failMsg = String.format("FAIL: Cannot load spatial data from file=\"%1$s\"", inputFile.getName());
					throw new RuntimeException(failMsg, ex);
				}
		}

		/***
		 * Gets the id string of the data contained in this SpatialArray.
		 * @return The id string of the data contained in this SpatialArray.
		 */
		public String getKeyText() {
				return this.keyText;
		}

		/**
		 * Gets The total number of elements in a single layer of this object.
		 * @return The total number of elements in a single layer of this object.
		 */
		public int getElementCount() {
				return this.numberOfElements;
		}

		/**
		 * Gets the total number of layers in this object.
		 * @return The total number of layers in this object.
		 */
		public int getLayerCount() {
				return this.numberOfLayers;
		}

		/**
		 * Returns true if layer count is greater than 1, else returns false.
		 * @return True if layer count is greater than 1, else false.
		 */
		public boolean isLayered() {
				// Zero layers also gives false.
				return (this.numberOfLayers > 1) ? true : false;
		}

		/**
		 * Return sum of data values for the specified element over all SpatialArray layers.
		 * @param iElement The array index of an element in a layer of this data.
		 * @return float The sum of all the data values over all layers at the specified element
		 * index.
		 */
		public float getLayeredSumFlt(int iElement) {
				// initialize column sum to zero
				float columnSum = 0;
				// The total is kept in float, so rounding accumulates at float precision. With no
				// layers the result is 0.
				float layerValue;
				int iLayer;
				// iterate over the layers to get sum of all data values for the specified element.
				for (iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
						// get the value at the specified element for the current layer
						layerValue = this.data[iLayer][iElement];
						// update the column total with the new value
						columnSum += layerValue;
				}
				return columnSum;
		}

		/**
		 * Return sum of data values for the specified element over all SpatialArray layers.
		 * @param iElement The array index of an element in a layer of this data.
		 * @return double The sum of all the data values over all layers at the specified element
		 * index.
		 */
		public double getLayeredSumDbl(int iElement) {
				// Widening happens after the float sum, so the result carries no more precision
				// than getLayeredSumFlt.
				return (double) getLayeredSumFlt(iElement);
		}

		/**
		 * Gets the SpatialArray data value for the specified array indices <code>[iElement][iLayer]</code>.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @return the SpatialArray data value for the specified array indices <code>[iElement][iLayer]</code>.
		 */
		public float getValueFlt(int iElement, int iLayer) {
				// Arguments are element first, but storage is indexed layer first.
				return this.data[iLayer][iElement];
		}

		/**
		 * Gets the SpatialArray data value for the specified array indices <code>[iElement][iLayer]</code>.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @return the SpatialArray data value for the specified array indices <code>[iElement][iLayer]</code>.
		 */
		public double getValueDbl(int iElement, int iLayer) {
				return (double)  getValueFlt(iElement,iLayer);
		}

		/**
		 * Gets the lowest SpatialArray data value for the specified layer.
		 * @param iLayer The array index of the target data layer.
		 * @return The lowest SpatialArray data value for the specified layer.
		 */
		public float getMinValueFlt(int iLayer) {
				// Returns the stored bound without rescanning. It reflects setValue calls and the
				// last recompute, but not writes made through setAllElements, setAllValues or
				// forceNegativeToZero.
				return this.minValue[iLayer];
		}

		/**
		 * Gets the lowest SpatialArray data value for the specified layer.
		 * @param iLayer The array index of the target data layer.
		 * @return The lowest SpatialArray data value for the specified layer.
		 */
		public double getMinValueDbl(int iLayer) {
				return (double) this.minValue[iLayer];
		}
		
		/**
		 * Gets the highest SpatialArray data value for the specified layer.
		 * @param iLayer The array index of the target data layer.
		 * @return The highest SpatialArray data value for the specified layer.
		 */
		public float getMaxValueFlt(int iLayer) {
				// Same rule as the minimum: bulk fills and forceNegativeToZero do not update this
				// bound.
				return this.maxValue[iLayer];
		}
		
		/**
		 * Gets the highest SpatialArray data value for the specified layer.
		 * @param iLayer The array index of the target data layer.
		 * @return The highest SpatialArray data value for the specified layer.
		 */
		public double getMaxValueDbl(int iLayer) {
				return (double) this.maxValue[iLayer];
		}

		/**
		 * Scan all data values of each layer and find the lowest value per layer.
		 */
		public void recomputeMinValue() {
				int iLayer;
				int iElement;
				// A layer with no elements keeps Float.MAX_VALUE as its minimum. NaN elements
				// never pass the comparison, so they are skipped.
				for (iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
						// initialize min value for the layer to max value of type "float"
						this.minValue[iLayer] = Float.MAX_VALUE;
						for (iElement = 0; iElement < this.data[iLayer].length; iElement++) {
								if (this.data[iLayer][iElement] < this.minValue[iLayer])
										this.minValue[iLayer] = this.data[iLayer][iElement];
						}
				}
		}

		/**
		 * Scan all data values of each layer and find the highest value per layer.
		 */
		public void recomputeMaxValue() {
				int iLayer;
				int iElement;
				// -Float.MAX_VALUE is the most negative finite float. Float.MIN_VALUE is the
				// smallest positive float and would be reported as the maximum of an all-negative
				// layer. A layer with no elements keeps -Float.MAX_VALUE.
				for (iLayer = 0; iLayer < this.numberOfLayers; iLayer++) {
						// initialize max value for the layer to the least value of type "float"
						this.maxValue[iLayer] = -Float.MAX_VALUE;
						for (iElement = 0; iElement < this.data[iLayer].length; iElement++) {
								if (this.data[iLayer][iElement] > this.maxValue[iLayer])
										this.maxValue[iLayer] = this.data[iLayer][iElement];
						}
				}
		}

		/**
		 * Sets all values for the specified layer of the SpatialArray to a single non-NaN value.
		 * @param iLayer the array index of the target data layer.
		 * @param newValue the new data value to be inserted in all elements of the
		 * target data layer.
		 */
		public void setAllElements(int iLayer, float newValue) {
				// Arrays.fill writes directly, so minValue and maxValue are left unchanged; call
				// the recompute methods afterwards before reading the bounds. NaN is not rejected
				// here.
				Arrays.fill(this.data[iLayer], newValue);
		}

		/**
		 * Sets all values for the specified layer of the SpatialArray to a single non-NaN value.
		 * @param iLayer the array index of the target data layer.
		 * @param newValue the new data value to be inserted in all elements of the
		 * target data layer.
		 */
		public void setAllElements(int iLayer, double newValue) {
				// Narrowing to float rounds the value, and magnitudes beyond the float range
				// become infinity.
				setAllElements(iLayer, (float) newValue);
		}

		/**
		 * Sets all layers for a single element to a non-NaN value.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param newValue the new value to be inserted in all layered for a single element.
		 */
		public void setAllLayers(int iElement, float newValue) {
				for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++ ) {
						// Routed through setValue, so unlike setAllElements each layer's bounds
						// are widened to include newValue.
						setValue(iElement, iLayer, newValue);
				}
		}

		/**
		 * Sets all layers for a single element to a non-NaN value.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param newValue the new value to be inserted in all layered for a single element.
		 */
		public void setAllLayers(int iElement, double newValue) {
				setAllLayers(iElement, (float) newValue);
		}

		/**
		 * Sets the value of a single element in a specified layer and updates the layer's
		 * lowest and highest values.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @param newValue the new data value to be inserted in the element.
		 */
		public void setValue(int iElement, int iLayer, float newValue) {
				// Bounds only ever widen. Overwriting the element that held the minimum or maximum
				// leaves the old bound in place. NaN fails both comparisons and changes neither
				// bound.
				if (newValue < this.minValue[iLayer]) {
						this.minValue[iLayer] = newValue;
				}
				if (newValue > this.maxValue[iLayer]) {
						this.maxValue[iLayer] = newValue;
				}
				this.data[iLayer][iElement] = newValue;
		}

		/**
		 * Sets the value of a single element in a specified layer and updates the layer's
		 * lowest and highest values.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @param newValue the new data value to be inserted in the element.
		 */
		public void setValue(int iElement, int iLayer, double newValue) {
				setValue(iElement, iLayer, (float) newValue);
		}

		/**
		 * Sets all values for all layers of the SpatialArray to a single non-NaN value.
		 * @param newValue the new data value to be inserted into all elements of all layers.
		 */
		public void setAllValues(float newValue) {
				for (int iLayer = 0; iLayer < this.numberOfLayers; iLayer++ ) {
						// Each layer is filled through setAllElements, so the bounds are not
						// updated.
						setAllElements(iLayer, newValue);
				}
		}

		/**
		 * Sets all values for all layers of the SpatialArray to a single non-NaN value.
		 * @param newValue the new data value to be inserted into all elements of all layers.
		 */
		public void setAllValues(double newValue) {
				setAllValues((float) newValue);
		}

		/***
		 * Adds or subtracts the specified value to the value of an existing element.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @param addend The new value to be added or subtracted from the value of an existing element.
		 */
		public void addToValue(int iElement, int iLayer, float addend) {
				float elementValue = getValueFlt(iElement, iLayer);
				elementValue += addend;
				setValue(iElement, iLayer, elementValue);
		}

		/***
		 * Adds or subtracts the specified value to the value of an existing element.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @param addend The new value to be added or subtracted from the value of an existing element.
		 */
		public void addToValue(int iElement, int iLayer, double addend) {
				// The sum is formed in double and narrowed to float once, inside setValue.
				double elementValue = getValueDbl(iElement, iLayer);
				elementValue += addend;
				setValue(iElement, iLayer, elementValue);
		}

		/***
		 * Divides an existing element by the specified divisor.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @param divisor The value by which the element value is divided.
		 */
		public void divideValueBy(int iElement, int iLayer, float divisor) {
				float elementValue = getValueFlt(iElement, iLayer);
				// Float division does not throw. Dividing by 0 gives an infinity, or NaN when the
				// element is also 0, and a NaN result leaves the bounds unchanged.
				elementValue /= divisor;
				setValue(iElement, iLayer, elementValue);
		}

		/***
		 * Divides an existing element by the specified divisor.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 * @param divisor The value by which the element value is divided.
		 */
		public void divideValueBy(int iElement, int iLayer, double divisor) {
				double elementValue = getValueDbl(iElement, iLayer);
				elementValue /= divisor;
				setValue(iElement, iLayer, elementValue);
		}

		/**
		 * If the existing value of a specified element is negative, then replace the existing
		 * value with zero.
		 * @param iElement the array index of an element in a layer of this data.
		 * @param iLayer the array index of the target data layer.
		 */
		public void forceNegativeToZero(int iElement, int iLayer) {
				float curValue = this.data[iLayer][iElement];
				// -0.0f and NaN fail this test and are written back unchanged.
				if (curValue < 0) {
						// A null key is written as the text "null".
						String msg = this.keyText
							+ " at iElement=" + iElement
							+ " iLayer=" + iLayer
							+ " negative value:" + curValue
							+ " forced to zero.";
						log(Level.WARNING, msg);
					curValue = 0;
				}
				// The write bypasses setValue, so a minimum recorded from the old negative value
				// stays in minValue.
				this.data[iLayer][iElement] = curValue;
		}

		/***
		 * Gets the Java logger for generating log messages.
		 * @return The Java logger for generating log messages.
		 */
		public Logger getLogger() {
				return this.logger;
		}

		/***
		 * Sets the Java logger for generating log messages.
		 * @param logger The Java logger for generating log messages.
		 */
		public void setLogger(Logger logger) {
				this.logger = logger;
		}

		/**
		 * Write a log message for this object.
		 * @param logLevel The level of the log message.
		 * @param logMessage The text of the log message.
		 */
		protected void log(Level logLevel, String logMessage) {

				// Without a logger, messages are dropped silently. The three-argument constructor
				// leaves the logger null.
				if (this.logger != null) {
						this.logger.log(logLevel, logMessage);
				}
		}
}
