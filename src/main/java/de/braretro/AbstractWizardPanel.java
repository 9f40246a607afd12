package de.braretro;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * One step of a wizard dialog. The wizard calls beforeShowingPanel when the step comes on screen
 * and beforeHidingPanel when it leaves.
 */
public abstract class AbstractWizardPanel extends JPanel {

	protected final JDialog wizard;

	public AbstractWizardPanel(JDialog wizard) {
		this.wizard = wizard;
	}

	public abstract void beforeShowingPanel();

	public abstract void beforeHidingPanel();
}
