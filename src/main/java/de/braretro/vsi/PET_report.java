package de.braretro.vsi;

import de.braretro.DeepEdit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The report of a PET result folder: the outputs of the mapping file named by option
 * PET_VSI_Mapping, each a CSV file (header line, comma separated) in the folder.
 */
public class PET_report extends XML_report {

	public static final String MAPPING_OPTION = "PET_VSI_Mapping";

	private final Map<String, VSI_dataset> datasets = new HashMap<>();
	private final Map<String, String[]> valueHeaders = new HashMap<>();

	public PET_report(String resultFolder) throws IOException {
		super(resultFolder);
	}

	/**
	 * Called by the XML_report constructor, before this class's fields are set.
	 */
	@Override
	public String getConfigFile() {
		return DeepEdit.getOptionValue(MAPPING_OPTION);
	}

	public List<String> getNameList() {
		return Arrays.asList(this.getOutputList());
	}

	/**
	 * The result folder joined with the output's source file, or null when the output has none.
	 */
	public String getFullPathFile(String output) {
		String sFile = this.getSourceFile(output);
		if (sFile == null) {
			return null;
		}
		return new File(this.getReportFilePath(), sFile).getPath();
	}

	/**
	 * Reads the output's CSV: the mapping's identifier columns form the row key, every other
	 * column is a value.
	 */
	@Override
	public void parseFile(String output) throws IOException {

		String sFile = getFullPathFile(output);
		List<String> lIds = Arrays.asList(this.getDatasetIdentifiers(output));

		try (BufferedReader reader = new BufferedReader(new FileReader(sFile))) {

			String sLine = reader.readLine();
			if (sLine == null) {
				throw new IOException("Empty report file: " + sFile);
			}
			String[] header = sLine.split(",", -1);
			for (int i = 0; i < header.length; i++) {
				header[i] = header[i].trim();
			}

			int[] idColumns = new int[lIds.size()];
			for (int i = 0; i < idColumns.length; i++) {
				idColumns[i] = Arrays.asList(header).indexOf(lIds.get(i));
				if (idColumns[i] == -1) {
					throw new IOException("Column " + lIds.get(i) + " not found in report file: " + sFile);
				}
			}

			List<String> lValues = new ArrayList<>();
			for (String h : header) {
				if (!lIds.contains(h)) {
					lValues.add(h);
				}
			}

			VSI_dataset dataset = new VSI_dataset(output, lIds.toArray(new String[0]), lValues.toArray(new String[0]));

			int nLine = 1;
			while ((sLine = reader.readLine()) != null) {
				nLine++;
				if (sLine.trim().isEmpty()) {
					continue;
				}
				String[] cells = sLine.split(",", -1);
				if (cells.length != header.length) {
					throw new IOException("Line " + nLine + " of " + sFile + " has " + cells.length + " fields, " + header.length + " expected");
				}
				String[] ids = new String[idColumns.length];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = cells[idColumns[i]].trim();
				}
				for (int i = 0; i < header.length; i++) {
					if (!lIds.contains(header[i])) {
						dataset.put(header[i], cells[i].trim(), ids);
					}
				}
			}

			this.datasets.put(output, dataset);
			this.valueHeaders.put(output, lValues.toArray(new String[0]));
		}
	}

	@Override
	public Object[] getFilterValues(String filter, String output) {
		VSI_dataset dataset = this.datasets.get(output);
		if (dataset == null) {
			return new Object[0];
		}
		return dataset.getColumnIdentifiers(filter).toArray();
	}

	@Override
	public VSI_dataset getDataset(String[] filter, String output) {

		VSI_dataset dataset = this.datasets.get(output);
		if (dataset == null) {
			return null;
		}

		// The filter holds one value per identifier, then one per filter field that is not an
		// identifier, in the order of the output's filter list.
		String[] ids = this.getDatasetIdentifiers(output);
		List<String> lFields = new ArrayList<>(Arrays.asList(ids));
		String[] filters = this.getFilterList(output);
		if (filters != null) {
			for (String f : filters) {
				if (!lFields.contains(f)) {
					lFields.add(f);
				}
			}
		}

		String[] valueColumns = this.valueHeaders.get(output);
		VSI_dataset result = new VSI_dataset(output, ids, valueColumns);

		for (Map.Entry<Object[], Object[]> entry : dataset.values().entrySet()) {
			boolean match = true;
			for (int i = 0; match && i < filter.length && i < lFields.size(); i++) {
				if (filter[i] != null) {
					String field = lFields.get(i);
					int index = dataset.getIdentifierColumnIndex(field);
					Object cell = index != -1 ? entry.getKey()[index] : entry.getValue()[dataset.getValueColumnIndex(field)];
					match = filter[i].equals(String.valueOf(cell));
				}
			}
			if (match) {
				String[] rowIds = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					rowIds[i] = (String) entry.getKey()[i];
				}
				for (int i = 0; i < valueColumns.length; i++) {
					result.put(valueColumns[i], entry.getValue()[i], rowIds);
				}
			}
		}
		return result;
	}
}
