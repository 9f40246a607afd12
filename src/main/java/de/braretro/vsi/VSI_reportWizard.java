/*
 * A non-modal dialog that moves through AbstractWizardPanel cards in a CardLayout and ends on a
 * report card. Each step is a card keyed by its list index. showStep calls beforeHidingPanel on
 * the current step before enterStep calls beforeShowingPanel on the next one. Forward on the last
 * step builds a PET_report from the folder chosen in step 1 and adds it as a further card. Back
 * from that card removes the report and re-enters the same step. Steps call setForwardEnabled to
 * turn Forward on or off.
 */
package de.braretro.vsi;

import de.braretro.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The VSI report wizard: Back, Forward and Cancel over its steps. Forward on the last step opens
 * the PET report of the chosen folder in a VSI_mainPanel; Back returns to the steps.
 */
public class VSI_reportWizard extends JDialog {

	/**
	 * The report card's key cannot clash with a step's key, because step keys are decimal indices.
	 */
	private static final String REPORT_CARD = "report";

	private final List<AbstractWizardPanel> steps = new ArrayList<>();
	private final VSI_report_Step1 step1;
	private final CardLayout cards = new CardLayout();
	private final JPanel pnlCards = new JPanel(cards);
	private final JButton btnBack = new JButton("< Back");
	private final JButton btnForward = new JButton("Forward >");
	private final JButton btnCancel = new JButton("Cancel");
	/**
	 * Index of the shown step, or -1 until the constructor calls showStep(0). While the report
	 * card is shown, it still names the last step.
	 */
	private int current = -1;
	/**
	 * Set only while the report card is shown. back() uses it to tell the report card from a step.
	 */
	private VSI_mainPanel reportPanel;

	public VSI_reportWizard(Frame owner) {
		super(owner, "VSI report", false);

		this.step1 = new VSI_report_Step1(this);
		this.steps.add(this.step1);
		// Cards are keyed by their list index as text, so showStep and enterStep can show a card
		// with String.valueOf(index).
		for (int i = 0; i < this.steps.size(); i++) {
			this.pnlCards.add(this.steps.get(i), String.valueOf(i));
		}

		btnBack.addActionListener(e -> back());
		btnForward.addActionListener(e -> forward());
		btnCancel.addActionListener(e -> dispose());

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnBack);
		pnlButtons.add(btnForward);
		pnlButtons.add(btnCancel);

		getContentPane().add(pnlCards, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		showStep(0);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setForwardEnabled(boolean enabled) {
		this.btnForward.setEnabled(enabled);
	}

	/**
	 * The -1 check skips beforeHidingPanel on the first show, when there is no current step yet.
	 */
	private void showStep(int index) {
		if (this.current != -1) {
			this.steps.get(this.current).beforeHidingPanel();
		}
		enterStep(index);
	}

	/**
	 * Does not call beforeHidingPanel. This lets back() re-enter the current step from the report
	 * card, because showReport has already hidden that step.
	 */
	private void enterStep(int index) {
		this.current = index;
		this.steps.get(index).beforeShowingPanel();
		this.cards.show(this.pnlCards, String.valueOf(index));
		this.btnBack.setEnabled(index > 0);
	}

	private void forward() {
		if (this.current < this.steps.size() - 1) {
			showStep(this.current + 1);
		} else {
			showReport();
		}
	}

	private void back() {
		// From the report card, Back drops the report panel and shows the same step again, not the
		// previous one. That step's beforeShowingPanel runs again.
		if (this.reportPanel != null) {
			this.pnlCards.remove(this.reportPanel);
			this.reportPanel = null;
			enterStep(this.current);
			pack();
		} else if (this.current > 0) {
			showStep(this.current - 1);
		}
	}

	/**
	 * Builds the PET report of the folder chosen in step 1 and shows it. A report that cannot be
	 * built (no mapping file, say) is reported and the wizard stays on its step.
	 */
	private void showReport() {
		String sFolder = this.step1.getSelectedOutputPath();
		PET_report report;
		try {
			report = new PET_report(sFolder);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Error creating report", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The step is hidden only after the report has been built, so the failure path above
		// leaves the step shown and still active.
		this.steps.get(this.current).beforeHidingPanel();
		this.reportPanel = new VSI_mainPanel(report);
		this.pnlCards.add(this.reportPanel, REPORT_CARD);
		this.cards.show(this.pnlCards, REPORT_CARD);
		// Back leads out of the report. Forward is turned off because there is no step beyond the
		// report.
		this.btnBack.setEnabled(true);
		this.btnForward.setEnabled(false);
		setTitle("VSI report - " + sFolder);
		pack();
		// pack may leave the dialog smaller than the report needs, so it is kept at least 900 by
		// 560 pixels; for example, a packed 700x600 becomes 900x600.
		setSize(Math.max(getWidth(), 900), Math.max(getHeight(), 560));
	}
}
