package de.braretro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.Test;

public class DeepEditTest {

	@Test(timeout = 30000)
	public void mainShowsTheMainWindowWithItsMenuBar() throws Exception {
		DeepEdit.main(new String[0]);
		EventQueue.invokeAndWait(() -> { });
		try {
			assertTrue(DeepEdit.frame.isShowing());
			assertNotNull(DeepEdit.frame.getMenuBar());
		} finally {
			DeepEdit.frame.dispose();
		}
	}
}
