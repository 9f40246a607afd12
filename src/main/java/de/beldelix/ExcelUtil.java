package de.beldelix;

/** Excel column names: 1 = A, 26 = Z, 27 = AA. */
public class ExcelUtil {

	public static String columnIntegerToName(int column) {
		StringBuilder name = new StringBuilder();
		while (column > 0) {
			int rest = (column - 1) % 26;
			name.insert(0, (char) ('A' + rest));
			column = (column - 1) / 26;
		}
		return name.toString();
	}

	/** Upper or lower case letters; anything else gives -1. */
	public static int columnNameToInteger(String name) {
		if (name == null || name.isEmpty())
			return -1;
		int column = 0;
		for (char c : name.toUpperCase().toCharArray()) {
			if (c < 'A' || c > 'Z')
				return -1;
			column = column * 26 + (c - 'A' + 1);
		}
		return column;
	}
}
