package gov.zenleza.velmautils;

/**
 * Applies one text line of data, as IoUtils.loadData reads it.
 */
public interface ILineLoader {

	/**
	 * @param startIndex the data index that receives the line's first value.
	 * @param line the trimmed text line.
	 * @return how many values were stored, which the caller adds to the next start index.
	 */
	int applyData(int startIndex, String line);
}
