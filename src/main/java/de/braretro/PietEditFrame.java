/*
 * Shows a form for the schematic path and the PIETDB path, each with a browse button, plus one
 * button per emission model. A model button reads the schematic, opens the PIETDB as an Access
 * database, runs the chosen model constructor on both and then closes the connection. Failures in
 * the first two steps are shown in an error dialog and stop the run before the model starts.
 */
package de.braretro;

import de.beldelix.Utils;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.JOptionPane;

/**
 * The PIET window: the schematic file (its centroids) and the PIETDB file the models
 * run on, and one button per model, the electric model (PIETE) and the urban model (PIETUrbano).
 */
public class PietEditFrame extends Frame {

   private DeepEdit app;
   TextField schematicField;
   TextField dbField;
   Button electricButton;
   Button urbanButton;

   public PietEditFrame(DeepEdit app) {
      super("PIET emission models");
      this.app = app;
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(gridbag);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new java.awt.Insets(4, 4, 4, 4);

      // Label and field take one cell each, and the browse button with REMAINDER ends the row.
      c.gridwidth = 1;
      Utils.makeLabel(this, "Schematic file", gridbag, c);
      schematicField = Utils.makeTField(this, "", gridbag, c, 40);
      c.gridwidth = GridBagConstraints.REMAINDER;
      addBrowseButton(schematicField, gridbag, c);

      // Read once when the window is built; a later change to config.xml does not update the
      // field.
      String dbName = DeepEdit.getOptionValue("PIETDBName");
      c.gridwidth = 1;
      Utils.makeLabel(this, "PIETDB file", gridbag, c);
      dbField = Utils.makeTField(this, dbName == null ? "database/PIETDB.mdb" : dbName, gridbag, c, 40);
      c.gridwidth = GridBagConstraints.REMAINDER;
      addBrowseButton(dbField, gridbag, c);

      c.gridwidth = 1;
      electricButton = new Button("Electric model (PIETE)");
      electricButton.addActionListener(e -> runModel(false));
      gridbag.setConstraints(electricButton, c);
      add(electricButton);
      c.gridwidth = GridBagConstraints.REMAINDER;
      urbanButton = new Button("Urban model (PIETUrbano)");
      urbanButton.addActionListener(e -> runModel(true));
      gridbag.setConstraints(urbanButton, c);
      add(urbanButton);

      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            setVisible(false);
         }
      });
      pack();
   }

   private void addBrowseButton(TextField field, GridBagLayout gridbag, GridBagConstraints c) {
      Button browse = new Button("...");
      browse.addActionListener(e -> {
         // The chooser accepts files or folders, and a cancel leaves the field unchanged.
         String path = Utils.getJavaFullPathChooser(this);
         if (path != null)
            field.setText(path);
      });
      gridbag.setConstraints(browse, c);
      add(browse);
   }

   /** Reads the schematic, opens the PIETDB and runs the urban or the electric model on them. */
   private void runModel(boolean urban) {
      PietSchematic schematic;
      try {
         // Any exception from reading the schematic stops the run before the database is opened.
         schematic = new PietSchematic(schematicField.getText().trim());
      } catch (Exception e) {
         showError(e);
         return;
      }
      String dbName = dbField.getText().trim();
      // Opened as Access; a path that does not exist yet takes the new-file branch of
      // OpenJDBCConnection.
      Connection conn = DeepEdit.OpenJDBCConnection(dbName, true);
      if (conn == null) {
         showError(new PIETException("Couldn't open PIETDB " + dbName));
         return;
      }
      // The model runs in its constructor on the event thread, so the window waits until it
      // returns.
      try {
         if (urban)
            new PIETUrbano(schematic, conn, app);
         else
            new PIETE(schematic, conn, app);
      } finally {
         // Runs whether the model returns or throws, so the connection is never left open.
         DeepEdit.CloseJDBCConnection(conn);
      }
   }

   /** Shows the error of a model run in a dialog. */
   public void showError(Exception e) {
      // Some exceptions have no message, so toString gives at least the exception class.
      JOptionPane.showMessageDialog(this, e.getMessage() == null ? e.toString() : e.getMessage(),
            "PIET error", JOptionPane.ERROR_MESSAGE);
   }
}
