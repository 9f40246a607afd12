/*
 * Exercises TPDBProcessor's import of PLP, PCP and PLEXOS_ST dispatch results into a TPDB, and the
 * PLEXOS solution readers. Each test writes a small case into a fresh temp folder under target. It
 * then either calls dispatchFileDataToDatabase directly or goes through the TPDB menu, and checks
 * tables and values through rows and value. The import asks for a start date, a case type or files
 * in dialogs, so answer starts a daemon thread that fills in the coming dialogs in order; it has
 * to be called before the import it answers. setUp tees System.out into captured so tests can wait
 * for or inspect the processor's console messages, and tearDown puts the original stream back.
 */
package de.braretro;

import static org.junit.Assert.*;

import de.elvotec.plexos.PLEXOS_OutXMLhandler;
import de.elvotec.plexos.PLEXOS_enums;
import de.elvotec.plexos.PLEXOSmanager;
import de.lorronia.ParameterData;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Import of PLP, PCP and PLEXOS_ST results into a TPDB, and the reading of a PLEXOS solution. */
public class TPDBProcessorTest {
   /**
    * A new temporary folder under target for each test, so cases and TPDB files never meet across
    * tests.
    */
   private File dir;
   /**
    * The console stream in place before setUp, echoed to and restored in tearDown.
    */
   private final PrintStream stdout = System.out;
   private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

   @Before
   public void setUp() throws IOException {
      dir = Files.createTempDirectory(new File("target").toPath(), "tpdb").toFile();
      // Every byte goes both to captured and to the real console; write is synchronized because
      // the import may print from other threads while the test reads captured.
      System.setOut(new PrintStream(new OutputStream() {
         @Override
         public synchronized void write(int b) {
            captured.write(b);
            stdout.write(b);
         }
      }, true));
   }

   @After
   public void tearDown() {
      System.setOut(stdout);
   }

   /**
    * Creates the folder if needed and writes each string as one line; returns the written file.
    */
   private static File write(File folder, String name, String... lines) throws IOException {
      folder.mkdirs();
      File f = new File(folder, name);
      Files.write(f.toPath(), Arrays.asList(lines));
      return f;
   }

