package gov.zenleza.velmautils;

import java.util.Arrays;
import java.util.List;

/**
 * Contains the VELMA version information. Version numbers are M.m.u.b, where M
 * is the major version number, m is the minor version number, u is the
 * maintenance level number, and b is an internal increment (build#/iteration).
 */
public class VelmaVersionInformation {
	/**
	 * Singleton pattern.
	 */
	private static VelmaVersionInformation uniqueInstance = new VelmaVersionInformation();

	/**
	 * Singleton retriever.
	 */
	public static VelmaVersionInformation getInstance() {
		return uniqueInstance;
	}

	private static final String SHORT_NAME = "VELMA";
	private static final int MAJOR = 2;
	private static final int MINOR = 0;
	private static final int MAINT = 8;
	private static final int INTER = 0;
	private static final List<String> IMPLEMENTORS = Arrays.asList(
			new String[] { "Jordan Sample", "Casey Placeholder", "Morgan Testperson",
					"Riley Demo", "Taylor Fictive", "Quinn Madeup" });

	/**
	 * Private so that uniqueInstance stays the only instance.
	 */
	private VelmaVersionInformation() {
		// do nothing.
	}

	/**
	 * Prints the compact name with no trailing newline.
	 */
	public static void main(String[] args) {
		System.out.print(VelmaVersionInformation.getCompactName());
	}

	public static String getDescriptionText() {
		return "This is the US EPA NHEERL-WED implementation of the VELMA model.";
	}

	public static String getImplementorsText() {
		return Utils.makeString(IMPLEMENTORS, ", ");
	}

	public static String getCompactName() {
		return String.format("%1$s_%2$s", SHORT_NAME,
				VelmaVersionInformation.getFullDigits());
	}

	public static String getFullDigits() {
		return String.format("%1$s.%2$s.%3$s.%4$s", MAJOR, MINOR, MAINT, INTER);
	}
}
