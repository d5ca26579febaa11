package com.lanteria.material.constants;

/**
 * A colour of the Material palette, by its standard (500) and smallest (50) shades.
 */
public class MaterialColor {

	/**
	 * The colours the library uses.
	 */
	public static final class material {

		public static final MaterialColor RED = new MaterialColor("#F44336", "#FFEBEE");

		public static final MaterialColor ORANGE = new MaterialColor("#FF9800", "#FFF3E0");

		public static final MaterialColor GREEN = new MaterialColor("#4CAF50", "#E8F5E9");

		public static final MaterialColor BLUE = new MaterialColor("#2196F3", "#E3F2FD");

		public static final MaterialColor INDIGO = new MaterialColor("#3F51B5", "#E8EAF6");

		public static final MaterialColor WHITE = new MaterialColor("#FFFFFF", "#FFFFFF");

		public static final MaterialColor[] COLORS = {RED, ORANGE, GREEN, BLUE, INDIGO, WHITE};

	}

	/** The standard web code. */
	private String standardWebCode;

	/** The smallest web code. */
	private String smallestWebCode;

	public MaterialColor(String standardWebCode, String smallestWebCode) {
		this.standardWebCode = standardWebCode;
		this.smallestWebCode = smallestWebCode;
	}

	public String getStandardWebCode() {
		return standardWebCode;
	}

	public String getSmallestWebCode() {
		return smallestWebCode;
	}

}
