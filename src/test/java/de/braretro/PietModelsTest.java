/*
 * Drives the program's PIET window end to end and checks what the electric and urban models write.
 * Each test first builds a small PIETDB and writes a zone-to-region schematic file. It then opens
 * the PIET window from the program's menu, fires one model's button, and reads both the
 * fixed-width result files and the tables the model wrote back. A daemon watcher started in setUp
 * presses OK on each option-pane dialog it finds and records the message in dialogs, so a test can
 * assert that no dialog, or exactly one, appeared. Result files sit at a fixed relative path and
 * are deleted before and after each test, so a stale file cannot satisfy an assertion.
 */
package de.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.beldelix.StringUtil;

/** The PIET window of the program running the electric and the urban model on a PIETDB made here. */
public class PietModelsTest {

   // where openPWFile puts the result files (pietWorkPath joined with '\')
   private static final String RESULTS = "..\\run\\PIETFiles\\Resultados\\";
   /**
    * These are the result files deleteResults removes. A file left from another test could
    * otherwise be read by resultValue or break the year-zero test's exists checks.
    */
   private static final String[] FILES = { "FFActivity.txt", "FFActivityA.txt", "FFEmi.txt",
         "UrbanoActivity.txt", "UrbanoActivityA.txt", "UrbanoEmi.txt" };
   /**
    * makePietDB stores PIB and POB as whole multiples of these. Following the formulas in its
    * comment, POB/fac and PIB/fac come out as 1, 2 or 3, which keeps the expected values in the
    * test comments small.
    */
   private static final double FAC_PIB = 15804529.4256, FAC_POB = 5409484;

   /**
    * The watcher thread appends messages while the test thread reads them, hence the copy-on-write
    * list; entries stay in the order the dialogs were answered.
    */
   private final List<String> dialogs = new CopyOnWriteArrayList<>();
   /**
    * The watcher reads this on every 100 ms pass; volatile so that the false set by tearDown is
    * seen and the thread leaves its loop.
    */
   private volatile boolean watching = true;

   @Before
   public void setUp() {
      // Cleared first, so a result file can only exist if the model run in this test wrote it.
      deleteResults();
      // answers every dialog the models show, keeping its message
      Thread watcher = new Thread(() -> {
         while (watching) {
            for (Window w : Window.getWindows()) {
               // A dialog is answered only if it is showing and its content pane holds both an
               // option pane and a button; find walks depth-first, so ok is the first button
               // reached.
               if (w instanceof JDialog && w.isShowing()) {
                  JOptionPane pane = find(((JDialog) w).getContentPane(), JOptionPane.class);
                  JButton ok = find(((JDialog) w).getContentPane(), JButton.class);
                  if (pane != null && ok != null) {
                     dialogs.add(String.valueOf(pane.getMessage()));
                     // The click is queued on the event dispatch thread, where Swing components
                     // are meant to be touched.
                     SwingUtilities.invokeLater(ok::doClick);
                  }
               }
            }
            // An interrupt ends the watcher at once instead of waiting for watching to turn false.
            try {
               Thread.sleep(100);
            } catch (InterruptedException e) {
               return;
            }
         }
      });
      // Daemon, so a watcher that is still running cannot keep the JVM alive after the tests.
      watcher.setDaemon(true);
      watcher.start();
   }

   @After
   public void tearDown() {
      // Stops only this test's watcher; each test instance starts its own in setUp.
      watching = false;
      deleteResults();
   }

