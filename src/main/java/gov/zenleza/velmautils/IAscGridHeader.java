package gov.zenleza.velmautils;

/**
 * The records of an ESRI ASCII grid header.
 */
public interface IAscGridHeader {

	int getColCount();

	int getRowCount();

	float getCellSize();

	double getXll();

	double getYll();

	boolean isLlCenter();

	double getNoDataValue();
}
