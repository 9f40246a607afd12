/*
 * A JAXB-bound mapping of report outputs. The root holds the list of output elements, and each
 * element is bound field by field to an Output: an id attribute, plain text values, and wrapped
 * lists of field names and chart types. Every getter finds the output by id with a linear search
 * and converts the requested list to an array. A getter returns null both for an unknown id and
 * for a wrapper element that is absent. Type names become chart type codes through
 * DE_ChartFactory.chartTypeString2Integer.
 */
package de.braretro.vsi;

import de.beldelix.DE_ChartFactory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The mapping file of an XML_report: one output element per output, each with its name, title,
 * source file and field lists.
 */
@XmlRootElement(name = "vsi_mapping")
@XmlAccessorType(XmlAccessType.FIELD)
public class XML_reportMapping implements VSI_mapping {

	/**
	 * Each output element under the root becomes one entry, in document order, and getIds keeps
	 * that order.
	 */
	@XmlElement(name = "output")
	private List<Output> outputs = new ArrayList<>();

	/**
	 * FIELD access binds the private fields directly, so Output needs no getters or setters.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	private static class Output {

		@XmlAttribute(name = "id", required = true)
		private String id;
		@XmlElement(name = "name")
		private String name;
		@XmlElement(name = "title")
		private String title;
		@XmlElement(name = "source")
		private String source;
		/**
		 * A wrapper element holds repeated field children; for example,
		 * <identifiers><field>a</field><field>b</field></identifiers> gives [a, b].
		 */
		@XmlElementWrapper(name = "identifiers")
		@XmlElement(name = "field")
		private List<String> identifiers;
		@XmlElementWrapper(name = "filters")
		@XmlElement(name = "field")
		private List<String> filters;
		@XmlElementWrapper(name = "x")
		@XmlElement(name = "field")
		private List<String> xFields;
		@XmlElementWrapper(name = "y_left")
		@XmlElement(name = "field")
		private List<String> yLeft;
		@XmlElementWrapper(name = "y_left_series")
		@XmlElement(name = "field")
		private List<String> yLeftSeries;
		@XmlElementWrapper(name = "y_left_types")
		@XmlElement(name = "type")
		private List<String> yLeftTypes;
		@XmlElementWrapper(name = "y_right")
		@XmlElement(name = "field")
		private List<String> yRight;
		@XmlElementWrapper(name = "y_right_series")
		@XmlElement(name = "field")
		private List<String> yRightSeries;
		@XmlElementWrapper(name = "y_right_types")
		@XmlElement(name = "type")
		private List<String> yRightTypes;
	}

	/**
	 * The first output whose id equals the argument wins, so a duplicate id hides any later output
	 * with that id. Outputs with no id are skipped, and a null argument matches none.
	 */
	private Output getOutput(String id) {
		for (Output o : this.outputs) {
			if (o.id != null && o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * null stays null rather than becoming an empty array, so callers can tell a missing list from
	 * a present one.
	 */
	private static String[] toArray(List<String> list) {
		return list == null ? null : list.toArray(new String[list.size()]);
	}

	/**
	 * Converts each type name in order. For example, ["columnstack", "Radar"] gives the
	 * column-stack code and then the line code, because unknown names fall back to line.
	 */
	private static int[] toTypes(List<String> list) {
		if (list == null) {
			return null;
		}
		int[] types = new int[list.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = DE_ChartFactory.chartTypeString2Integer(list.get(i));
		}
		return types;
	}

	/**
	 * One entry per output, in document order, with duplicates kept.
	 */
	public List<String> getIdList() {
		List<String> lIds = new ArrayList<>();
		for (Output o : this.outputs) {
			lIds.add(o.id);
		}
		return lIds;
	}

	@Override
	public String[] getIds() {
		return toArray(getIdList());
	}

	@Override
	public String getName(String id) {
		Output o = getOutput(id);
		return o == null ? null : o.name;
	}

	@Override
	public String getTitle(String id) {
		Output o = getOutput(id);
		return o == null ? null : o.title;
	}

	public String getSourceFilePath(String id) {
		Output o = getOutput(id);
		return o == null ? null : o.source;
	}

	public String[] getFilters(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.filters);
	}

	@Override
	public String[] getDatasetIdentifiers(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.identifiers);
	}

	@Override
	public String[] getXFields(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.xFields);
	}

	@Override
	public String[] getYLeftField(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.yLeft);
	}

	@Override
	public String[] getYRightField(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.yRight);
	}

	@Override
	public String[] getYLeftSeries(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.yLeftSeries);
	}

	@Override
	public String[] getYRightSeries(String id) {
		Output o = getOutput(id);
		return o == null ? null : toArray(o.yRightSeries);
	}

	@Override
	public int[] getYLeftType(String id) {
		Output o = getOutput(id);
		return o == null ? null : toTypes(o.yLeftTypes);
	}

	@Override
	public int[] getYRightType(String id) {
		Output o = getOutput(id);
		return o == null ? null : toTypes(o.yRightTypes);
	}
}
