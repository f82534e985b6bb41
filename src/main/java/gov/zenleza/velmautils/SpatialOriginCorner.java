package gov.zenleza.velmautils;

/**
 * The corner of a grid that its first data row starts at; a northern corner means the rows are
 * stored top down and are inverted after loading.
 */
public enum SpatialOriginCorner {
	NORTHWEST, NORTHEAST, SOUTHWEST, SOUTHEAST
}