   @Test(timeout = 120000)
   public void electricModelWritesActivityAndEmissions() throws Exception {
      // With ano_fin 2004 this gives model years 2002 to 2004, the years for which PIB and POB
      // rows exist.
      File db = makePietDB("electric", 2002);
      try (Connection c = DeepEdit.OpenJDBCConnection(db.getPath(), true)) {
         // A stale 1999 row in a zone not on the schematic; the later count of 0 rows for zona
         // 'OLD' shows the model replaces ACTFF instead of appending to it.
         exec(c, "INSERT INTO ACTFF (ano,zona,Modo,unidad,ACTFF) VALUES (?,?,?,?,?)", 1999, "OLD", "Cat_1", "x", 1.0);
      }
      // Zone names are written in lower case, while both the result lines and the tables are
      // looked up in upper case.
      runFromPietWindow("norte,R1\nsur,R2\n", db, false);

      // NORTE 2003: pob 3*fac -> 0.001*3^2, pib (region R1) 3*fac -> 0.002*3, ingr_viv has no data
      double cat4 = (0.009 + 0.006) * (3253576616.0 + 1122572810.0);
      // The key after zone and region is the year, two spaces and the category, exactly as
      // resultValue matches it.
      assertEquals(cat4, resultValue("FFActivityA.txt", "NORTE", "R1", "2003  Cat_4"), 1e-3);
      // co of category 4: (2*50% + 4*25%) t per million veh-km
      assertEquals(2 * cat4 / 1e6, resultValue("FFEmi.txt", "NORTE", "R1", "2003  Cat_4 co"), 1e-9);
      // subcategory 16 alone
      assertEquals(0.015 * 3253576616.0, resultValue("FFActivity.txt", "NORTE", "R1", "2003  Sub_16"), 1e-3);

      try (Connection c = DeepEdit.OpenJDBCConnection(db.getPath(), true)) {
         // Of the 24 activity rows, 12 belong to SUR, so each of the two schematic zones gets 12.
         assertEquals(24, count(c, "SELECT COUNT(*) FROM ACTFF"));
         assertEquals(0, count(c, "SELECT COUNT(*) FROM ACTFF WHERE zona='OLD'"));
         assertEquals(12, count(c, "SELECT COUNT(*) FROM ACTFF WHERE zona='SUR'"));
         assertEquals(120, count(c, "SELECT COUNT(*) FROM EMIFF"));
         assertEquals(cat4, value(c, "SELECT ACTFF FROM ACTFF WHERE zona='NORTE' AND ano=2003 AND Modo='Cat_4'"), 1e-3);
         assertEquals(2 * cat4 / 1e6,
               value(c, "SELECT EMIFF FROM EMIFF WHERE zona='NORTE' AND ano=2003 AND Modo='Cat_4' AND Cont='co'"), 1e-9);
      }
      // An empty list means the model finished without raising any message box; the list itself is
      // the assertion message if it fails.
      assertTrue(dialogs.toString(), dialogs.isEmpty());
   }

