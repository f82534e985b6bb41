package gov.zenleza.velmautils;

/**
 * A line loader that fills an array of spatial data, as IoUtils.loadSpatialArray uses it.
 */
public interface IArrayLineLoader extends ILineLoader {

	/**
	 * Reverses the row order of the loaded data, the last row becoming the first.
	 */
	void invertDataRows(int rowCount, int colCount);

	/**
	 * @return how many values the array holds.
	 */
	int getDataLength();
}
