package de.braretro.vsi;

import java.io.IOException;

/**
 * A report shown by VSI_mainPanel: its outputs, described by a mapping, each read into a
 * VSI_dataset that the panel filters, tabulates and charts.
 */
public interface VSI_report {

	/** The source files of the outputs. */
	String[] getFileList();

	/** The output names, in mapping order. */
	String[] getOutputList();

	/** The filter fields of an output, or null when it has none. */
	String[] getFilterList(String output);

	/** The identifier fields of an output, or null when it is shown as a plain file. */
	String[] getDatasetIdentifiers(String output);

	VSI_mapping getConfigInfo();

	VSI_mapping parseConfigFile(String file) throws IOException;

	/** Reads the output's source file into its dataset. */
	void parseFile(String output) throws IOException;

	/** The distinct values of a filter field in the output's dataset. */
	Object[] getFilterValues(String filter, String output);

	/**
	 * The rows of the output's dataset that match the filter: one value per identifier, then one
	 * per filter field that is not an identifier; null matches anything.
	 */
	VSI_dataset getDataset(String[] filter, String output);
}
