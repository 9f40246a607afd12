/*
 * Starts the program: main builds the one MainFrame, whose menu bar opens the market simulator,
 * the PLP and PIET windows, the dispatch-results import and the VSI report wizard. Options live in
 * config.xml in the working directory and are read again from disk on each lookup, so no copy is
 * kept in memory. OpenJDBCConnection opens Access files through the ODBC bridge or SQLite files,
 * and gives a file that did not exist before its schema from a bundled SQL resource. Callers hand
 * connections back to CloseJDBCConnection, which commits pending work before closing.
 */
package de.braretro;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import de.braretro.be.SimMDE;
import de.braretro.vsi.VSI_reportWizard;

/**
 * The program's start: the program object handed to the tools and its main window,
 * whose menu bar starts every part. Options are read from config.xml in the working directory.
 */
public class DeepEdit {

   public static final String CONFIG_FILE = "config.xml";
   /**
    * The database path is appended right after DBQ=, so OpenJDBCConnection must be given the file
    * path itself, e.g. database/MDE.mdb.
    */
   public static final String ACCESS_URL = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=";

   /**
    * Null until main runs; DBReadTableFrame uses it as the owner of its error dialog.
    */
   public static MainFrame frame;
   public static Font TextFont = new Font("Dialog", Font.PLAIN, 12);

   /** The main window: one menu per part of the program. */
   public static class MainFrame extends Frame {
      /** The schematic the studies run on. */
      public Schematic schematic = new Schematic();
      /**
       * Built once in the constructor and only shown by its menu item; the window hides on close,
       * so results it holds survive reopening.
       */
      public PLPFrame MyPLPFrame;
      public PietEditFrame MyPietEditFrame;

