/*
 * Builds an AWT options window for reservoir results: stage number, reservoir name, simulation
 * number, and two checkboxes that choose initial or final volume and volume in Mm³ or elevation in
 * msnm. Each button reaches actionPerformed, which turns the simulation number into a Hidro key
 * and opens its own connection to the PLPRes ODBC data source to query plpemb.csv. The graph
 * buttons count the matching rows, query again to fill name and value arrays, and pass them to a
 * line or bar chart window. The table buttons write stage columns into two CSV files under
 * PLPFiles/Resultados and open a table viewer on them. When elevations are wanted, reservoir data
 * and conversion functions are loaded through mydbm before any query runs.
 */
package de.braretro;

import de.beldelix.Utils;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;


class PLPCotasOpFrame extends Frame implements KeyListener, ActionListener {
  /**
   * Owner of the dialogs, and the route to mydbm (applet.frame.MyPLPFrame.myPLPtool.mydbm), which
   * loads the volume-to-elevation functions and evaluates them.
   */
  DeepEdit    applet;
  
  protected Font TextDialogFont;
  protected FontMetrics TextDialogFontMetrics;
  
  TextField MyTextField1 = null;
  TextField MyTextField2 = null;
  TextField MyTextField3 = null;
  
  Checkbox CheckType = null;
  Checkbox CheckUnit = null;
  
  /**
   * The table writers are fields rather than locals so the catch block of the table actions can
   * still reach and close them after a failure part way through.
   */
  Writer f1;
  Writer ff1;
  BufferedWriter f2;
  BufferedWriter ff2;
  
  /**
   * Only the Grafica Etapas branch uses this field; the other branches declare a local auxf with
   * the same name that hides it.
   */
  double auxf = 0.0;
  
  /**
   * Lays out the window in rows with one GridBagLayout. Components are added left to right with
   * gridwidth 6, and setting gridwidth to REMAINDER before a component makes it the last one in
   * its row. Each section starts with a blue heading that fills a whole row, and blank labels pad
   * the rows so the buttons line up.
   */
  PLPCotasOpFrame(DeepEdit app){
    super("PLP Resultados de Vol\u00fAmenes en Embalses");
    applet = app;
    setBackground(SystemColor.control);
    
    Button button1;
    Button button2;
    Button button3;
    TextDialogFont = DeepEdit.TextFont;
    TextDialogFontMetrics = getFontMetrics(TextDialogFont);
    setFont(TextDialogFont);
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    
    setLayout(gridbag);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 1.0;
    c.gridwidth = 6;
    c.gridx = GridBagConstraints.RELATIVE;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, "OPCIONES GENERALES", gridbag, c, Color.blue);
    c.gridwidth = 6;
    c.anchor = GridBagConstraints.WEST;

