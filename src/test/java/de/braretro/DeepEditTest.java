/*
 * Starts the whole program through DeepEdit.main and checks that its frame is showing with its
 * five menus in order.
 */
package de.braretro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.MenuBar;

import org.junit.Test;

public class DeepEditTest {

	@Test(timeout = 30000)
	public void mainShowsTheMainWindowWithItsMenuBar() throws Exception {
		DeepEdit.main(new String[0]);
		// Waits until the events queued by main have run, so the frame is showing before it is
		// checked.
		EventQueue.invokeAndWait(() -> { });
		try {
			assertTrue(DeepEdit.frame.isShowing());
			MenuBar bar = DeepEdit.frame.getMenuBar();
			String[] menus = new String[bar.getMenuCount()];
			for (int i = 0; i < menus.length; i++)
				menus[i] = bar.getMenu(i).getLabel();
			assertArrayEquals(new String[] { "Market", "PLP", "PIET", "TPDB", "Reports" }, menus);
		} finally {
			// Runs even when an assertion fails, so no window outlives the test.
			DeepEdit.frame.dispose();
		}
	}
}
