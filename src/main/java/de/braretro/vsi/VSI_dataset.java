package de.braretro.vsi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table of rows keyed by identifier columns. Each row holds one value per value column; rows
 * keep the order in which their identifiers were first put.
 */
public class VSI_dataset {

	private final String name;
	private final String[] idHeaders;
	private final String[] valueHeaders;
	private final Map<List<String>, Object[]> rows = new LinkedHashMap<>();

	public VSI_dataset(String name, String[] idHeaders, String[] valueHeaders) {
		this.name = name;
		this.idHeaders = idHeaders;
		this.valueHeaders = valueHeaders;
	}

	/**
	 * Stores value in the column valueHeader of the row identified by ids, creating the row (all
	 * values null) the first time those ids are seen.
	 */
	public void put(String valueHeader, Object value, String[] ids) {
		int index = getValueColumnIndex(valueHeader);
		if (index == -1) {
			throw new IllegalArgumentException("Column " + valueHeader + " is not a value of dataset " + this.name);
		}
		List<String> key = Arrays.asList(ids.clone());
		Object[] values = this.rows.get(key);
		if (values == null) {
			values = new Object[this.valueHeaders.length];
			this.rows.put(key, values);
		}
		values[index] = value;
	}

	/**
	 * Every row: its identifiers followed by its values.
	 */
	public Object[][] get() {
		List<Object[]> lRows = new ArrayList<>();
		for (Map.Entry<List<String>, Object[]> entry : this.rows.entrySet()) {
			lRows.add(toRow(entry.getKey(), entry.getValue()));
		}
		return lRows.toArray(new Object[lRows.size()][]);
	}

	/**
	 * The rows whose first identifiers equal ids, in identifier order.
	 */
	public Object[][] get(String... ids) {
		List<Object[]> lRows = new ArrayList<>();
		for (Map.Entry<List<String>, Object[]> entry : this.rows.entrySet()) {
			List<String> key = entry.getKey();
			boolean match = ids.length <= key.size();
			for (int i = 0; match && i < ids.length; i++) {
				match = ids[i] == null ? key.get(i) == null : ids[i].equals(key.get(i));
			}
			if (match) {
				lRows.add(toRow(key, entry.getValue()));
			}
		}
		return lRows.toArray(new Object[lRows.size()][]);
	}

	/**
	 * Identifiers to values of every row, in row order.
	 */
	public Map<Object[], Object[]> values() {
		Map<Object[], Object[]> mValues = new LinkedHashMap<>();
		for (Map.Entry<List<String>, Object[]> entry : this.rows.entrySet()) {
			mValues.put(entry.getKey().toArray(), entry.getValue().clone());
		}
		return mValues;
	}

	public int getNumIdentifiers() {
		return this.idHeaders.length;
	}

	public int getIdentifierColumnIndex(String header) {
		return Arrays.asList(this.idHeaders).indexOf(header);
	}

	public int getValueColumnIndex(String header) {
		return Arrays.asList(this.valueHeaders).indexOf(header);
	}

	/**
	 * The distinct values of an identifier or value column, in row order.
	 */
	public Set<String> getColumnIdentifiers(String header) {
		Set<String> sValues = new LinkedHashSet<>();
		int idIndex = getIdentifierColumnIndex(header);
		int valIndex = getValueColumnIndex(header);
		for (Map.Entry<List<String>, Object[]> entry : this.rows.entrySet()) {
			Object o = null;
			if (idIndex != -1) {
				o = entry.getKey().get(idIndex);
			} else if (valIndex != -1) {
				o = entry.getValue()[valIndex];
			}
			if (o != null) {
				sValues.add(o.toString());
			}
		}
		return sValues;
	}

	private Object[] toRow(List<String> ids, Object[] values) {
		Object[] row = new Object[ids.size() + values.length];
		for (int i = 0; i < ids.size(); i++) {
			row[i] = ids.get(i);
		}
		System.arraycopy(values, 0, row, ids.size(), values.length);
		return row;
	}
}