   @Test(timeout = 120000)
   public void urbanModelGroupsItsCategoriesAndKeepsSantiago() throws Exception {
      File db = makePietDB("urban", 2002);
      try (Connection c = DeepEdit.OpenJDBCConnection(db.getPath(), true)) {
         // Urban factors for CONCEPCION: Modo 1 scales category 1 by 0.5 and Modo 2 scales
         // category 2 by 2.0, as in cat1 and cat2 below.
         exec(c, "INSERT INTO ACTURBANOFAC (zona,Modo,Factor) VALUES (?,?,?)", "CONCEPCION", 1, 0.5);
         exec(c, "INSERT INTO ACTURBANOFAC (zona,Modo,Factor) VALUES (?,?,?)", "CONCEPCION", 2, 2.0);
         // Earlier SANTIAGO rows must survive the run, while the NORTE row must not. The total of
         // 25 is 12 CONCEPCION + 12 VALPARAISO + 1 SANTIAGO, which leaves no NORTE row even though
         // norte is on the schematic.
         exec(c, "INSERT INTO ACTURBANO (ano,zona,Modo,unidad,ACTURBANO) VALUES (?,?,?,?,?)", 2002, "SANTIAGO", "Cat_1", "x", 7.0);
         exec(c, "INSERT INTO ACTURBANO (ano,zona,Modo,unidad,ACTURBANO) VALUES (?,?,?,?,?)", 2002, "NORTE", "Cat_1", "x", 7.0);
         exec(c, "INSERT INTO EMIURBANO (ano,zona,Modo,Cont,unidad,EMIURBANO) VALUES (?,?,?,?,?,?)", 2002, "SANTIAGO", "Cat_1", "co", "x", 7.0);
      }
      runFromPietWindow("Concepcion,R1\nvalparaiso,R2\nnorte,R1\n", db, true);

      // CONCEPCION 2002: 0.001*2^2 + 0.002*3 per subcategory; category 1 is subcategories 6 to 12
      // times the Modo 1 factor, category 2 subcategories 1 to 5 times the Modo 2 factor
      double cat1 = 0.01 * (395031000.0 + 339434000 + 240920000 + 238956000 + 200095407 + 2239197000.0 + 248674000) * 0.5;
      // The factor 0.01 per subcategory is 0.001*2^2 + 0.002*3 = 0.004 + 0.006 for CONCEPCION,
      // whose POB is 2*fac.
      double cat2 = 0.01 * (4 * 1098333682.0 + 572925950) * 2;
      assertEquals(cat1, resultValue("UrbanoActivityA.txt", "CONCEPCION", "R1", "2002  Cat_1"), 1e-3);
      assertEquals(cat2, resultValue("UrbanoActivityA.txt", "CONCEPCION", "R1", "2002  Cat_2"), 1e-3);
      // co of category 1 from the TP factors: 3 * 40%
      assertEquals(1.2 * cat1 / 1e6, resultValue("UrbanoEmi.txt", "CONCEPCION", "R1", "2002  Cat_1 co"), 1e-9);

      try (Connection c = DeepEdit.OpenJDBCConnection(db.getPath(), true)) {
         assertEquals(12, count(c, "SELECT COUNT(*) FROM ACTURBANO WHERE zona='CONCEPCION'"));
         assertEquals(12, count(c, "SELECT COUNT(*) FROM ACTURBANO WHERE zona='VALPARAISO'"));
         assertEquals(1, count(c, "SELECT COUNT(*) FROM ACTURBANO WHERE zona='SANTIAGO'"));
         assertEquals(25, count(c, "SELECT COUNT(*) FROM ACTURBANO"));
         assertEquals(cat1, value(c, "SELECT ACTURBANO FROM ACTURBANO WHERE zona='CONCEPCION' AND ano=2002 AND Modo='Cat_1'"), 1e-3);
         assertEquals(121, count(c, "SELECT COUNT(*) FROM EMIURBANO"));
         assertEquals(1, count(c, "SELECT COUNT(*) FROM EMIURBANO WHERE zona='SANTIAGO'"));
      }
      assertTrue(dialogs.toString(), dialogs.isEmpty());
   }

   @Test(timeout = 120000)
   public void yearZeroStopsEachModelBeforeAnyResult() throws Exception {
      // OPTIONS gets ano_ini 0 here, while the PIB and POB rows still exist for 2002 to 2004.
      File db = makePietDB("yearzero", 0);
      // The electric model stops with no result file and no dialog.
      runFromPietWindow("norte,R1\n", db, false);
      assertFalse(new File(RESULTS + "FFActivity.txt").exists());
      assertTrue(dialogs.toString(), dialogs.isEmpty());

      // dialogs still holds everything recorded in this test, so a size of 1 means the urban run
      // alone showed one message, and that message names OPTIONS.
      runFromPietWindow("norte,R1\n", db, true);
      assertFalse(new File(RESULTS + "UrbanoActivity.txt").exists());
      assertEquals(1, dialogs.size());
      assertTrue(dialogs.get(0), dialogs.get(0).contains("OPTIONS"));
      try (Connection c = DeepEdit.OpenJDBCConnection(db.getPath(), true)) {
         // The electric run also wrote no activity rows.
         assertEquals(0, count(c, "SELECT COUNT(*) FROM ACTFF"));
      }
   }

