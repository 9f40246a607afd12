package de.beldelix;

/** String helpers for the text files the tools read and write. */
public class StringUtil {

	/** The words of a line separated by blanks or tabs, leading blanks ignored. */
	public static String[] SplitLineWhitespace(String line) {
		String trimmed = line.trim();
		if (trimmed.isEmpty())
			return new String[0];
		return trimmed.split("\\s+");
	}

	/** The number right-aligned in a field of that width, with that many decimals. */
	public static String numformat(double value, int width, int decimals) {
		return String.format(java.util.Locale.US, "%" + width + "." + decimals + "f", value);
	}

	/** The text padded with blanks or cut to that width. */
	public static String strformat(String text, int width) {
		if (text == null)
			text = "";
		if (text.length() >= width)
			return text.substring(0, width);
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < width)
			sb.append(' ');
		return sb.toString();
	}

	/** The number, or 0 when the text is not one. */
	public static double safeParseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0.0;
		}
	}

	public static int safeParseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return fallback;
		}
	}
}
