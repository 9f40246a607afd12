/*
 * Looks up actions by task and action name. On first use, reflection scans every public nested
 * enum that implements DE_Actionset and groups its constants in a static map keyed by lower-cased
 * task name. Both lookups ignore case, and a constant added to such an enum becomes findable with
 * no other change.
 */
package de.lorronia;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DE_ActionsetEnums {

	public static DE_Actionset getActionset(String actionName, String taskName) throws DE_ValidationException {

		// The map is built lazily by whichever lookup runs first.
		if (mActions == null) {
			initEnumsMap();
		}

		List<DE_Actionset> t_actions = mActions.get(taskName.toLowerCase());

		if (t_actions != null) {
			for (DE_Actionset action : t_actions) {

				// Case-insensitive, so action "OPENPETCASE" under task "Pet" finds
				// PET.openPETCase.
				if (action.toString().equalsIgnoreCase(actionName)) {
					return action;
				}
			}
		}

		throw new DE_ValidationException("Unsupported actionset --" + taskName + "-" + actionName);
	}

	public static DE_Actionset[] getActionset(String taskName) {

		if (mActions == null) {
			initEnumsMap();
		}

		List<DE_Actionset> actions = mActions.get(taskName.toLowerCase());

		if (actions != null) {
			return actions.toArray(new DE_Actionset[actions.size()]);
		}
		// An unknown task gives null here, while the two-argument form throws
		// DE_ValidationException.
		return null;
	}

	private static void initEnumsMap() {

		mActions = new HashMap<>();
		// getClasses returns only public member types, so a non-public nested enum would not be
		// scanned.
		Class[] myEnums = DE_ActionsetEnums.class.getClasses();
		for (Class enumType : myEnums) {
			if (enumType.isEnum()) {
				// Group the nested enum constants by their task name
				for (Object value : enumType.getEnumConstants()) {
					if (value instanceof DE_Actionset) {
						DE_Actionset action = (DE_Actionset) value;
						String taskName = action.getTaskName().toLowerCase();

						List<DE_Actionset> t_actions = mActions.get(taskName);

						// Check valid nested list
						if (t_actions == null) {
							t_actions = new LinkedList<>();
							t_actions.add(action);
						} else {
							t_actions.add(action);
						}

						// Storing the list back is what keeps a newly created list; for an
						// existing one it replaces the entry with itself.
						mActions.put(taskName.toLowerCase(), t_actions);
					}
				}
			}
		}
	}

	public interface DE_Actionset {

		public String getTaskName();
	}

	public enum PET implements DE_Actionset {
		newPETCase, openPETCase, savePETCase, saveAsPETCase, updateSchematicFromExcel, executePETCase;

		@Override
		public String getTaskName() {
			// The task name is the enum's simple name, "PET", which the map stores as "pet".
			return PET.class.getSimpleName();
		}
	}

	public enum Schematic implements DE_Actionset {
		New, Open, Save;

		@Override
		public String getTaskName() {
			return Schematic.class.getSimpleName();
		}
	}

	/**
	 * Fields Actionsets
	 */
	private static Map<String, List<DE_Actionset>> mActions;
}
