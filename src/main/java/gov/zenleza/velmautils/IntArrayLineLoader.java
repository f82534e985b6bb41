/*
 * Parses whitespace-separated integers from text lines into a caller-supplied int array and tracks
 * the smallest and largest values stored. IoUtils.loadData feeds it one line at a time. Each
 * applyData call writes from startIndex onward and returns the count it stored, which the caller
 * adds to find the next start index.
 */
package gov.zenleza.velmautils;

public class IntArrayLineLoader implements IArrayLineLoader {
    private int[] data;
    private int minValue;
    private int maxValue;

    public IntArrayLineLoader(int[] data) {
        this.data = data;
        // Both extremes start at the opposite limit, so the first stored value sets both; before
        // any value is stored, getMinValue returns Integer.MAX_VALUE and getMaxValue returns
        // Integer.MIN_VALUE.
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
    }

    @Override
    public int applyData(int startIndex, String line) {
        if (startIndex < 0) throw new IndexOutOfBoundsException(getClass().getSimpleName() + ": startIndex=" + startIndex + " < 0");
        String[] tokens;
        int iData = startIndex;
        int iToken = 0;
        String tokenText = null;
        try {
            // Leading and trailing whitespace is dropped; a blank line holds no tokens.
            tokens = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
            for (String token : tokens) {
                tokenText = token;
                int value = Integer.parseInt(token);
                // Tokens past the end of the array are still parsed but are dropped, are left out
                // of the min and max, and are not counted in the return value.
                if (iData < data.length) {
                    data[iData] = value;
                    iData++;
                    if (value > maxValue) maxValue = value;
                    if (value < minValue) minValue = value;
                }
                iToken++;
            }
        } catch (Exception ex) {
            String failMsg = getClass().getSimpleName()
                    + ": Failed at element iData=" + iData + " line token[" + iToken + "]=\"" + tokenText + "\""
                    + " Inner Exception was: " + ex.toString();
            throw new RuntimeException(failMsg, ex);
        }

        return iData - startIndex;
    }

    @Override
    public void invertDataRows(int rowCount, int colCount) {
        Utils.invertSpatialArray(data, rowCount, colCount);
    }

    @Override
    public int getDataLength() {
        return data.length;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
