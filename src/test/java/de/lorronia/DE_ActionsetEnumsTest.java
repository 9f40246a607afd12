/*
 * Checks DE_ActionsetEnums lookup: action "open" with task "schematic" gives Schematic.Open, an
 * unknown action throws DE_ValidationException, task "pet" lists six actionsets, and an unknown
 * task gives null.
 */
package de.lorronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DE_ActionsetEnumsTest {

	@Test
	public void actionsetsAreFoundByTaskAndAction() throws DE_ValidationException {
		assertSame(DE_ActionsetEnums.Schematic.Open, DE_ActionsetEnums.getActionset("open", "schematic"));
		try {
			DE_ActionsetEnums.getActionset("fly", "schematic");
			fail("an unknown action must be refused");
		} catch (DE_ValidationException expected) {
		}
		assertEquals(6, DE_ActionsetEnums.getActionset("pet").length);
		assertNull(DE_ActionsetEnums.getActionset("nothing"));
	}
}
