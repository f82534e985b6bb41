package gov.zenleza.velmautils;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Small text, parsing and array helpers shared by both packages.
 */
public class Utils {

	private Utils() {}

	/**
	 * Joins the items' texts with sep; an empty list gives "".
	 */
	public static String makeString(List<?> items, String sep) {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			if (sb.length() > 0)
				sb.append(sep);
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Joins the items' texts with ", ".
	 */
	public static String makeString(List<?> items) {
		return makeString(items, ", ");
	}

	public static boolean isNullOrEmpty(String text) {
		return (text == null) || text.isEmpty();
	}

	/**
	 * @return the parsed value, or defaultValue when text does not parse.
	 */
	public static double tryParse(String text, double defaultValue) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * @return the parsed value, or defaultValue when text does not parse.
	 */
	public static int tryParse(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/**
	 * Turns plain text into HTML for a dialog: markup characters are escaped and line breaks
	 * become &lt;br&gt;.
	 */
	public static String getHtmlString(String plainText) {
		String text = plainText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replaceAll("\r?\n", "<br>");
		return "<html>" + text + "</html>";
	}

	/**
	 * @return the current local time as yyyy-MM-dd HH:mm:ss.SSS.
	 */
	public static String getTimeStampText() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/**
	 * Reverses the row order of a row-major array in place.
	 */
	public static void invertSpatialArray(int[] data, int rowCount, int colCount) {
		invertRows(data, rowCount, colCount);
	}

	/**
	 * Reverses the row order of a row-major array in place.
	 */
	public static void invertSpatialArray(double[] data, int rowCount, int colCount) {
		invertRows(data, rowCount, colCount);
	}

	/**
	 * Reverses the row order of one layer in place.
	 */
	public static void invertSpatialArray(SimulationDataFlt data, int iLayer, int rowCount, int colCount) {
		invertRows(data.data[iLayer], rowCount, colCount);
	}

	/**
	 * Swaps row r with row rowCount-1-r of any primitive array, one row copy at a time.
	 */
	private static void invertRows(Object data, int rowCount, int colCount) {
		Object row = Array.newInstance(data.getClass().getComponentType(), colCount);
		for (int iTop = 0, iBottom = rowCount - 1; iTop < iBottom; iTop++, iBottom--) {
			System.arraycopy(data, iTop * colCount, row, 0, colCount);
			System.arraycopy(data, iBottom * colCount, data, iTop * colCount, colCount);
			System.arraycopy(row, 0, data, iBottom * colCount, colCount);
		}
	}
}
