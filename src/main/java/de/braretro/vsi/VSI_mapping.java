package de.braretro.vsi;

/**
 * How each output of a report is shown, by output id. A field list that is not given is null.
 */
public interface VSI_mapping {

	String[] getIds();

	String getName(String id);

	String getTitle(String id);

	String[] getDatasetIdentifiers(String id);

	String[] getXFields(String id);

	String[] getYLeftField(String id);

	String[] getYRightField(String id);

	String[] getYLeftSeries(String id);

	String[] getYRightSeries(String id);

	/** Chart types (DE_ChartFactory codes) of the left Y fields. */
	int[] getYLeftType(String id);

	/** Chart types (DE_ChartFactory codes) of the right Y fields. */
	int[] getYRightType(String id);
}
