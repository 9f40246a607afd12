/*
 * Wizard step that asks for an output folder and keeps the owning wizard's Forward button in step
 * with whether the folder field holds any text. The path can be typed, which fires the document
 * listener, or picked with the browse button, which sets the text and the Forward state itself.
 * Each time the step is shown, beforeShowingPanel applies the same empty-or-not rule again.
 * getSelectedOutputPath returns the raw text without checking that the folder exists.
 */
package de.braretro.vsi;

import de.braretro.AbstractWizardPanel;
import de.beldelix.Utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VSI_report_Step1 extends AbstractWizardPanel {

	private final VSI_reportWizard wiz;
	
	public VSI_report_Step1(VSI_reportWizard wiz) {
		super(wiz);
		// The listeners built in initComponents read this field whenever they fire, so it has to
		// hold the wizard before any edit or click reaches them.
		this.wiz =  wiz;
		initComponents();
	}
	
	/**
	 * Returns whatever the field holds, typed or chosen; an empty string means no folder has been
	 * given.
	 */
	public String getSelectedOutputPath(){
		return this.txtOutputFolder.getText();
	}
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblOutFolder = new JLabel();
        txtOutputFolder = new JTextField();
        btnBrowseFolder = new JButton();

        lblOutFolder.setText("Output Folder:");

        // Text typed or deleted by hand turns Forward on or off as browsing does.
        txtOutputFolder.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent evt) {
                // Insertions and removals reuse the changedUpdate rule, so every edit re-evaluates
                // Forward.
                changedUpdate(evt);
            }

            @Override
            public void removeUpdate(DocumentEvent evt) {
                changedUpdate(evt);
            }

            @Override
            public void changedUpdate(DocumentEvent evt) {
                // Any non-empty text enables Forward, whitespace included: " " enables it, ""
                // disables it.
                wiz.setForwardEnabled(!"".equals(txtOutputFolder.getText()));
            }
        });

        btnBrowseFolder.setText("...");
        btnBrowseFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnBrowseFolderActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(lblOutFolder)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtOutputFolder, GroupLayout.PREFERRED_SIZE, 241, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnBrowseFolder, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(31, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(100, 100, 100)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(lblOutFolder)
                    .addComponent(txtOutputFolder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnBrowseFolder))
                .addContainerGap(177, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

	private void btnBrowseFolderActionPerformed(ActionEvent evt) {
		  // A null result from the chooser is handled below by clearing the field.
		  String sPath = Utils.getJavaFullPathChooser(null);
          if (sPath != null) {
              // setText also fires the document listener, which sets the same Forward state, so
              // the explicit call below repeats that result.
              this.txtOutputFolder.setText(sPath);
              wiz.setForwardEnabled(true);
          } else {
              // A null result wipes any path entered earlier as well, and Forward goes off with
              // it.
              this.txtOutputFolder.setText("");
              wiz.setForwardEnabled(false);
          }
	}

	@Override
	public void beforeShowingPanel() {
		// Forward is a wizard-wide setting, so it is rebuilt from the field each time this step
		// appears; a path entered before stays accepted when the user comes back.
		wiz.setForwardEnabled(!"".equals(this.txtOutputFolder.getText()));
	}

	/**
	 * Nothing is stored on leaving; the path is read on demand through getSelectedOutputPath.
	 */
	@Override
	public void beforeHidingPanel() {
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnBrowseFolder;
    private JLabel lblOutFolder;
    private JTextField txtOutputFolder;
    // End of variables declaration//GEN-END:variables
}
