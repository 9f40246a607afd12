package de.beldelix;

/** One value of a category dataset, with its row and column keys. */
public class DatasetItem {
	public Comparable row;
	public Comparable col;
	public Number val;

	public DatasetItem(Comparable row, Comparable col, Number val) {
		this.row = row;
		this.col = col;
		this.val = val;
	}
}
