/*
 * Checks ExcelRangeAddress parsing and formatting with 1-based rows and columns: "Sheet1!$B$3:D7"
 * gives rows 3 to 7, columns 2 to 4 and 15 cells (5 rows by 3 columns), and column 27 prints as
 * AA.
 */
package de.lorronia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExcelRangeAddressTest {

	@Test
	public void sheetRangeGivesItsRowsColumnsAndSize() {
		ExcelRangeAddress range = new ExcelRangeAddress("Sheet1!$B$3:D7");
		assertEquals("Sheet1", range.getRangeSheet());
		assertEquals(3, range.getInitRow());
		assertEquals(7, range.getEndRow());
		assertEquals(2, range.getInitColumn());
		assertEquals(4, range.getEndColumn());
		assertEquals(15, range.size());
		assertEquals("B3:D7", new ExcelRangeAddress(null, 3, 2, 7, 4).getRangeAddress());
		assertEquals("AA1", new ExcelRangeAddress(1, 27).getRangeAddress());
		assertEquals(27, new ExcelRangeAddress("AA1:AB2").getInitColumn());
	}

	@Test
	public void unparsableCellGivesMinusOneAndSizeZero() {
		// An address that cannot be parsed gives row -1 and size 0.
		ExcelRangeAddress range = new ExcelRangeAddress("3B:??");
		assertEquals(-1, range.getInitRow());
		assertEquals(0, range.size());
	}
}
