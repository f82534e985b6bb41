/*
 * Returns the cell size for odd direction codes and √2 times it for even codes. Codes outside 1 to
 * 8 throw the nested unchecked exception.
 */
package gov.zenleza.velmautils;

public class DdValue {

	protected double ddCellSide = Double.NaN;
	protected double ddCellCorner = Double.NaN;

	public DdValue(double cell) {
		this.ddCellSide = cell;
		this.ddCellCorner = Math.sqrt(2) * cell;
	}

	public double dd(int kDirection) {

		if ((kDirection < 1) || (kDirection > 8))
			throw new InvalidDirectionException(kDirection);

		// Even codes are the diagonal moves in GridUtils offsets. For a cell size of 10 they give
		// about 14.14, and odd codes give 10.
		return (kDirection % 2 == 0) ? ddCellCorner : ddCellSide;
	}

	public class InvalidDirectionException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public InvalidDirectionException(String s) {
			super(s);
		}

		public InvalidDirectionException(int kDirection) {
			super(String.format("kDirection=%1$s outside valid range of [1, 8]",
					kDirection));
		}

	}
}