   /** Opens the PIET window from the program's menu, chooses the files and presses a model's button. */
   private void runFromPietWindow(String schematic, File db, boolean urban) throws Exception {
      // DeepEdit.frame is static, so the program starts once and later calls and later tests reuse
      // the same window.
      if (DeepEdit.frame == null)
         DeepEdit.main(new String[0]);
      MenuBar bar = DeepEdit.frame.getMenuBar();
      // The first item of the PIET menu opens the PIET window; its listeners are called directly
      // on this thread, so they return before isShowing is checked.
      for (int i = 0; i < bar.getMenuCount(); i++) {
         Menu menu = bar.getMenu(i);
         if (menu.getLabel().equals("PIET"))
            fire(menu.getItem(0).getActionListeners(), menu.getItem(0));
      }
      PietEditFrame piet = DeepEdit.frame.MyPietEditFrame;
      assertTrue(piet.isShowing());
      // The schematic is written next to the database and overwritten on each call, one
      // zone,region pair per line.
      File sch = new File(db.getParentFile(), "piet.txt");
      Files.write(sch.toPath(), schematic.getBytes("UTF-8"));
      piet.schematicField.setText(sch.getPath());
      piet.dbField.setText(db.getPath());
      // The button's listeners are also called directly, so the checks after runFromPietWindow run
      // after they have returned.
      fire(urban ? piet.urbanButton.getActionListeners() : piet.electricButton.getActionListeners(),
            urban ? piet.urbanButton : piet.electricButton);
   }

   /**
    * Delivers one ACTION_PERFORMED event with the given source and an empty command to each
    * listener, in array order.
    */
   private static void fire(ActionListener[] listeners, Object source) {
      for (ActionListener l : listeners)
         l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
   }

