/*
 * Static file helpers: name and extension parsing, path building that turns %20 back into spaces,
 * properties and key-value loading, writing and merging text files, recursive deletion, and
 * reading and writing grid files. Grid loading reads a header through SpatialFileHeader and checks
 * its row and column counts against the loader's array length. It then passes each later line
 * through loadData, which keeps a running write index across lines. When the origin is in a
 * northern corner, the rows are flipped afterwards. The writeAsciiGrid overloads write a
 * SpatialFileHeader header followed by nrow lines of ncol values.
 */
package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reusable methods related to input/output functionality
 */
public class IoUtils {

    /**
     * Strips only the last extension from the name part of the path, so "dir/a.b.txt" gives "a.b".
     * A dot at index 0 does not count as an extension, so ".profile" stays whole, and null gives
     * an empty string.
     */
    public static String getFileNameWithoutExtension(String fullName) {
        String fileName = "";
        if (fullName != null) {
            fileName = new File(fullName).getName();
            int extIndex = fileName.lastIndexOf('.');
            if (extIndex >= 1) {
                fileName = fileName.substring(0, extIndex);
            }
        }
        return fileName;
    }

    /**
     * Returns the last extension with its dot, so "dir/a.b.txt" gives ".txt". A name with no dot,
     * a name whose only dot is its first character, and null all give an empty string.
     */
    public static String getFileExtension(String fullName) {
        String extName = "";
        if (fullName != null) {
            String fileName = new File(fullName).getName();
            int extIndex = fileName.lastIndexOf('.');
            if (extIndex > 0) {
                extName = fileName.substring(extIndex);
            }
        }
        return extName;
    }

    /**
     * The match is case-sensitive, so "grid.csv" gives a comma pattern while "grid.CSV" or
     * "grid.txt" gives the whitespace-run pattern.
     */
    public static String getFieldDelimiterPattern(String fileName) {
        return getFileExtension(fileName).equals(".csv") ? "," : "\\s+";
    }

    //Returns a file in locationDir, based on baseName, whose name does not exist yet
    public static File getUniqueFileFullName(File locationDir, String baseName, String suffix) throws Exception {
        int index;
        String name;
        String dotSuffix;

        index = 0;
        name = IoUtils.getFileNameWithoutExtension(baseName);
        dotSuffix = suffix;
        // A suffix given without its dot gets one, so "csv" becomes ".csv"; an empty suffix
        // produces names with no extension.
        if (!dotSuffix.isEmpty() && !dotSuffix.startsWith(".")) dotSuffix = "." + dotSuffix;
        // The base name loses its own extension first, so baseName "run.log" with suffix "csv"
        // tries "run.csv", then "run_0.csv", "run_1.csv" and so on, until a name does not exist.
        File fileFullName = new File(locationDir, name + dotSuffix);
        do {
            if (!fileFullName.exists()) return fileFullName;
            fileFullName = new File(locationDir, name + "_" + index + dotSuffix);
        } while (++index <= 9999999);
        throw new Exception("Cannot generate unique IO name.");
    }

    public static File getFileFullName(String fullPath, String fileName) {
        File fileFullName;

        fileFullName = new File(IoUtils.filterText(fullPath), IoUtils.filterText(fileName));
        return fileFullName;
    }

    public static File getFileFullName(Object rootClass, String subPath, String fileName) {
        String root;
        File fullPathName;
        File fileFullName;

        // The root is the path of the code source that loaded the runtime class of the object
        // passed in, such as its jar or classes directory. URL paths encode spaces as %20, which
        // filterText turns back into spaces.
        root = rootClass.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
        fullPathName = new File(IoUtils.filterText(root), IoUtils.filterText(subPath));
        fileFullName = new File(fullPathName, IoUtils.filterText(fileName));
        return fileFullName;
    }

    public static String getFullName(String fullPath, String fileName) throws IOException {
        File fileFullName;
        fileFullName = getFileFullName(fullPath, fileName);
        // getCanonicalPath makes the result absolute, resolves "." and ".." segments, and can
        // throw IOException.
        return IoUtils.filterText(fileFullName.getCanonicalPath());
    }

    public static String getFullName(Object rootClass, String subPath, String fileName) throws IOException {
        File fileFullName;
        fileFullName = getFileFullName(rootClass, subPath, fileName);
        return IoUtils.filterText(fileFullName.getCanonicalPath());
    }