   /** Answers the next dialogs in turn: text for a JOptionPane (null cancels), a File for a JFileChooser. */
   private static void answer(Object... answers) {
      // The thread handles the answers one at a time. For each it polls every 50 ms until a dialog
      // it has not yet answered appears. done keeps this thread from answering a dialog that is
      // still closing a second time, but it is local to one answer call.
      Thread t = new Thread(() -> {
         Set<Object> done = new HashSet<>();
         for (Object a : answers) {
            Object[] found = new Object[1];
            while (found[0] == null) {
               try {
                  Thread.sleep(50);
                  // Windows are inspected and changed on the event dispatch thread; invokeAndWait
                  // makes found visible to this thread when it returns.
                  SwingUtilities.invokeAndWait(() -> {
                     for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0) {
                           // Only the first component of the content pane is examined, which is
                           // where an option pane or a file chooser sits in these dialogs.
                           Object c = ((JDialog) w).getContentPane().getComponent(0);
                           if ((c instanceof JOptionPane || c instanceof JFileChooser) && done.add(c)) {
                              found[0] = c;
                              if (c instanceof JFileChooser) {
                                 ((JFileChooser) c).setSelectedFile((File) a);
                                 ((JFileChooser) c).approveSelection();
                              } else if (a == null) {
                                 ((JOptionPane) c).setValue(JOptionPane.CANCEL_OPTION);
                              } else {
                                 ((JOptionPane) c).setInputValue(a);
                                 ((JOptionPane) c).setValue(JOptionPane.OK_OPTION);
                              }
                              // Leaves the window loop after one dialog, so each answer is used
                              // exactly once.
                              return;
                           }
                        }
                  });
               } catch (Exception e) {
                  // An interrupt or a failure on the event thread ends the thread, and any answers
                  // still left are never given.
                  return;
               }
            }
         }
      });
      t.setDaemon(true);
      t.start();
   }

   /** The value of that object's result in that block and hydro sample, NaN when there is none. */
   private static double value(Connection conn, String result, String object, int block, int hydro) throws Exception {
      // Single quotes are doubled for the SQL literal, which the O'Higgins generator needs.
      String where = "objectName='" + object.replace("'", "''") + "'";
      // Only the first returned parameter is used; the loop returns on its first pass.
      for (ParameterData p : TPDBProcessor.executeTPDBQuery(conn, TPDBProcessor.qryALLVALUES_TPDB, result, where, block, hydro, "P", null))
         return p.getdValue();
      return Double.NaN;
   }

   /**
    * Columns are joined with commas and rows with semicolons, and a SQL NULL prints as null,
    * giving the compact strings the tests compare.
    */
   private static String rows(Connection conn, String sql) throws Exception {
      List<String> rows = new ArrayList<>();
      try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
         while (rs.next()) {
            List<String> row = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
               row.add(String.valueOf(rs.getObject(i)));
            rows.add(String.join(",", row));
         }
      }
      return String.join(";", rows);
   }

   /** plpcnfli.dat / pcpcnfli.dat with line L1 (100 A->B, 80 B->A) and *manli.dat with its stage 2 maintenance. */
   private static void writeLineInputs(File in, String prefix) throws IOException {
      // Stage 2 is the second block, which the tests read back as maxflow 50 and minflow -40;
      // block 0 keeps the 100 and -80 limits.
      write(in, prefix + "cnfli.dat", "# Lineas", "# Num.Lineas Perdidas", " 1 F", "# Caracteristicas",
            "# Nombre FmaxAB FmaxBA BarA BarB V R X Perd NSeg Oper", "'L1'  100.0 80.0 1 2 220 0.1 1.0 F 1 T");
      write(in, prefix + "manli.dat", "# Mantenimiento", "# Num.Lineas", " 1", "# Nombre", "'L1'", "# Num.Etapas", " 1",
            "# Etapa PotMaxAB PotMaxBA Oper", " 2 50.0 40.0 T");
   }

   private void writePLPCase(File in, File out) throws IOException {
      // Two stages of 10 and 14 become blocks 0 and 1 with those durations, and the two
      // simulations become hydros 0 and 1.
      write(out, "etapas.csv", "#Numero, Nombre, Tipo, Anno, Mes, Duracion, FactEner, PctjMes", "1,E1,B,2020,3,10,1,1", "2,E2,B,2020,3,14,1,1");
      write(out, "simuls.csv", "#Numero, Nombre", "1, H1", "2, H2");
      List<String> bar = new ArrayList<>(), cen = new ArrayList<>(), lin = new ArrayList<>();
      bar.add("Hidro,Etapa,TipoEtapa,BarNum,BarNom,CMgBar,DemBarP,DemBarE,PerBarP,PerBarE,BarRetP,BarRetE");
      cen.add("Hidro,Etapa,TipoEtapa,CenNum,CenNom,CenTip,CenBar,BarNom,CenQgen,CenPgen,CenEgen,CenInyP,CenInyE");
      lin.add("Hidro,Etapa,TipoEtapa,LinNum,LinNom,BarA,BarB,LinFluP,LinFluE,LinPerP,LinPerE,LinPer2P,LinPer2E,LinITP,LinITE");
      // Each value encodes bus, simulation and stage: cmg of bus k is 100k + 10s + b. For example,
      // bus 2 in simulation 1 at stage 2 gives 212, which importsPLPResults reads back at hydro 0,
      // block 1.
      for (int s = 1; s <= 2; s++)
         for (int b = 1; b <= 2; b++) {
            for (int k = 1; k <= 2; k++)
               bar.add("Sim " + s + "," + b + ",B," + k + ",B" + k + "," + (100 * k + 10 * s + b) + "," + (1000 * k + 10 * s + b) + ",0,0,0,0,0");
            cen.add("Sim " + s + "," + b + ",B,1,G1,T,1,B1,0," + (50 + 10 * s + b) + ",0,0,0");
            lin.add("Sim " + s + "," + b + ",B,1,L1,B1,B2," + (5 + 10 * s + b) + ",0,0,0,0,0,0,0");
         }
      // A row outside the Sim numbering; the total of 8 cmg values (2 buses x 2 blocks x 2 hydros)
      // shows it is not imported.
      bar.add("MEDIA,1,B,1,B1,999,999,0,0,0,0,0");
      write(out, "plpbar.csv", bar.toArray(new String[0]));
      write(out, "plpcen.csv", cen.toArray(new String[0]));
      write(out, "plplin.csv", lin.toArray(new String[0]));
      writeLineInputs(in, "plp");
   }

   @Test(timeout = 60000)
   public void importsPLPResults() throws Exception {
      File in = new File(dir, "in"), out = new File(dir, "out"), tpdb = new File(dir, "TPDB.db");
      writePLPCase(in, out);
      // The start date is typed as day/month/year; SimInfo later shows 2020, 3, 15.
      answer("15/03/2020");
      TPDBProcessor.dispatchFileDataToDatabase(tpdb.getPath(), in.getPath(), out.getPath(), TPDBProcessor.CASE_PLP);
      Connection conn = DeepEdit.OpenJDBCConnection(tpdb.getPath(), false);
      try {
         // SimInfo holds the start date and the counts of blocks and hydros the case produced,
         // with the case type.
         assertEquals("1,2020,3,15,1,1,2,2,PLP, ", rows(conn, "SELECT * FROM SimInfo"));
         assertEquals("0,E1,10.0;1,E2,14.0", rows(conn, "SELECT BlockNumber, BlockName, Duration FROM blockTime ORDER BY 1"));
         assertEquals("0,H1;1,H2", rows(conn, "SELECT * FROM hydroInfo ORDER BY 1"));
         assertEquals("0,0;0,1;1,0;1,1", rows(conn, "SELECT hydroID, BlockNumber FROM dispatchInfo ORDER BY 1, 2"));
         for (int h = 0; h < 2; h++)
            for (int b = 0; b < 2; b++) {
               int s = h + 1, e = b + 1;
               assertEquals(200 + 10 * s + e, value(conn, "cmg", "B2", b, h), 0);
               // load_p is expected only for hydro 0 and is NaN for hydro 1, even though the file
               // gives demand for both simulations.
               assertEquals(h == 0 ? 2000 + 10 * s + e : Double.NaN, value(conn, "load_p", "B2", b, h), 0);
               assertEquals(50 + 10 * s + e, value(conn, "gen_p", "G1", b, h), 0);
               assertEquals(5 + 10 * s + e, value(conn, "flow", "L1", b, h), 0);
            }
         assertEquals(100, value(conn, "maxflow_p", "L1", 0, 0), 0);
         assertEquals(-80, value(conn, "minflow_p", "L1", 0, 0), 0);
         assertEquals(50, value(conn, "maxflow_p", "L1", 1, 0), 0);
         assertEquals(-40, value(conn, "minflow_p", "L1", 1, 0), 0);
         // 8 cmg values are 2 buses x 2 blocks x 2 hydros.
         assertEquals(8, TPDBProcessor.executeTPDBQuery("cmg", TPDBProcessor.qryALLVALUES_TPDB, conn, "P", null).size());
         assertEquals(Arrays.asList("L1"), TPDBProcessor.getObjectNameInTPDBDatabase("maxflow_p", conn));
      } finally {
         DeepEdit.CloseJDBCConnection(conn);
      }
   }

   @Test(timeout = 60000)
   public void importsPCPResultsIntoTheBlockOfEachHour() throws Exception {
      File in = new File(dir, "in"), out = new File(dir, "out"), tpdb = new File(dir, "TPDB.db");
      // Stage E1 starts at hour 1 and lasts 2 hours; E2 starts at hour 3 and lasts 1.
      write(in, "pcpeta.dat", "# Etapas", "# Numero", " 2", "# Etapa Dia Nombre Hora Duracion", " 1 1 E1 1 2", " 2 1 E2 3 1");
      writeLineInputs(in, "pcp");
      // Outputs are hourly for hours 1 to 3. Block 0 is expected to carry hour 1's values (31,
      // 501, 71, 11) and block 1 hour 3's, so hour 2's values appear in no block.
      write(out, "pcpbar.csv", "DiaD,HoraH,BarNum,BarNom,CMgBar,DemBar,PerBar", "1,1,1,B1,31,501,0", "1,2,1,B1,32,502,0", "1,3,1,B1,33,503,0");
      write(out, "pcpcen.csv", "DiaD,HoraH,CenNum,CenNom,CenTip,CenBar,BarNom,CenQgen,CenPgen", "1,1,1,G1,T,1,B1,0,71", "1,2,1,G1,T,1,B1,0,72", "1,3,1,G1,T,1,B1,0,73");
      write(out, "pcplin.csv", "DiaD,HoraH,LinNum,LinNom,BarA,BarB,LinFlu,LinPer,LinPer2,LinIT_UM", "1,1,1,L1,B1,B2,11,0,0,0", "1,2,1,L1,B1,B2,12,0,0,0", "1,3,1,L1,B1,B2,13,0,0,0");
      answer("01/02/2021");
      TPDBProcessor.dispatchFileDataToDatabase(tpdb.getPath(), in.getPath(), out.getPath(), TPDBProcessor.CASE_PCP);
      Connection conn = DeepEdit.OpenJDBCConnection(tpdb.getPath(), false);
      try {
         // The answered date 01/02/2021 shows up as 2021, 2, 1, with 2 blocks and 1 hydro.
         assertEquals("1,2021,2,1,1,1,2,1,PCP, ", rows(conn, "SELECT * FROM SimInfo"));
         assertEquals("0,E1,2.0;1,E2,1.0", rows(conn, "SELECT BlockNumber, BlockName, Duration FROM blockTime ORDER BY 1"));
         double[][] expected = {{31, 501, 71, 11, 100, -80}, {33, 503, 73, 13, 50, -40}};
         String[] results = {"cmg", "load_p", "gen_p", "flow", "maxflow_p", "minflow_p"};
         String[] objects = {"B1", "B1", "G1", "L1", "L1", "L1"};
         for (int b = 0; b < 2; b++)
            for (int i = 0; i < results.length; i++)
               assertEquals(results[i] + " block " + b, expected[b][i], value(conn, results[i], objects[i], b, 0), 0);
      } finally {
         DeepEdit.CloseJDBCConnection(conn);
      }
   }

   /**
    * A compact XML solution (System SIS, Nodes N1 N2, Generator O'Higgins, Line L1, hours 11 to 13, days 1 and 2) and
    * its t_data_0.BIN; periods, when given, replace the t_period_0 rows.
    */
   private static File writeSolution(File folder, String skipTable, String... periods) throws IOException {
      // Each table is its name, a header of field names and then its rows. t_key_index places key
      // k at byte (k-1)*24 with length 3, i.e. three 8-byte doubles per key.
      String[][] tables = {
            {"t_class", "class_id,name", "1,System", "2,Node", "3,Generator", "4,Line"},
            {"t_object", "object_id,name,class_id", "1,SIS,1", "2,N1,2", "3,N2,2", "4,O'Higgins,3", "5,L1,4"},
            {"t_collection", "collection_id,name,parent_class_id,child_class_id", "1,Nodes,1,2", "2,Generators,1,3", "3,Lines,1,4"},
            {"t_membership", "membership_id,parent_object_id,child_object_id,collection_id", "1,1,2,1", "2,1,3,1", "3,1,4,2", "4,1,5,3"},
            {"t_property", "property_id,name,summary_name,collection_id", "1,Price,Price,1", "2,Load,Load,1", "3,Generation,Generation,2", "4,Flow,Flow,3"},
            {"t_key", "key_id,membership_id,property_id,period_type_id,band_id,sample_id,phase_id",
                  "1,1,1,0,1,0,4", "2,2,1,0,1,0,4", "3,1,2,0,1,0,4", "4,2,2,0,1,0,4", "5,3,3,0,1,0,4", "6,4,4,0,1,0,4"},
            {"t_key_index", "key_id,position,length", "1,0,3", "2,24,3", "3,48,3", "4,72,3", "5,96,3", "6,120,3"},
            {"t_period_0", "interval_id,year,month_of_year,day_of_month,hour_of_day,period_of_day,datetime",
                  "1,2020,1,1,11,11,01-01-2020 11:00:00", "2,2020,1,1,12,12,01-01-2020 12:00:00", "3,2020,1,1,13,13,01-01-2020 13:00:00"},
            {"t_period_1", "day_id,date,year,month_of_year,day_of_month", "1,01-01-2020,2020,1,1", "2,02-01-2020,2020,1,2"}};
      // Index 7 is t_period_0; its name and header are kept and only its rows are replaced.
      if (periods.length > 0) {
         List<String> t = new ArrayList<>(Arrays.asList(tables[7][0], tables[7][1]));
         t.addAll(Arrays.asList(periods));
         tables[7] = t.toArray(new String[0]);
      }
      StringBuilder xml = new StringBuilder("<SolutionDataset>\n");
      for (String[] t : tables) {
         // Leaving out a whole table lets readsPLEXOSSolution build a solution that the readers
         // reject.
         if (t[0].equals(skipTable))
            continue;
         String[] fields = t[1].split(",");
         for (int r = 2; r < t.length; r++) {
            // Each row becomes one element named after its table, with one child element per
            // field; values are not escaped, which is fine for the apostrophe in O'Higgins.
            xml.append(" <").append(t[0]).append(">");
            String[] v = t[r].split(",");
            for (int i = 0; i < fields.length; i++)
               xml.append("<").append(fields[i]).append(">").append(v[i]).append("</").append(fields[i]).append(">");
            xml.append("</").append(t[0]).append(">\n");
         }
      }
      // key k holds 10k, 10k+1, 10k+2
      ByteBuffer bin = ByteBuffer.allocate(6 * 3 * 8).order(ByteOrder.LITTLE_ENDIAN);
      // 6 keys x 3 periods x 8 bytes, little-endian. For example, key 5 (Generation of O'Higgins)
      // occupies bytes 96 to 119 and holds 50, 51 and 52.
      for (int k = 1; k <= 6; k++)
         for (int t = 0; t < 3; t++)
            bin.putDouble(10 * k + t);
      folder.mkdirs();
      Files.write(new File(folder, "t_data_0.BIN").toPath(), bin.array());
      return write(folder, "Solution.xml", xml.append("</SolutionDataset>").toString());
   }

   @Test(timeout = 60000)
   public void importsPLEXOSSolutionFromTheMenu() throws Exception {
      File in = new File(dir, "in"), tpdb = new File(dir, "TPDB.db");
      File xml = writeSolution(new File(dir, "out"), null);
      String header = "NAME,BAND,YEAR,MONTH,DAY,PERIOD,VALUE";
      // Ratings and units for L1 per hour; the import is expected to copy them into maxflow_p,
      // minflow_p and units for the three blocks.
      write(in, "line_MaxRating.csv", header, "L1,1,2020,1,1,11,300", "L1,1,2020,1,1,12,310", "L1,1,2020,1,1,13,320");
      write(in, "line_MinRating.csv", header, "L1,1,2020,1,1,11,-300", "L1,1,2020,1,1,12,-310", "L1,1,2020,1,1,13,-320");
      write(in, "line_units.csv", header, "L1,1,2020,1,1,11,1", "L1,1,2020,1,1,12,0", "L1,1,2020,1,1,13,1");
      DeepEdit.main(new String[0]);
      MenuItem item = null;
      for (int i = 0; i < DeepEdit.frame.getMenuBar().getMenuCount(); i++) {
         Menu m = DeepEdit.frame.getMenuBar().getMenu(i);
         if (m.getLabel().equals("TPDB"))
            item = m.getItem(0);
      }
      assertEquals("Import dispatch results...", item.getLabel());
      // Answers in the order the menu action asks: case type, TPDB file, input folder, solution
      // file.
      answer(TPDBProcessor.CASE_PLEXOS_ST, tpdb, in, xml);
      MenuItem menuItem = item;
      // Queued on the event dispatch thread, so this thread stays free and answer's thread can
      // reach the dialogs.
      SwingUtilities.invokeLater(() -> menuItem.dispatchEvent(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, menuItem.getLabel())));
      // The only sign that the menu-started import has finished is its console message; the test
      // timeout bounds this wait.
      while (!captured.toString().contains("Process finished successfully"))
         Thread.sleep(100);
      DeepEdit.frame.dispose();
      Connection conn = DeepEdit.OpenJDBCConnection(tpdb.getPath(), false);
      try {
         assertEquals("1,2020,1,1,11,1,3,1,PLEXOS_ST, ", rows(conn, "SELECT * FROM SimInfo"));
         assertEquals("0,1.0;1,1.0;2,1.0", rows(conn, "SELECT BlockNumber, Duration FROM blockTime ORDER BY 1"));
         assertEquals("" + new GregorianCalendar(2020, 0, 1, 11, 0).getTimeInMillis(), rows(conn, "SELECT iniDate FROM blockTime WHERE BlockNumber=0"));
         for (int t = 0; t < 3; t++) {
            // Values come straight from the BIN file: N1 price is key 1 (10 to 12), N2 price key
            // 2, N2 load key 4, generation key 5 and flow key 6.
            assertEquals(10 + t, value(conn, "cmg", "N1", t, 0), 0);
            assertEquals(20 + t, value(conn, "cmg", "N2", t, 0), 0);
            assertEquals(40 + t, value(conn, "load_p", "N2", t, 0), 0);
            assertEquals(50 + t, value(conn, "gen_p", "O'Higgins", t, 0), 0);
            assertEquals(60 + t, value(conn, "flow", "L1", t, 0), 0);
            assertEquals(300 + 10 * t, value(conn, "maxflow_p", "L1", t, 0), 0);
            assertEquals(-300 - 10 * t, value(conn, "minflow_p", "L1", t, 0), 0);
            // units follows line_units.csv, which gives 0 for hour 12, the second block.
            assertEquals(t == 1 ? 0 : 1, value(conn, "units", "L1", t, 0), 0);
         }
      } finally {
         DeepEdit.CloseJDBCConnection(conn);
      }
   }

   @Test(timeout = 60000)
   public void readsPLEXOSSolution() throws Exception {
      File xml = writeSolution(dir, null);
      PLEXOS_OutXMLhandler handler = new PLEXOS_OutXMLhandler(xml.getPath());
      assertArrayEquals(new String[]{"System", "Node", "Generator", "Line"}, handler.getClasses());
      assertArrayEquals(new String[]{"N1", "N2"}, handler.getObjects("Node"));
      assertArrayEquals(new String[]{"Price", "Load"}, handler.getPropertyNames("System", "Node"));
      // Load of N2 is key 4; the same lookup with the last argument 2 instead of 1 finds no key
      // and returns -1.
      assertEquals(4, handler.getKey_Id("Load", "Nodes", "System", "SIS", "Node", "N2", 0, 0, 1));
      assertEquals(-1, handler.getKey_Id("Load", "Nodes", "System", "SIS", "Node", "N2", 0, 0, 2));
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date[] dates = handler.getDatetime_t0();
      assertEquals(Arrays.asList("2020-01-01 11:00", "2020-01-01 12:00", "2020-01-01 13:00"),
            Arrays.asList(f.format(dates[0]), f.format(dates[1]), f.format(dates[2])));

      PLEXOSmanager plexos = new PLEXOSmanager(xml.getPath());
      assertArrayEquals(new double[]{50, 51, 52}, plexos.getValues_t0("Generation", "Generators", "System", "SIS", "Generator", "O'Higgins", 0, 0, 1), 0);
      assertArrayEquals(new Date[]{new GregorianCalendar(2020, 0, 1).getTime(), new GregorianCalendar(2020, 0, 2).getTime()}, plexos.getDatetime_t1());
      // No Export Limit property exists for lines, so an empty array comes back rather than an
      // exception.
      assertEquals(0, plexos.getValues_t0("Export Limit", "Lines", "System", "SIS", "Line", "L1", 0, 0, 1).length);

      // Without t_key_index the handler must fail with an IOException whose message names the
      // file, and isCompactXML must reject the file.
      File broken = writeSolution(new File(dir, "broken"), "t_key_index");
      try {
         new PLEXOS_OutXMLhandler(broken.getPath());
         fail("a solution without t_key_index is accepted");
      } catch (IOException e) {
         assertTrue(e.getMessage().contains(broken.getPath()));
      }
      assertFalse(PLEXOS_OutXMLhandler.isCompactXML(broken));
      // A plain text file under an .mdb name, which PLEXOSmanager must reject with its path in the
      // message.
      File notXml = write(dir, "Solution.mdb", "not a solution");
      try {
         new PLEXOSmanager(notXml.getPath());
         fail("a file that is not a solution is accepted");
      } catch (IOException e) {
         assertTrue(e.getMessage().contains(notXml.getPath()));
      }
   }

   @Test(timeout = 60000)
   public void readsAndImportsHalfHourlySolution() throws Exception {
      // Periods half an hour apart, whose hour_of_day values disagree with their datetimes. The
      // expected dates and the 0.5 durations follow the datetime column.
      File xml = writeSolution(new File(dir, "out"), null, "1,2020,1,1,12,23,01-01-2020 11:00:00",
            "2,2020,1,1,12,24,01-01-2020 11:30:00", "3,2020,1,1,13,25,01-01-2020 12:00:00");
      Date[] expected = {new GregorianCalendar(2020, 0, 1, 11, 0).getTime(), new GregorianCalendar(2020, 0, 1, 11, 30).getTime(),
            new GregorianCalendar(2020, 0, 1, 12, 0).getTime()};
      assertArrayEquals(expected, new PLEXOS_OutXMLhandler(xml.getPath()).getDatetimePeriods(PLEXOS_enums.phase_id.ST));
      File tpdb = new File(dir, "TPDB.db");
      // No answer is set up and the input folder is never created; the import is expected to run
      // without dialogs.
      TPDBProcessor.dispatchFileDataToDatabase(tpdb.getPath(), new File(dir, "in").getPath(), xml.getPath(), TPDBProcessor.CASE_PLEXOS_ST);
      Connection conn = DeepEdit.OpenJDBCConnection(tpdb.getPath(), false);
      try {
         assertEquals("0,0.5;1,0.5;2,0.5", rows(conn, "SELECT BlockNumber, Duration FROM blockTime ORDER BY 1"));
         assertEquals("" + expected[1].getTime(), rows(conn, "SELECT iniDate FROM blockTime WHERE BlockNumber=1"));
      } finally {
         DeepEdit.CloseJDBCConnection(conn);
      }
   }

   @Test(timeout = 60000)
   public void failedImportLeavesTPDBUntouched() throws Exception {
      File in = new File(dir, "in"), out = new File(dir, "out"), tpdb = new File(dir, "TPDB.db");
      writePLPCase(in, out);
      // A first successful import gives the TPDB that the failing runs below must leave as it is.
      answer("15/03/2020");
      TPDBProcessor.dispatchFileDataToDatabase(tpdb.getPath(), in.getPath(), out.getPath(), TPDBProcessor.CASE_PLP);
      long before = tpdb.lastModified();

      // Three failures in turn: etapas.csv deleted, etapas.csv rewritten without the expected
      // columns, and the date dialog cancelled (null).
      String[] messages = {"etapas.csv) not found", "etapas.csv) is not valid", null};
      for (String message : messages) {
         File etapas = new File(out, "etapas.csv");
         if (message == null)
            answer((Object) null);
         else {
            answer("16/03/2020");
            if (message.contains("not found"))
               etapas.delete();
            else
               write(out, "etapas.csv", "#Numero, Nombre, Duracion", "1,E1,10");
         }
         // Reset so that each check sees only the output of this run.
         captured.reset();
         TPDBProcessor.dispatchFileDataToDatabase(tpdb.getPath(), in.getPath(), out.getPath(), TPDBProcessor.CASE_PLP);
         if (message != null)
            assertTrue(captured.toString(), captured.toString().contains(message));
         assertTrue(captured.toString().contains("TPDB database has NOT been updated!"));
      }
      // An unchanged modification time and the first import's rows show that no failed run wrote
      // to the file.
      assertEquals(before, tpdb.lastModified());
      Connection conn = DeepEdit.OpenJDBCConnection(tpdb.getPath(), false);
      try {
         assertEquals("1,2020,3,15,1,1,2,2,PLP, ", rows(conn, "SELECT * FROM SimInfo"));
         assertEquals(Collections.singletonList("G1"), TPDBProcessor.getObjectNameInTPDBDatabase("gen_p", conn));
      } finally {
         DeepEdit.CloseJDBCConnection(conn);
      }
   }
}
