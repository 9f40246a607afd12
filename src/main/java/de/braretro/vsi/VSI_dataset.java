package de.braretro.vsi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A named table whose rows are keyed by their identifier columns and hold one entry per value
 * column. Rows keep the order in which their identifiers were first put; a row read back is its
 * identifiers followed by its values.
 */
public class VSI_dataset {
    private final String name;
    private final String[] idHeaders;
    private final String[] valueHeaders;
    private final Map<List<String>, Object[]> rows = new LinkedHashMap<>();

    public VSI_dataset(String name, String[] idHeaders, String[] valueHeaders) {
        this.name = name;
        this.idHeaders = idHeaders.clone();
        this.valueHeaders = valueHeaders.clone();
    }

    /**
     * Sets the value of column valueHeader in the row of those identifiers, adding the row when
     * it is new.
     */
    public void put(String valueHeader, Object value, String[] ids) {
        int col = getValueColumnIndex(valueHeader);
        if (col == -1)
            throw new IllegalArgumentException("Dataset " + name + " has no value column " + valueHeader);
        if (ids.length != idHeaders.length)
            throw new IllegalArgumentException("Dataset " + name + " needs " + idHeaders.length + " identifiers, not " + ids.length);
        List<String> key = Arrays.asList(ids.clone());
        Object[] values = rows.get(key);
        if (values == null) {
            values = new Object[valueHeaders.length];
            rows.put(key, values);
        }
        values[col] = value;
    }

    /** All rows, identifiers then values. */
    public Object[][] get() {
        List<Object[]> result = new ArrayList<>();
        for (Map.Entry<List<String>, Object[]> entry : rows.entrySet())
            result.add(toRow(entry.getKey(), entry.getValue()));
        return result.toArray(new Object[result.size()][]);
    }

    /**
     * The rows whose leading identifiers equal those given, in identifier order; all
     * identifiers given pick at most one row.
     */
    public Object[][] get(String... ids) {
        if (ids.length == idHeaders.length) {
            List<String> key = Arrays.asList(ids);
            Object[] values = rows.get(key);
            return values == null ? new Object[0][] : new Object[][]{toRow(key, values)};
        }
        List<Object[]> result = new ArrayList<>();
        List<String> prefix = Arrays.asList(ids);
        for (Map.Entry<List<String>, Object[]> entry : rows.entrySet()) {
            if (ids.length < idHeaders.length && entry.getKey().subList(0, ids.length).equals(prefix))
                result.add(toRow(entry.getKey(), entry.getValue()));
        }
        return result.toArray(new Object[result.size()][]);
    }

    /** Each row's identifiers mapped to its values, in row order. */
    public Map<Object[], Object[]> values() {
        Map<Object[], Object[]> result = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object[]> entry : rows.entrySet())
            result.put(entry.getKey().toArray(new Object[idHeaders.length]), entry.getValue().clone());
        return result;
    }

    public int getNumIdentifiers() {
        return idHeaders.length;
    }

    /** Position of the identifier column among the identifiers, -1 if there is none. */
    public int getIdentifierColumnIndex(String header) {
        return Arrays.asList(idHeaders).indexOf(header);
    }

    /** Position of the value column among the values, -1 if there is none. */
    public int getValueColumnIndex(String header) {
        return Arrays.asList(valueHeaders).indexOf(header);
    }

    /** The distinct entries of an identifier or value column, in row order. */
    public Set<String> getColumnIdentifiers(String header) {
        Set<String> result = new LinkedHashSet<>();
        int idCol = getIdentifierColumnIndex(header);
        int valCol = getValueColumnIndex(header);
        for (Map.Entry<List<String>, Object[]> entry : rows.entrySet()) {
            Object o = idCol != -1 ? entry.getKey().get(idCol) : (valCol != -1 ? entry.getValue()[valCol] : null);
            if (o != null)
                result.add(o.toString());
        }
        return result;
    }

    private Object[] toRow(List<String> ids, Object[] values) {
        Object[] row = new Object[ids.size() + values.length];
        for (int i = 0; i < ids.size(); i++)
            row[i] = ids.get(i);
        System.arraycopy(values, 0, row, ids.size(), values.length);
        return row;
    }
}
