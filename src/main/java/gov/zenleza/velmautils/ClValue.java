/*
 * Holds two lengths derived from one cell size and returns one of them for a direction code from 1
 * to 8. Any other code throws the nested unchecked exception.
 */
package gov.zenleza.velmautils;

public class ClValue {

	protected double clCellSide = Double.NaN;
	protected double clCellCorner = Double.NaN;

	public ClValue(double cell) {
		this.clCellSide = 0.5 * cell;
		// This is a quarter of the cell diagonal. For a cell size of 10 it is about 3.54, while
		// the side value is 5.
		this.clCellCorner = cell * Math.sqrt(2) / 4;
	}

	public double cl(int kDirection) {

		if ((kDirection < 1) || (kDirection > 8))
			throw new InvalidDirectionException(kDirection);

		// Even codes select the corner value. In GridUtils offsets the even codes are the diagonal
		// moves.
		return (kDirection % 2 == 0) ? clCellCorner : clCellSide;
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
