package de.lorronia;

import de.beldelix.ExcelUtil;

/**
 * Keeps the range as text plus an optional sheet. Every coordinate getter parses that text again.
 */
public class ExcelRangeAddress {

	/**
	 * Public and non-final: reassigning either delimiter changes parsing and output for all
	 * instances.
	 */
	public static String RANGE_CELL_SEPARATOR = ":";
	public static String SHEET_DELIMITER = "!";

	private static final int INIT_ROW = 0;
	private static final int INIT_COLUMN = 1;
	private static final int LAST_ROW = 2;
	private static final int LAST_COLUMN = 3;
	private static final boolean REMOVE_DOLLAR_SIGN = true;

	/**
	 * range range address. the format of the address is A1:B2
	 */
	private String range;

	/**
	 * name of the excel sheet which contains the range. May be null.
	 */
	private String sheet = null;

	public ExcelRangeAddress(String range) {

		assert range != null : "Never create empty ranges!";

		// Only exactly two parts split off a sheet. "A!B!C2" keeps the whole string as the range.
		String[] splitRange = range.split(SHEET_DELIMITER);
		String sFormatRange;

		if (splitRange.length == 2) {
			this.sheet = splitRange[0];
			sFormatRange = splitRange[1];
		} else {
			sFormatRange = range;
		}

		if (REMOVE_DOLLAR_SIGN) {
			// "$B$3" becomes "B3", so absolute markers never reach cell parsing.
			sFormatRange = sFormatRange.replaceAll("\\$", "");
		}
		this.range = sFormatRange;
	}

	public ExcelRangeAddress(String sheet, int rowFrom, int colFrom, int rowTo, int colTo) {

		this.sheet = sheet;
		this.range = ExcelUtil.columnIntegerToName(colFrom) + String.valueOf(rowFrom) + RANGE_CELL_SEPARATOR;
		this.range += ExcelUtil.columnIntegerToName(colTo) + String.valueOf(rowTo);
	}

	public ExcelRangeAddress(String sheet, int row, int col) {

		this.sheet = sheet;
		this.range = ExcelUtil.columnIntegerToName(col) + String.valueOf(row);
	}

	public ExcelRangeAddress(int row, int col) {
		this.range = ExcelUtil.columnIntegerToName(col) + String.valueOf(row);
	}

	public int getInitRow() {
		return getRangeDimension(this.range)[INIT_ROW];
	}

	public int getInitColumn() {
		return getRangeDimension(this.range)[INIT_COLUMN];
	}

	public int getEndRow() {
		return getRangeDimension(this.range)[LAST_ROW];
	}

	public int getEndColumn() {
		return getRangeDimension(this.range)[LAST_COLUMN];
	}

	public int getNumRows() {

		int iniRow = this.getInitRow();
		int endRow = this.getEndRow();

		// A coordinate of -1 from failed parsing gives 0 instead of a false count. For B3:D7, 7 -
		// 3 + 1 = 5 rows.
		if (iniRow != -1 && endRow != -1) {

			return endRow - iniRow + 1;
		}
		return 0;
	}

	public int getNumColumns() {

		int iniCol = this.getInitColumn();
		int endCol = this.getEndColumn();

		if (iniCol != -1 && endCol != -1) {
			return endCol - iniCol + 1;
		}
		return 0;
	}

	public int size() {
		// Zero whenever either dimension failed to parse.
		return this.getNumRows() * this.getNumColumns();
	}

	/**
	 * @return Complete range address including sheet handle
	 */
	public String getRangeAddress() {

		if (this.sheet != null) {
			return this.sheet + SHEET_DELIMITER + this.range;
		} else {
			return this.range;
		}
	}

	public String getRangeSheet() {
		return this.sheet;
	}

	/**
	 * getRangeDimension
	 *
	 * @param range in Excel coordinates. Eg: B3:D7 or B3
	 * @return int[] 4 elements containing matrix coordinates. [InitRow,
	 * InitColumn, LastRow, LastColumn]
	 */
	private static int[] getRangeDimension(String range) {
		int[] lRet = new int[4];

		String[] rangeSplit = range.split(RANGE_CELL_SEPARATOR);
		// A single cell ends where it starts, so "B3" is one row by one column.
		if (rangeSplit.length == 2) {
			int[] ini = cellCoordinates(rangeSplit[0]);
			int[] end = cellCoordinates(rangeSplit[1]);

			lRet[INIT_ROW] = ini[0];
			lRet[INIT_COLUMN] = ini[1];
			lRet[LAST_ROW] = end[0];
			lRet[LAST_COLUMN] = end[1];
		} else {
			int[] ini = cellCoordinates(range);
			lRet[INIT_ROW] = ini[0];
			lRet[INIT_COLUMN] = ini[1];
			lRet[LAST_ROW] = lRet[INIT_ROW];
			lRet[LAST_COLUMN] = lRet[INIT_COLUMN];
		}
		return lRet;
	}

	/**
	 * Parse cell coordinates in excel format B32 to row and column numbers.
	 * Parsing is flexible: capital or small letters.
	 *
	 * @param cellID Cell coordinates in excel format. Eg: A1
	 * @return Coordinates array [row, column], -1 where parsing failed
	 */
	private static int[] cellCoordinates(String cellID) {

		int nCol = -1;
		int nRow = -1;

		try {
			String cell = cellID.toLowerCase();
			int cont = 0;
			// All letters are counted, then that many leading characters are taken as the column,
			// so letters must come first: "b32" gives column "b", row "32".
			for (char c : cell.toCharArray()) {
				if (c >= 'a' && c <= 'z') {
					cont++;
				}
			}
			String columnID = cell.substring(0, cont);
			String rowID = cell.substring(cont);

			//Convert Col and Row to Integer
			nCol = ExcelUtil.columnNameToInteger(columnID);
			// The column is assigned first, so a cell such as "B" keeps its column while the row
			// stays -1.
			nRow = Integer.parseInt(rowID);
		} catch (Exception e) {
			// unparsable cell: keep the -1 defaults
		}

		return new int[]{nRow, nCol};
	}

	/**
	 * Builds and returns the text; nothing is printed.
	 */
	public String println() {
		return this.getRangeAddress() + ":(" + this.getInitRow() + "," + this.getInitColumn()
			+ ");(" + this.getEndRow() + "," + this.getEndColumn() + ")";
	}

	@Override
	public String toString() {
		return this.getRangeAddress();
	}

	/**
	 * Only Exceptions become null. With assertions on, a null range raises AssertionError, which
	 * is not caught here.
	 */
	public static ExcelRangeAddress parseRange(String range) {

		try {
			return new ExcelRangeAddress(range);
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