   /**
    * A PIETDB with three years from anoIni (OPTIONS ano_ini 0 when anoIni is 0), 17 subcategories
    * (pob: 0.001 * (POB/fac)^2, pib: 0.002 * (PIB/fac), ingr_viv: 5 * x^0, never given) and the
    * zones NORTE, SUR (regions R1, R2), CONCEPCION and VALPARAISO.
    */
   private static File makePietDB(String name, int anoIni) throws Exception {
      // Clears files left by an earlier run of this folder, so no PIETDB.mdb with old rows is
      // reopened.
      File dir = new File("target/piet-test/" + name);
      if (dir.exists())
         for (File f : dir.listFiles())
            f.delete();
      File db = new File(dir, "PIETDB.mdb");
      try (Connection c = DeepEdit.OpenJDBCConnection(db.getPath(), true)) {
         exec(c, "INSERT INTO OPTIONS (ano_base,ano_ini,ano_fin) VALUES (?,?,?)", 2001, anoIni, 2004);
         // All 17 subcategories get the same three terms, so each of them yields the same activity
         // for a zone and year.
         for (int k = 1; k <= 17; k++) {
            exec(c, "INSERT INTO FAU (subcat,var_exp,coef,pot) VALUES (?,?,?,?)", k, "pob", 0.001, 2.0);
            exec(c, "INSERT INTO FAU (subcat,var_exp,coef,pot) VALUES (?,?,?,?)", k, "pib", 0.002, 1.0);
            exec(c, "INSERT INTO FAU (subcat,var_exp,coef,pot) VALUES (?,?,?,?)", k, "ingr_viv", 5.0, 0.0);
         }
         // Rows cover 2002 to 2004 whatever anoIni is. Only NORTE's population changes, to 3*fac
         // in 2003, which is why the electric test checks 2003.
         for (int ano = 2002; ano <= 2004; ano++) {
            exec(c, "INSERT INTO PIB (ano,zona,PIB) VALUES (?,?,?)", ano, "R1", 3 * FAC_PIB);
            exec(c, "INSERT INTO PIB (ano,zona,PIB) VALUES (?,?,?)", ano, "R2", FAC_PIB);
            exec(c, "INSERT INTO POB (ano,zona,POB) VALUES (?,?,?)", ano, "NORTE", (ano == 2003 ? 3 : 2) * FAC_POB);
            exec(c, "INSERT INTO POB (ano,zona,POB) VALUES (?,?,?)", ano, "SUR", FAC_POB);
            exec(c, "INSERT INTO POB (ano,zona,POB) VALUES (?,?,?)", ano, "CONCEPCION", 2 * FAC_POB);
            exec(c, "INSERT INTO POB (ano,zona,POB) VALUES (?,?,?)", ano, "VALPARAISO", FAC_POB);
            // The 50 and 25 for subcategories 17 and 18 are the percentages in the electric test's
            // co comment (2*50% + 4*25%).
            exec(c, "INSERT INTO COMP_VLC (ano,zona,sub_17,sub_18) VALUES (?,?,?,?)", ano, "NORTE", 50.0, 25.0);
            // CONCEPCION's TP shares: 40 for sub_1, which the urban co check multiplies by FE_TP's
            // 3 to get 1.2.
            exec(c, "INSERT INTO COMP_TP (ano,zona,sub_1,sub_2,sub_3,sub_4,sub_5,sub_6,sub_7,sub_8,sub_9) "
                  + "VALUES (?,?,?,?,?,?,?,?,?,?,?)", ano, "CONCEPCION", 40.0, 60.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
         }
         // Emission factors are keyed by pollutant name in column co; the nox row gives the model
         // a second pollutant to write.
         exec(c, "INSERT INTO FE_VLC (co,zona,sub_17,sub_18) VALUES (?,?,?,?)", "co", "NORTE", 2.0, 4.0);
         exec(c, "INSERT INTO FE_VLC (co,zona,sub_17,sub_18) VALUES (?,?,?,?)", "nox", "NORTE", 1.0, 1.0);
         exec(c, "INSERT INTO FE_TP (co,zona,sub_1,sub_2,sub_3,sub_4,sub_5,sub_6,sub_7,sub_8,sub_9) "
               + "VALUES (?,?,?,?,?,?,?,?,?,?,?)", "co", "CONCEPCION", 3.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      }
      return db;
   }

   /** The value at the end of the line of that zone, region and rest in a result file. */
   private static double resultValue(String file, String zone, String region, String rest) throws Exception {
      // Builds the prefix a result line must start with: zone and region formatted by
      // StringUtil.strformat to 15 and 5, then the rest, each part followed by one space. The
      // first line carrying that prefix wins, and the remainder after it is trimmed and parsed as
      // the value. If no line matches, an AssertionError naming the prefix and the file is thrown.
      String start = StringUtil.strformat(zone, 15) + " " + StringUtil.strformat(region, 5) + " " + rest + " ";
      for (String line : Files.readAllLines(new File(RESULTS + file).toPath()))
         if (line.startsWith(start))
            return Double.parseDouble(line.substring(start.length()).trim());
      throw new AssertionError("no line " + start + " in " + file);
   }

   /**
    * Binds the values to the placeholders in order, JDBC counting parameters from 1, then runs the
    * statement as an update.
    */
   private static void exec(Connection c, String sql, Object... values) throws Exception {
      try (PreparedStatement ps = c.prepareStatement(sql)) {
         for (int i = 0; i < values.length; i++)
            ps.setObject(i + 1, values[i]);
         ps.executeUpdate();
      }
   }

   /**
    * Truncates the first column of the first row to an int, for COUNT(*) queries.
    */
   private static int count(Connection c, String sql) throws Exception {
      return (int) value(c, sql);
   }

   /**
    * Reads the first column of the first row as a double.
    */
   private static double value(Connection c, String sql) throws Exception {
      try (Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
         r.next();
         return r.getDouble(1);
      }
   }

   /**
    * A missing file is simply not deleted; File.delete only returns false and nothing checks it.
    */
   private static void deleteResults() {
      for (String f : FILES)
         new File(RESULTS + f).delete();
   }

   /**
    * Depth-first search in component order, returning the first component of the given type; null
    * when the whole tree has none.
    */
   private static <T> T find(java.awt.Container parent, Class<T> type) {
      for (java.awt.Component child : parent.getComponents()) {
         if (type.isInstance(child))
            return type.cast(child);
         if (child instanceof java.awt.Container) {
            T found = find((java.awt.Container) child, type);
            if (found != null)
               return found;
         }
      }
      return null;
   }
}