    /**
     * Only the literal "%20" is decoded; other percent escapes stay as they are, and a null
     * argument throws.
     */
    public static String filterText(String fullName) {
        return fullName.replaceAll("%20", " ");
    }

    public static boolean fileExists(String fullPath, String fileName) {
        boolean fileExists;

        fileExists = true;
        try {
            File fileFullName = getFileFullName(fullPath, fileName);
            fileExists = fileFullName.exists();
        } catch (Exception ex) {
            fileExists = false;
        }

        return fileExists;
    }

    public static Properties getProperties(String fullPath, String fileName) throws IOException {
        File fileFullName;
        FileReader inStream;
        fileFullName = getFileFullName(fullPath, fileName);
        // The file is parsed in the key=value format of java.util.Properties and read through
        // FileReader with the platform default charset.
        inStream = new FileReader(IoUtils.filterText(fileFullName.getCanonicalPath()));
        Properties inputs = new Properties();
        inputs.load(inStream);
        inStream.close();
        return inputs;
    }

    public static Properties getProperties(File propFile) throws IOException {
        FileReader inStream;
        inStream = new FileReader(propFile);
        Properties inputs = new Properties();
        inputs.load(inStream);
        inStream.close();
        return inputs;
    }

    /**
     * The reader is closed whether or not the loader throws; the file is decoded with the platform
     * default charset.
     */
    public static void loadData(File dataFile, int startAt, ILineLoader loader) throws Exception {
        BufferedReader rdr;
        rdr = null;
        try {
            rdr = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile)));
            loadData(rdr, startAt, loader);
        } finally {
            if (rdr != null) {
                rdr.close();
            }
        }
    }

    public static void loadData(BufferedReader rdr, int startAt, ILineLoader loader) throws Exception {
        String line;
        int lineCount;
        int iData;
        int iLine;

        line = null;
        iLine = 0;
        iData = 0;
        lineCount = 0;
        // Lines before zero-based index startAt are skipped, so startAt 6 skips a six-line header.
        // Each later line is trimmed and given the current write index, and the count the loader
        // returns moves that index forward, so lines of 4 and 3 values fill indexes 0-3 and then
        // 4-6.
        while ((line = rdr.readLine()) != null) {
            if (iLine >= startAt) {
                lineCount = loader.applyData(iData, line.trim());
                iData += lineCount;
            }
            iLine++;
        }
    }

    public static void loadSpatialArray(String fullName, IArrayLineLoader loader) throws Exception {
        File spatialFile;

        spatialFile = new File(fullName);
        loadSpatialArray(spatialFile, loader);
    }

    public static void loadSpatialArray(File spatialFile, IArrayLineLoader loader) throws Exception {
        int startAt;
        boolean invertRows;
        int headerLineCount;
        int rowCount, colCount;
        SpatialFileHeader headerInfo;

        String fmt, msg;

        headerInfo = new SpatialFileHeader();
        // load returns the number of header lines it read. When that number is 0, the file is read
        // from its first line and neither the dimension checks nor the row flip take place.
        headerLineCount = headerInfo.load(spatialFile);

        startAt = 0;
        invertRows = false;
        rowCount = headerInfo.getRowCount();
        colCount = headerInfo.getColCount();
        if (headerLineCount > 0) {
            if (rowCount < 1 || colCount < 1) {
                fmt = "File \"%1$s\" has invalid dimensions: row=%2$s col=%3$s";
                msg = String.format(fmt, spatialFile.getName(), rowCount, colCount);
                throw new Exception(msg);
            }
            // The array must match the grid exactly, so 3 rows by 4 columns need a data length of
            // 12.
            if (loader.getDataLength() != rowCount * colCount) {
                fmt = "File \"%1$s\" dimensions (row=%2$s * col=%3$s) mismatch with data array length=%4$s";
                msg = String.format(fmt, spatialFile.getName(), rowCount, colCount, loader.getDataLength());
                throw new Exception(msg);
            }
            startAt = headerLineCount;
            // Rows are flipped only for a northern origin corner, and only after all values are
            // loaded, because the flip works on the whole array.
            invertRows = (headerInfo.getOriginCorner() == SpatialOriginCorner.NORTHWEST
                    || headerInfo.getOriginCorner() == SpatialOriginCorner.NORTHEAST);

        }
        loadData(spatialFile, startAt, loader);
        if (invertRows) {
            loader.invertDataRows(rowCount, colCount);
        }
    }

    public static void loadSpatialArray(BufferedReader rdr, IArrayLineLoader loader, SpatialFileHeader headerInfo) throws Exception {
        int startAt;
        boolean invertRows;
        int headerLineCount;
        int rowCount, colCount;
        String fmt, msg;

        startAt = 0;
        invertRows = false;
        // Header lines are counted from the reader's current position. The reader must still be at
        // the first header line, or data lines would be skipped in their place.
        headerLineCount = headerInfo.getHeaderLineCount();
        rowCount = headerInfo.getRowCount();
        colCount = headerInfo.getColCount();
        if (headerLineCount > 0) {
            if (rowCount < 1 || colCount < 1) {
                fmt = "Spatial Data has invalid dimensions: row=%1$s col=%2$s";
                msg = String.format(fmt, rowCount, colCount);
                throw new Exception(msg);
            }
            if (loader.getDataLength() != rowCount * colCount) {
                fmt = "Spatial Data dimensions (row=%1$s * col=%2$s) mismatch with data array length=%3$s";
                msg = String.format(fmt, rowCount, colCount, loader.getDataLength());
                throw new Exception(msg);
            }
            startAt = headerLineCount;
            invertRows = (headerInfo.getOriginCorner() == SpatialOriginCorner.NORTHWEST
                    || headerInfo.getOriginCorner() == SpatialOriginCorner.NORTHEAST);

        }
        loadData(rdr, startAt, loader);
        if (invertRows) {
            loader.invertDataRows(rowCount, colCount);
        }
    }

    public static void writeAsciiGrid(String fullName, int nrow, int ncol, float cellSize, double yll, double xll, double noDataValue, int[] sourceData) throws FileNotFoundException {
        PrintWriter wrtr;
        wrtr = null;
        int iCell;

        try {
            wrtr = new PrintWriter(fullName);
            // The signature takes yll before xll, but getStateText receives xll first; noDataValue
            // is narrowed to float for the header.
            wrtr.print(SpatialFileHeader.getStateText(nrow, ncol, cellSize, xll, yll, false, (float) noDataValue));

            iCell = 0;
            // Values are read in row-major order from index 0, so sourceData needs at least
            // nrow*ncol elements. Each row goes on its own line, with single spaces between
            // values.
            for (int iRow = 0; iRow < nrow; iRow++) {
                for (int iCol = 0; iCol < ncol; iCol++) {
                    if (iCol > 0) {
                        wrtr.print(" ");
                    }
                    wrtr.print(sourceData[iCell++]);
                }
                wrtr.println();
            }

            wrtr.flush();
        } finally {
            if (wrtr != null) {
                wrtr.close();
            }
        }
    }

    public static void writeAsciiGrid(String fullName, int nrow, int ncol, float cellSize, double yll, double xll, double noDataValue, float[] sourceData) throws FileNotFoundException {
        PrintWriter wrtr;
        wrtr = null;
        int iCell;

        try {
            wrtr = new PrintWriter(fullName);
            wrtr.print(SpatialFileHeader.getStateText(nrow, ncol, cellSize, xll, yll, false, (float) noDataValue));

            iCell = 0;
            for (int iRow = 0; iRow < nrow; iRow++) {
                for (int iCol = 0; iCol < ncol; iCol++) {
                    if (iCol > 0) {
                        wrtr.print(" ");
                    }
                    // String.valueOf always prints a float with a decimal part, so a value of 2
                    // prints as "2.0".
                    wrtr.print(String.valueOf(sourceData[iCell]));
                    iCell++;
                }
                wrtr.println();
            }

            wrtr.flush();
        } finally {
            if (wrtr != null) {
                wrtr.close();
            }
        }
    }

    public static void writeAsciiGrid(String fullName, int nrow, int ncol, float cellSize, double yll, double xll, double noDataValue, double[] sourceData) throws FileNotFoundException {
        PrintWriter wrtr;
        wrtr = null;
        int iCell;

        try {
            wrtr = new PrintWriter(fullName);
            wrtr.print(SpatialFileHeader.getStateText(nrow, ncol, cellSize, xll, yll, false, (float) noDataValue));

            iCell = 0;
            for (int iRow = 0; iRow < nrow; iRow++) {
                for (int iCol = 0; iCol < ncol; iCol++) {
                    if (iCol > 0) {
                        wrtr.print(" ");
                    }
                    wrtr.print(String.valueOf(sourceData[iCell++]));
                }
                wrtr.println();
            }

            wrtr.flush();
        } finally {
            if (wrtr != null) {
                wrtr.close();
            }
        }
    }

    public static void writeToFile(Iterable<String> textLines, String fullName) throws FileNotFoundException {
        PrintWriter wrtr;
        wrtr = null;
        try {
            // The target is created or truncated, and each element becomes one line ended with the
            // platform line separator.
            wrtr = new PrintWriter(fullName);
            for (String line : textLines) {
                wrtr.println(line);
            }
            wrtr.flush();

        } finally {
            if (wrtr != null) {
                wrtr.close();
            }
        }

    }

    /**
     * Copies every remaining source line to the target and then flushes. It returns at once if
     * either argument is null, and it closes neither stream.
     */
    public static void addToFile(PrintWriter wrtrTarget, BufferedReader rdrSource) throws IOException {
        if (wrtrTarget == null || rdrSource == null) {
            return;
        }
        String sourceLine;
        sourceLine = null;
        while ((sourceLine = rdrSource.readLine()) != null) {
            wrtrTarget.println(sourceLine);
        }
        wrtrTarget.flush();
    }

    public static void combineTextFiles(String targetFullName, List<String> sourceFullNames) throws IOException {
        // A null or empty list returns before the target file is created or touched.
        if (sourceFullNames == null || sourceFullNames.size() <= 0) {
            return;
        }

        PrintWriter wrtrTarget;
        BufferedReader rdrSource;
        wrtrTarget = null;
        rdrSource = null;
        try {
            wrtrTarget = new PrintWriter(targetFullName);
            for (String sourceFullName : sourceFullNames) {
                // Sources that don't exist are skipped without notice, and each copied source is
                // followed by an empty line, so a blank line separates consecutive sources.
                if (new File(sourceFullName).exists()) {
                    rdrSource = new BufferedReader(new FileReader(sourceFullName));
                    addToFile(wrtrTarget, rdrSource);
                    wrtrTarget.println("");
                    rdrSource.close();
                }
            }
        } finally {
            if (wrtrTarget != null) {
                wrtrTarget.close();
            }
        }

    }

    public static Map<String, String> getKeyValuePairs(String fullFileName) throws IOException {
        Map<String, String> kvPairs;
        BufferedReader rdr;
        kvPairs = null;
        rdr = null;
        try {
            rdr = new BufferedReader(new FileReader(fullFileName));
            kvPairs = getKeyValuePairs(rdr);
        } finally {
            if (rdr != null) {
                rdr.close();
            }
        }
        return kvPairs;
    }

    public static Map<String, String> getKeyValuePairs(BufferedReader rdr) throws IOException {
        Map<String, String> kvPairs;
        String rowText;
        String[] fields;
        String keyText, valueText;
        int firstCommaPos;

        kvPairs = new HashMap<>();
        while ((rowText = rdr.readLine()) != null) {
            // A line's key is its first comma field with the surrounding spaces trimmed, and its
            // value is all the text after the first comma, trimmed, so "name , a, b" gives key
            // "name" and value "a, b". A line such as "a" or "a," gets an empty value, a blank
            // line stores key "", and a later duplicate key replaces the earlier one.
            fields = rowText.trim().split("\\s*,\\s*");
            if (fields.length > 0) {
                keyText = fields[0];
                valueText = "";
                if (fields.length > 1) {
                    firstCommaPos = rowText.indexOf(',') + 1;
                    valueText = rowText.substring(firstCommaPos).trim();
                }
                kvPairs.put(keyText, valueText);
            }
        }
        return kvPairs;
    }

    public static void deleteDirectoryTree(Path targetDir) throws IOException {
        // Files are deleted as they are visited and each directory after its contents, so every
        // directory is empty when it is removed and targetDir goes last. walkFileTree does not
        // follow symbolic links here, so a link itself is deleted. A failed delete ends the walk
        // with an IOException.
        Files.walkFileTree(targetDir,
                new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc)
                    throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }

        });
    }

}