    Utils.makeLabel(this, "Etapa:", gridbag, c);
    // Pressing Enter in any of the three text fields also fires actionPerformed, with the
    // TextField as the source.
    MyTextField1 = Utils.makeTField(this, "1", gridbag, c, 10);
    MyTextField1.addActionListener(this);
    Utils.makeLabel(this, "(#)", gridbag, c);
    Utils.makeLabel(this, "Embalse:", gridbag, c);
    MyTextField2 = Utils.makeTField(this, "?", gridbag, c, 10);
    MyTextField2.addActionListener(this);
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, "(Nombre)", gridbag, c);
    c.gridwidth = 6;
    c.anchor = GridBagConstraints.WEST;

    Utils.makeLabel(this, "Simulaci\u00f3n:", gridbag, c);
    MyTextField3 = Utils.makeTField(this, "1", gridbag, c, 10);
    MyTextField3.addActionListener(this);
    Utils.makeLabel(this, "(#)", gridbag, c);
    Utils.makeLabel(this, " ", gridbag, c);
    CheckType = Utils.makeCheckbox(this, "Vol. Ini/Fin?", gridbag, c, true);
    add(CheckType);
    c.gridwidth = GridBagConstraints.REMAINDER;
    CheckUnit = Utils.makeCheckbox(this, "Mm\u00b3/msnm?", gridbag, c, true);
    
    c.gridwidth = 6;
    c.gridx = GridBagConstraints.RELATIVE;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, "OPCIONES PARA GRAFICAR", gridbag, c, Color.blue);
    c.gridwidth = 6;
    c.anchor = GridBagConstraints.WEST;

    Utils.makeLabel(this, " ", gridbag, c);
    // The action command, not the button text, selects the branch in actionPerformed, so the
    // visible label can change without touching the dispatch.
    button1 = new Button("Grafica Etapas/Emb/Sim");
    gridbag.setConstraints(button1,c);
    add(button1);
    button1.setActionCommand("Grafica Etapas");
    button1.addActionListener(this);

    Utils.makeLabel(this, " ", gridbag, c);
    Utils.makeLabel(this, " ", gridbag, c);
    button3 = new Button("Grafica Embalses/Etapa/Sim");

    gridbag.setConstraints(button3,c);
    add(button3);
    button3.setActionCommand("Grafica Embalses");
    button3.addActionListener(this);
    c.gridwidth = GridBagConstraints.REMAINDER;

    Utils.makeLabel(this, " ", gridbag, c);

    c.gridwidth = 6;
    c.gridx = GridBagConstraints.RELATIVE;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, "OPCIONES DE TABLAS DE RESULTADOS", gridbag, c, Color.blue);
    c.gridwidth = 6;
    c.anchor = GridBagConstraints.WEST;

    Utils.makeLabel(this, " ", gridbag, c);
    Button buttonT1 = new Button("Tabla Etapas/Embalses");
    gridbag.setConstraints(buttonT1,c);
    add(buttonT1);
    buttonT1.setActionCommand("Tabla1");
    buttonT1.addActionListener(this);
    Utils.makeLabel(this, " ", gridbag, c);
    Utils.makeLabel(this, " ", gridbag, c);
    Button buttonT2 = new Button("Tabla Etapas/Simulaciones");
    gridbag.setConstraints(buttonT2,c);
    add(buttonT2);
    buttonT2.setActionCommand("Tabla2");
    buttonT2.addActionListener(this);
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, " ", gridbag, c);
    
    c.gridwidth = 6;
    c.gridx = GridBagConstraints.RELATIVE;
    c.weightx = 0.0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, "OPCIONES DE CONTROL", gridbag, c, Color.blue);
    c.gridwidth = 6;
    c.anchor = GridBagConstraints.WEST;

    Utils.makeLabel(this, " ", gridbag, c);
    Utils.makeLabel(this, " ", gridbag, c);
    button2 = new Button("Cancelar");
    gridbag.setConstraints(button2,c);
    add(button2);
    button2.setActionCommand("Cancelar");
    button2.addActionListener(this);

    Utils.makeLabel(this, " ", gridbag, c);
    Utils.makeLabel(this, " ", gridbag, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    Utils.makeLabel(this, " ", gridbag, c);
    
    // Closing the window hides and disposes it, the same as Cancelar and the Escape key.
    // Key presses go to the component that has the focus, so each one passes them on.
    for (Component comp : getComponents()) comp.addKeyListener(this);
    addWindowListener(new WindowAdapter() {
			public void windowClosing (WindowEvent event) {
				setVisible(false);
				dispose();
			}
    });
    
    // pack sizes the frame to the preferred sizes of its rows before it is shown.
    pack();
    setVisible(true);
  }
  /**
   * Draws nothing of its own; the AWT controls paint themselves.
   */
  public void paint(Graphics g)
  {
  }
  /**
   * Only Escape is handled. It hides and disposes the frame, the same as Cancelar.
   */
  public void keyPressed(KeyEvent event){
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
      setVisible(false);
      dispose();
    }
  }
  
  public void keyReleased(KeyEvent event) {
  }
  
  public void keyTyped(KeyEvent event) {
  }

  /**
   * Dispatches on the action command of the button that was pressed. The unit loading and the
   * simulation parsing always run first, so an Enter in a text field still reloads the conversion
   * data and checks the simulation number. It then does nothing more, because its source is not a
   * Button.
   */
  public void actionPerformed(ActionEvent ev) {
    Object obj = ev.getSource();
    String label = ev.getActionCommand();
		int dim = 0;
    String ll = "";
    String lll = "";
    
    // With the unit box cleared, values are shown as elevations. Reservoirs and the elevation
    // functions are reloaded on every action, including Cancelar, so evalVol2Cota has current
    // data. A failure here is only reported, and the action goes on.
    if (!CheckUnit.getState()) {
      try {
        applet.frame.MyPLPFrame.myPLPtool.mydbm.getReservoirs();
        applet.frame.MyPLPFrame.myPLPtool.mydbm.loadFuncCotaVol();
      }
      catch (Exception ee) {
        ee.printStackTrace();
        System.out.println("Error en Funci\u00f3n loadFuncCotaVol.");
        String message = ee.toString();
        String DlgButtons[] = {"OK"};
        new SimpleDialog(applet.frame, "loadFuncCotaVol Information", message, DlgButtons, 1, 0, 0, 1);
      }
    }

    // The Hidro key is always 6 characters: 7 gives "Sim  7", 42 gives "Sim 42", 123 gives
    // "Sim123". Any number outside 1..999, including 0 and negatives, selects "MEDIA". Text that is
    // no number is shown as an error and ends the action, except Cancelar, which still closes.
    int h = 0;
    try {
      h = Integer.parseInt(MyTextField3.getText());
    }
    catch (NumberFormatException ee) {
      // For Cancelar a bad number leaves h at 0, which selects "MEDIA" and then reaches the
      // closing branch.
      if (!label.equals("Cancelar")) {
        ee.printStackTrace();
        String message = ee.toString();
        String DlgButtons[] = {"OK"};
        new SimpleDialog(applet.frame, "Reading Page CotasOp Information", message, DlgButtons, 1, 0, 0, 1);
        return;
      }
    }
    String mihidro;
    if (h>=1 && h<10) {
      mihidro = "Sim  " + h;
    }
    else if (h>=10 && h<100) {
      mihidro = "Sim " + h;
    }
    else if (h>=100 && h<1000) {
      mihidro = "Sim" + h;
    }
    else {
      System.out.println("");
      System.out.println("Se consider\u00f3 la media como simulaci\u00f3n");
      System.out.println("");
      mihidro = "MEDIA";
    }
    
    if (obj instanceof Button) {
      if (label.equals("Grafica Etapas")) {
        try {
          // Each action loads the JDBC-ODBC bridge driver and opens a fresh connection to the
          // PLPRes data source with an empty user and password, closing it before the chart or
          // table opens.
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          String dsn = new String("jdbc:odbc:PLPRes");
          String user = new String("");
          String password = new String("");
          Connection conPLPRes = DriverManager.getConnection(dsn, user, password);

          conPLPRes.setAutoCommit(true);
          Statement s = conPLPRes.createStatement();
          
          // The first query only counts the rows for this reservoir and simulation, so the arrays
          // can be sized. The second query must return the same rows, or the fill loop runs past
          // the arrays and the catch block reports the exception.
          ResultSet r = s.executeQuery("SELECT EmbNom\tFROM plpemb.csv   WHERE EmbNom='" + sqlText(MyTextField2.getText()) +"'   AND Hidro='" + mihidro + "'");
          int i = 0;
          while (r.next()) {
            i+=1;
          }
          dim=i;
          if (dim!=0) {
            String[] BarName = new String[dim];
            double[] BarValue = new double[dim];
            
            for (i = 0; i<dim; i++) {
              BarName[i] = "Etapa ";
              BarValue[i] = 0.0;
            }
            
            // Rows come in ascending stage order, so the line chart runs left to right through
            // time.
            r = s.executeQuery("SELECT *\tFROM plpemb.csv   WHERE EmbNom='" + sqlText(MyTextField2.getText()) +"'   AND Hidro='" + mihidro + "' ORDER BY Etapa ASC");
            i=0;
            String unit = "Mm\u00b3";
            while (r.next()) {
              // Each point is labelled "Etapa " plus the stage value read from the row, e.g.
              // "Etapa 12".
              BarName[i] = BarName[i] + r.getString("Etapa");
              // EmbFac scaled by one million times the stored volume gives the value in Mm³. For
              // example, EmbFac 2,000,000 gives a factor of 2.0, so EmbVini 500 becomes 1000.
              auxf = r.getDouble("EmbFac") / 1000000;
              if (CheckType.getState()) {
                if (CheckUnit.getState()) {
                  BarValue[i] = r.getDouble("EmbVini") * auxf;
                }
                else {
                  // The unit string only changes when elevations are computed; it becomes part of
                  // the chart title.
                  unit = "msnm";
                  // The elevation uses the reservoir name as typed in the field, the same name
                  // that filtered the query.
                  BarValue[i] = applet.frame.MyPLPFrame.myPLPtool.mydbm.evalVol2Cota(r.getDouble("EmbVini") * auxf, MyTextField2.getText());
                }
              }
              else {
                if (CheckUnit.getState()) {
                  BarValue[i] = r.getDouble("EmbVfin") * auxf;
                }
                else {
                  unit = "msnm";
                  BarValue[i] = applet.frame.MyPLPFrame.myPLPtool.mydbm.evalVol2Cota(r.getDouble("EmbVfin") * auxf, MyTextField2.getText());
                }
              }
              i+=1;
            }
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
            // The Vol. Ini/Fin box chooses both the column plotted and the title, EmbVini when
            // checked and EmbVfin when cleared.
            if (CheckType.getState()) {
              new PLPLineGFrame("Vol\u00fAmenes (EmbVini "  + unit + ") por Etapa : " + MyTextField2.getText() + "--" + mihidro, dim, "EmbVini", BarName, BarValue);
            }
            else {
              new PLPLineGFrame("Vol\u00fAmenes (EmbVfin " + unit + ") por Etapa : " + MyTextField2.getText() + "--" + mihidro, dim, "EmbVfin", BarName, BarValue);
            }
          }
          else {
            String DlgButtons[] = {"OK"};
            String message = "Error: No se encontraron datos";
            new SimpleDialog(applet.frame, "Caution:", message, DlgButtons, 1, 0, 0, 2);
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
          }
        }
        catch (Exception ee) {
          ee.printStackTrace();
          System.out.println("Error en Lectura de Embalses.");
          String message = ee.toString();
          String DlgButtons[] = {"OK"};
          new SimpleDialog(applet.frame, "Reading Page CotasOp Information", message, DlgButtons, 1, 0, 0, 1);
        }
      }
      else if (label.equals("Grafica Embalses")) {
        try {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          String dsn = new String("jdbc:odbc:PLPRes");
          String user = new String("");
          String password = new String("");
          Connection conPLPRes = DriverManager.getConnection(dsn, user, password);

          conPLPRes.setAutoCommit(true);
          Statement s = conPLPRes.createStatement();
          
          // The stage is parsed as an int and placed in the query unquoted. Text that is not a
          // number throws a NumberFormatException, which the catch below shows in a dialog.
          ResultSet r = s.executeQuery("SELECT Etapa\tFROM plpemb.csv   WHERE Etapa=" + Integer.parseInt(MyTextField1.getText().trim()) + "   AND Hidro='" + mihidro + "'");
          int i = 0;
          while (r.next()) {
            i+=1;
          }
          dim=i;
          if (dim!=0) {
            String[] BarName = new String[dim];
            double[] BarValue = new double[dim];

            for (i = 0; i<dim; i++) {
              BarName[i] = "Emb. ";
              BarValue[i] = 0.0;
            }
            // Rows are sorted by the chosen volume, largest first, so the bars appear in
            // descending order of volume.
            if (CheckType.getState()) {
              r = s.executeQuery("SELECT *\tFROM plpemb.csv   WHERE Etapa=" + Integer.parseInt(MyTextField1.getText().trim()) + "   AND Hidro='" + mihidro + "' ORDER BY EmbVini DESC");
            }
            else {
              r = s.executeQuery("SELECT *\tFROM plpemb.csv   WHERE Etapa=" + Integer.parseInt(MyTextField1.getText().trim()) + "   AND Hidro='" + mihidro + "' ORDER BY EmbVfin DESC");
            }
            i = 0;
            double auxf = 0.0;
            String unit = "Mm\u00b3";
            while (r.next()) {
              // Each bar is named after its reservoir, and that same name selects the elevation
              // function for the conversion.
              BarName[i] = r.getString("EmbNom");
              auxf = r.getDouble("EmbFac") / 1000000;
              if (CheckType.getState()) {
                if (CheckUnit.getState()) {
                  BarValue[i] = r.getDouble("EmbVini") * auxf;
                }
                else {
                  unit = "msnm";
                  BarValue[i] = applet.frame.MyPLPFrame.myPLPtool.mydbm.evalVol2Cota(r.getDouble("EmbVini") * auxf, BarName[i]);
                }
              }
              else {
                if (CheckUnit.getState()) {
                  BarValue[i] = r.getDouble("EmbVfin") * auxf;
                }
                else {
                  unit = "msnm";
                  BarValue[i] = applet.frame.MyPLPFrame.myPLPtool.mydbm.evalVol2Cota(r.getDouble("EmbVfin") * auxf, BarName[i]);
                }
              }
              i+=1;
            }
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
            if (CheckType.getState()) {
              new PLPBarFrame("Vol\u00fAmenes (EmbVini " + unit + ") en Etapa : "  + MyTextField1.getText() + "--" + mihidro, dim, "EmbVini", BarName, BarValue);
            }
            else {
              new PLPBarFrame("Vol\u00fAmenes (EmbVfin " + unit + ") en Etapa : "  + MyTextField1.getText() +  "--" + mihidro, dim, "EmbVfin", BarName, BarValue);
            }
          }
          else {
            String DlgButtons[] = {"OK"};
            String message = "Error: No se encontraron datos";
            new SimpleDialog(applet.frame, "Caution:", message, DlgButtons, 1, 0, 0, 2);
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
          }
        }
        catch (Exception ee) {
          ee.printStackTrace();
          System.out.println("Error en Lectura de Embalses.");
          String message = ee.toString();
          String DlgButtons[] = {"OK"};
          new SimpleDialog(applet.frame, "Reading Page CotasOp Information", message, DlgButtons, 1, 0, 0, 1);
        }
      }
      else if (label.equals("Tabla1")) {
        String title = "";
        try {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          String dsn = new String("jdbc:odbc:PLPRes");
          String user = new String("");
          String password = new String("");
          Connection conPLPRes = DriverManager.getConnection(dsn, user, password);

          conPLPRes.setAutoCommit(true);
          Statement s = conPLPRes.createStatement();

          // The table is split across two files, because one row holds at most 250 stage columns.
          // The writers are fields, set to null only after the data rows are written; the paths
          // with no rows or an error only close them.
          f1 = new FileWriter("PLPFiles/Resultados/tabla1.csv");
          f2 = new BufferedWriter(f1);

          ff1 = new FileWriter("PLPFiles/Resultados/tabla1b.csv");
          ff2 = new BufferedWriter(ff1);

          // The header row counts the stages of the typed reservoir. Stages 1 to 250 go into the
          // first file and the rest into the second, each file starting with its own EmbNom
          // column. For example, 300 rows give tabla1 the columns EmbNom,Etapa 1..Etapa 250 and
          // tabla1b the columns EmbNom,Etapa 251..Etapa 300.
          ResultSet r = s.executeQuery("SELECT Etapa\tFROM plpemb.csv   WHERE EmbNom='" + sqlText(MyTextField2.getText()) + "'   AND Hidro='" + mihidro + "'");
          int i = 0;
          ll = "EmbNom";
          lll = "EmbNom";
          while (r.next()) {
            i+=1;
            if (i<251) {
              ll = ll + ",Etapa " + i;
            }
            else {
              lll = lll + ",Etapa " + i;
            }
          }
          dim=i;
          if (dim!=0) {
            if (CheckUnit.getState()) {
              title = "VOLUMENES DE CENTRALES DE EMBALSE [Mm\u00b3]";
            }
            else {
              title = "COTAS DE CENTRALES DE EMBALSE [msnm]";
            }
            f2.write(ll);
            f2.newLine();
            
            ff2.write(lll);
            ff2.newLine();

            // This query takes every reservoir of the simulation, sorted by name and then stage,
            // and cuts the rows into lines of dim values each. It relies on every reservoir having
            // as many stages as the typed one. With dim 3 and rows A1 A2 A3 B1 B2 B3, one line is
            // written for A after its third row and one for B after its sixth.
            r = s.executeQuery("SELECT *\tFROM plpemb.csv   WHERE Hidro='" + mihidro + "' ORDER BY EmbNom, Etapa ASC");
            i = 0;
            double auxf = 0.0;
            double value = 0.0;
            String embname = "";
            ll = "";
			lll = "";
            while (r.next()) {
              // A counter of zero marks the first row of a reservoir, so both buffers restart with
              // its name.
              if (i==0) {
                ll = r.getString("EmbNom");
                embname = ll;
				lll = ll;
              }

              if (i<dim) {
                auxf = r.getDouble("EmbFac") / 1000000;
                if (CheckType.getState()) {
                  value = r.getDouble("EmbVini") * auxf;
                }
                else {
                  value = r.getDouble("EmbVfin") * auxf;
                }
                if (!CheckUnit.getState()) {
                  // Here the conversion uses the name read from the row, so each reservoir gets
                  // its own elevation function.
                  value = applet.frame.MyPLPFrame.myPLPtool.mydbm.evalVol2Cota(value, embname);
                  // Rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346, and ends as
                  // 123.46.
                  value = Math.round(value * 100.0) / 100.0;
                }

                // The value index counts from 0 while the header counter counts from 1, so both
                // split after the 250th stage.
                if (i<250) {
                  ll = ll + "," + value;
                }
                else {
				  lll = lll + "," + value;
                }
                i+=1;
              }
              // Once a reservoir has dim values, its line goes to both files and the counter
              // resets for the next reservoir. When dim is 250 or less, the second file gets only
              // the name on each line.
              if (i==dim) {
				f2.write(ll);
                f2.newLine();

                ff2.write(lll);
                ff2.newLine();
                i = 0;
              }
            }
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
			
			// Closing the BufferedWriter first flushes its buffer into the FileWriter beneath it.
			f2.close();
            f1.close();
            f2 = null;
            f1 = null;
            
			ff2.close();
            ff1.close();
            ff2 = null;
            ff1 = null;
            
            // The viewer gets the file name and the data source name. The second viewer opens only
            // when there were more than 250 stages.
            new DBReadTableFrame("PLPRes", title + " I", "tabla1.csv", 400, 600, "No Importa");
            if (dim>250) new DBReadTableFrame("PLPRes", title + " II", "tabla1b.csv", 400, 600, "No Importa");
          }
          else {
            String DlgButtons[] = {"OK"};
            String message = "Error: No se encontraron datos";
            new SimpleDialog(applet.frame, "Caution:", message, DlgButtons, 1, 0, 0, 2);
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
            // With no rows, only the header lines have been written. Closing the BufferedWriters
            // also closes the FileWriters beneath them.
            f2.close();
            ff2.close();
          }
        }
        catch (Exception ee) {
          ee.printStackTrace();
          // Closes whichever buffered writers are still set and ignores errors from closing, so
          // the dialog shows the original exception.
          try { if (f2 != null) f2.close(); if (ff2 != null) ff2.close(); } catch (Exception e2) { }
          System.out.println("Error en Lectura de Cotas de Embalses.");
          String message = ee.toString();
          String DlgButtons[] = {"OK"};
          new SimpleDialog(applet.frame, "Reading Page CotasOp Information", message, DlgButtons, 1, 0, 0, 1);
        }
      }
      else if (label.equals("Tabla2")) {
        String title = "";
        try {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          String dsn = new String("jdbc:odbc:PLPRes");
          String user = new String("");
          String password = new String("");
          Connection conPLPRes = DriverManager.getConnection(dsn, user, password);

          conPLPRes.setAutoCommit(true);
          Statement s = conPLPRes.createStatement();

          f1 = new FileWriter("PLPFiles/Resultados/tabla2.csv");
          f2 = new BufferedWriter(f1);

          ff1 = new FileWriter("PLPFiles/Resultados/tabla2b.csv");
          ff2 = new BufferedWriter(ff1);

          // Same layout as Tabla1, but the lines are simulations of one reservoir, and the header
          // is sized by that reservoir's stages in the chosen simulation.
          ResultSet r = s.executeQuery("SELECT Etapa\tFROM plpemb.csv   WHERE EmbNom='" + sqlText(MyTextField2.getText()) + "'   AND Hidro='" + mihidro + "'");
          int i = 0;
          ll = "Simulaci\u00f3n";
          lll = "Simulaci\u00f3n";
          while (r.next()) {
              i+=1;
              if (i<251) {
                ll = ll + ",Etapa " + i;
              }
              else {
                lll = lll + ",Etapa " + i;
              }
            }
          dim=i;
          if (dim!=0) {
            if (CheckUnit.getState()) {
              title = "VOLUMENES DE CENTRAL DE EMBALSE " + MyTextField2.getText() + " [Mm\u00b3]";
            }
            else {
              title = "COTAS DE CENTRAL DE EMBALSE " + MyTextField2.getText() + " [msnm]";
            }
            f2.write(ll);
            f2.newLine();

            ff2.write(lll);
            ff2.newLine();
           
            // This query has no Hidro filter, so it returns every simulation of the reservoir,
            // grouped by Hidro and then stage. Each group of dim rows becomes one line that starts
            // with its Hidro key.
            r = s.executeQuery("SELECT *\tFROM plpemb.csv   WHERE EmbNom='" + sqlText(MyTextField2.getText()) + "' ORDER BY Hidro, Etapa ASC");
            i = 0;
            ll = "";
            lll = "";
            // All lines are converted with the typed reservoir name, because this table covers
            // only that reservoir.
            String embname = MyTextField2.getText();
            double auxf = 0.0;
            double value = 0.0;
            while (r.next()) {
              if (i==0) {
                ll = r.getString("Hidro");
				lll = ll;
              }

              if (i<dim) {
                auxf = r.getDouble("EmbFac") / 1000000;
                if (CheckType.getState()) {
                  value = r.getDouble("EmbVini") * auxf;
                }
                else {
                  value = r.getDouble("EmbVfin") * auxf;
                }
                if (!CheckUnit.getState()) {
                  value = applet.frame.MyPLPFrame.myPLPtool.mydbm.evalVol2Cota(value, embname);
                  value = Math.round(value * 100.0) / 100.0;
                }
                
                if (i<250) {
                  ll = ll + "," + value;
                }
                else {
				  lll = lll + "," + value;
                }
                i+=1;
              }
              if (i==dim) {
                f2.write(ll);
                f2.newLine();

				ff2.write(lll);
                ff2.newLine();
                i = 0;
              }
            }
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
          
			f2.close();
            f1.close();
            f2 = null;
            f1 = null;
            
			ff2.close();
            ff1.close();
            ff2 = null;
            ff1 = null;
            
            new DBReadTableFrame("PLPRes", title + " I", "tabla2.csv", 400, 600, "No Importa");
            if (dim>250) new DBReadTableFrame("PLPRes", title + " II", "tabla2b.csv", 400, 600, "No Importa");
          }
          else {
            String DlgButtons[] = {"OK"};
            String message = "Error: No se encontraron datos";
            new SimpleDialog(applet.frame, "Caution:", message, DlgButtons, 1, 0, 0, 2);
            s.close();
            conPLPRes.commit();
            conPLPRes.close();
            f2.close();
            ff2.close();
          }
        }
        catch (Exception ee) {
          ee.printStackTrace();
          try { if (f2 != null) f2.close(); if (ff2 != null) ff2.close(); } catch (Exception e2) { }
          System.out.println("Error en Lectura de Cotas de Embalses.");
          String message = ee.toString();
          String DlgButtons[] = {"OK"};
          new SimpleDialog(applet.frame, "Reading Page CotasOp Information", message, DlgButtons, 1, 0, 0, 1);
        }
      }      
      else {
        // Cancelar is the only button command left, so it closes the window.
        setVisible(false);
        dispose();
      }
    }
  }

  // Doubles single quotes so text can be placed inside an SQL string literal
  private static String sqlText(String text) {
    // Doubles each single quote so the text stays inside one SQL string literal: a'b becomes a''b.
    // A null gives an empty string.
    return text == null ? "" : text.replace("'", "''");
  }
}