      public MainFrame(DeepEdit app) {
         super("DeepEdit");
         MenuBar bar = new MenuBar();
         setMenuBar(bar);
         MenuItem simulator = new MenuItem("Power Exchange Simulator");
         // Each click builds a new simulator over the same shared schematic.
         simulator.addActionListener(e -> new SimMDE(schematic));
         addMenu("Market").add(simulator);
         MyPLPFrame = new PLPFrame(app);
         MenuItem plpItem = new MenuItem("PLP Results");
         plpItem.addActionListener(e -> MyPLPFrame.setVisible(true));
         addMenu("PLP").add(plpItem);
         MyPietEditFrame = new PietEditFrame(app);
         MenuItem pietModels = new MenuItem("Emission Models");
         pietModels.addActionListener(e -> MyPietEditFrame.setVisible(true));
         addMenu("PIET").add(pietModels);
         MenuItem importResults = new MenuItem("Import dispatch results...");
         importResults.addActionListener(e -> importDispatchResults());
         addMenu("TPDB").add(importResults);
         MenuItem vsiReport = new MenuItem("VSI report...");
         // A new wizard is built on each click, so no wizard state carries over between reports.
         vsiReport.addActionListener(e -> new VSI_reportWizard(this).setVisible(true));
         addMenu("Reports").add(vsiReport);
         add(new Label("Power-system and emission studies", Label.CENTER));
         // Closing the main window ends the whole JVM, including an import thread that is still
         // running.
         addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
               dispose();
               System.exit(0);
            }
         });
         setSize(640, 200);
      }

      /** Asks the case, the TPDB file, the input and output folders, then imports on a thread. */
      private void importDispatchResults() {
         String[] cases = {TPDBProcessor.CASE_PLP, TPDBProcessor.CASE_PCP, TPDBProcessor.CASE_PLEXOS_ST};
         // showInputDialog returns null on cancel, which ends the import before any file is asked
         // for.
         Object selected = JOptionPane.showInputDialog(this, "Dispatch results of:", "Import dispatch results",
               JOptionPane.QUESTION_MESSAGE, null, cases, cases[0]);
         if (selected == null)
            return;
         boolean isPLEXOS = TPDBProcessor.CASE_PLEXOS_ST.equals(selected);
         String tpdbName = getOptionValue("TPDBName");
         // The TPDBName option, when set, preselects that file in the chooser.
         File tpdb = chooseFile("TPDB database", JFileChooser.FILES_ONLY, tpdbName == null ? null : new File(tpdbName));
         // Each chooser opens only after the previous one was approved; a cancel anywhere leaves
         // output null and the check below stops.
         File input = tpdb == null ? null : chooseFile("Input folder", JFileChooser.DIRECTORIES_ONLY, null);
         // For the PLEXOS case the third choice is the solution XML file, not a folder.
         File output = input == null ? null : chooseFile(isPLEXOS ? "PLEXOS solution (XML)" : "Output folder",
               isPLEXOS ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY, null);
         if (output == null)
            return;
         // Runs on its own thread so the event thread and the window stay responsive during the
         // import.
         new Thread(new TPDBProcessor(tpdb.getPath(), input.getPath(), output.getPath(), selected.toString()), "TPDBProcessor").start();
      }

      private File chooseFile(String title, int mode, File selected) {
         JFileChooser chooser = new JFileChooser(new File(".").getAbsoluteFile());
         chooser.setDialogTitle(title);
         chooser.setFileSelectionMode(mode);
         if (selected != null)
            chooser.setSelectedFile(selected.getAbsoluteFile());
         if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return null;
         return chooser.getSelectedFile();
      }

      /**
       * Menus appear in the order of the calls, which is the order of the constructor.
       */
      Menu addMenu(String name) {
         Menu menu = new Menu(name);
         getMenuBar().add(menu);
         return menu;
      }
   }

   public static void main(String[] args) {
      DeepEdit app = new DeepEdit();
      frame = new MainFrame(app);
      frame.setVisible(true);
   }

   private static Properties readOptions() {
      Properties options = new Properties();
      File file = new File(CONFIG_FILE);
      // A missing config.xml yields an empty set, so every option lookup returns null.
      if (file.exists()) {
         try (InputStream in = new FileInputStream(file)) {
            options.loadFromXML(in);
         } catch (IOException e) {
            System.out.println("DeepEdit couldn't read " + CONFIG_FILE + ": " + e.getMessage());
         }
      }
      return options;
   }

   /** The value of an option of config.xml, or null when it is not set. */
   public static String getOptionValue(String key) {
      // Reads the file on every call, so a value written by setMDEDBName is visible at once.
      return readOptions().getProperty(key);
   }

   public static String getMDEDBName() {
      String name = getOptionValue("MDEDBName");
      // The default is relative to the working directory.
      return name == null ? "database/MDE.mdb" : name;
   }

   /** Stores the MDE database name in config.xml. */
   public static void setMDEDBName(String name) {
      // All options are read first so that storeToXML, which rewrites the whole file, keeps the
      // other keys.
      Properties options = readOptions();
      options.setProperty("MDEDBName", name);
      try (OutputStream out = new FileOutputStream(CONFIG_FILE)) {
         options.storeToXML(out, "DeepEdit options");
      } catch (IOException e) {
         System.out.println("DeepEdit couldn't write " + CONFIG_FILE + ": " + e.getMessage());
      }
   }

   /**
    * Opens an Access database (through the ODBC bridge) or an SQLite database.
    * A database file that does not exist yet is created with the DDL of its base name.
    */
   public static Connection OpenJDBCConnection(String name, boolean isAccess) {
      try {
         if (isAccess)
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
         // Checked before connecting, because connecting may itself create the file and hide that
         // it is new.
         boolean isNew = !new File(name).exists();
         if (isNew)
            new File(name).getAbsoluteFile().getParentFile().mkdirs();
         // Example: name database/PIETDB.mdb with isAccess gives ACCESS_URL followed by that path.
         Connection conn = DriverManager.getConnection((isAccess ? ACCESS_URL : "jdbc:sqlite:") + name);
         if (isNew)
            createSchema(conn, name);
         return conn;
      } catch (ClassNotFoundException | SQLException | IOException e) {
         System.out.println("DeepEdit couldn't open database " + name + ": " + e.getMessage());
         // Any failure gives null, so every caller must check for null before use.
         return null;
      }
   }

   /** Opens an ODBC data source of that name; failing that (and if tryJDBC) the Access file. */
   public static Connection OpenODBC_JDBCConnection(String name, boolean tryJDBC) {
      try {
         Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
         return DriverManager.getConnection("jdbc:odbc:" + name);
      } catch (ClassNotFoundException | SQLException e) {
         if (!tryJDBC) {
            System.out.println("DeepEdit couldn't open data source " + name + ": " + e.getMessage());
            return null;
         }
      }
      // Reached only when the ODBC data source failed and tryJDBC is set; the name is then taken
      // as an Access file path.
      return OpenJDBCConnection(name, true);
   }

   public static void CloseJDBCConnection(Connection conn) {
      if (conn == null)
         return;
      try {
         // Commits only an open connection in manual-commit mode, so work not yet committed is
         // kept.
         if (!conn.isClosed() && !conn.getAutoCommit())
            conn.commit();
         conn.close();
      } catch (SQLException e) {
         System.out.println("DeepEdit couldn't close database: " + e.getMessage());
      }
   }

   private static void createSchema(Connection conn, String name) throws IOException, SQLException {
      String base = new File(name).getName();
      // Only the last extension is cut: database/mde.mdb gives mde, then MDE.sql below.
      if (base.contains("."))
         base = base.substring(0, base.lastIndexOf('.'));
      InputStream in = DeepEdit.class.getResourceAsStream("/database/" + base.toUpperCase() + ".sql");
      // With no bundled script the new database stays empty and no error is raised.
      if (in == null)
         return;
      String ddl;
      try (in) {
         // Lines starting with -- are removed before the split on ';', so a ';' inside such a
         // comment cannot cut a statement in two.
         ddl = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
      }
      try (Statement st = conn.createStatement()) {
         for (String sql : ddl.split(";")) {
            // Blank pieces, such as the one after the last ';', are skipped.
            if (!sql.isBlank())
               st.executeUpdate(sql.trim());
         }
      }
      if (!conn.getAutoCommit())
         conn.commit();
   }
}
