/*
 * Shows the PLP results window: its buttons open the per-bar marginal cost dialog or the reservoir
 * volume and elevation dialog, each built anew on every click. It holds the results those dialogs
 * share: myPLPbar, filled only by DoReadResults, and myPLPtool. Closing the window only hides it,
 * so the results stay loaded.
 */
package de.braretro;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import de.beldelix.Utils;

/**
 * The PLP results window of the main window: one button for each results dialog. It keeps the
 * results the dialogs share: myPLPbar (read once by DoReadResults) and myPLPtool.
 */
public class PLPFrame extends Frame implements ActionListener {

   /**
    * Relative to the working directory; the trailing slash is needed because the file name is
    * appended directly.
    */
   static final String RESULTS_FOLDER = "PLPFiles/Resultados/";

   DeepEdit applet;
   /**
    * Null until DoReadResults(2) succeeds.
    */
   PLPbar myPLPbar = null;
   PLPtool myPLPtool = new PLPtool();

   public PLPFrame(DeepEdit a) {
      super("PLP Resultados");
      applet = a;
      setBackground(SystemColor.control);
      setFont(DeepEdit.TextFont);
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(gridbag);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      // REMAINDER above puts each label and button on its own full-width row.
      c.insets = new Insets(4, 8, 4, 8);
      Utils.makeLabel(this, "RESULTADOS DE PLP", gridbag, c, Color.blue);
      addButton("Costos Marginales por Barra", "Barras", gridbag, c);
      addButton("Vol\u00famenes y Cotas de Embalses", "Cotas", gridbag, c);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            setVisible(false);
         }
      });
      pack();
   }

   private void addButton(String text, String command, GridBagLayout gridbag, GridBagConstraints c) {
      Button button = new Button(text);
      gridbag.setConstraints(button, c);
      add(button);
      button.setActionCommand(command);
      button.addActionListener(this);
   }

   public void actionPerformed(ActionEvent ev) {
      if (ev.getActionCommand().equals("Barras"))
         new PLPBarrasOpFrame(applet);
      else
         new PLPCotasOpFrame(applet);
   }

   /** Reads a kind of PLP results; 2 = the results per bar of plpbar.csv into myPLPbar. */
   public void DoReadResults(int kind) throws IOException, PLPException {
      if (kind != 2)
         throw new PLPException("Resultados PLP desconocidos: " + kind);
      // The new results replace myPLPbar only after a full read, so a failed read keeps the
      // earlier results.
      PLPbar bar = new PLPbar();
      bar.read(RESULTS_FOLDER + "plpbar.csv");
      myPLPbar = bar;
   }
}
