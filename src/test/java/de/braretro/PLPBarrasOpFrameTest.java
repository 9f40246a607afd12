/*
 * End-to-end tests of the marginal-cost-per-bar dialog. Each test writes plpbar.csv through
 * writeBars and opens the dialog from the PLP menu. It then fills the dialog's text fields and
 * presses its buttons, and reads the resulting chart or table window and the tabla files.
 * PLPTestSupport starts the program before each test and restores the result files afterwards.
 * Errors appear as a message dialog whose text the test checks.
 */
package de.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

/** PLP marginal costs per bar: charts, tables and errors, from the PLP menu of the program. */
public class PLPBarrasOpFrameTest extends PLPTestSupport {

   /**
    * Only needs to be contained in the window title, because waitWindow matches by substring.
    */
   static final String TITLE = "PLP Resultados de Costos Marginales por Barra";

   /** Three stages, Sim 1, Sim 2 and MEDIA, bars B1 and B2: CMgBar = 100*bar + 10*sim + stage (MEDIA: sim 5). */
   static void writeBars() throws Exception {
      List<String> lines = new ArrayList<String>();
      lines.add(PLPbar.HEADER);
      for (int s = 1; s <= 3; s++)
         for (int e = 1; e <= 3; e++)
            for (int b = 1; b <= 2; b++)
               lines.add((s == 3 ? "MEDIA" : "Sim  " + s) + "," + e + ",MENSUAL," + b + ",B" + b + ","
                     + (100 * b + 10 * (s == 3 ? 5 : s) + e) + ".0,1.0,2.0,0.1,0.2,0.0,0.0");
      write("plpbar.csv", lines);
   }

   @Test(timeout = 60000)
   public void chartsOfABarAndOfAStage() throws Exception {
      writeBars();
      java.awt.Frame dialog = openDialog("Costos Marginales por Barra", TITLE);
      // Field 1 holds the bar name and field 2 the simulation number.
      type(dialog, 1, "B2");
      type(dialog, 2, "2");
      press(dialog, "Grafica Etapas/Barra/Sim");
      CategoryDataset d = chart("por Etapa: B2--Sim  2");
      assertEquals(3, d.getColumnCount());
      // Stage 1 of B2 in Sim 2 gives 200 + 20 + 1 = 221.
      assertEquals(221.0, d.getValue("CMgBar", "Etapa 1").doubleValue(), 1e-9);
      assertEquals(223.0, d.getValue("CMgBar", "Etapa 3").doubleValue(), 1e-9);

      // a simulation number out of 1..999 draws the MEDIA rows
      type(dialog, 0, "3");
      type(dialog, 2, "0");
      press(dialog, "Grafica Barras/Etapa/Sim");
      d = chart("en Etapa: 3--MEDIA");
      assertEquals(Arrays.asList("B1", "B2"), d.getColumnKeys());
      assertEquals(153.0, d.getValue("Costos Marginales", "B1").doubleValue(), 1e-9);
      assertEquals(253.0, d.getValue("Costos Marginales", "B2").doubleValue(), 1e-9);
   }

   @Test(timeout = 60000)
   public void tablesOfBarsAndOfSimulations() throws Exception {
      writeBars();
      java.awt.Frame dialog = openDialog("Costos Marginales por Barra", TITLE);
      type(dialog, 1, "B1");
      press(dialog, "Tabla Etapas/Barras");
      List<String> shown = table("COSTOS MARGINALES POR BARRA I ");
      // The table of all bars for simulation 1 is written to tabla1.csv with a header row. The
      // table window shows the same rows without the header, and no tabla1b.csv is written.
      assertEquals(Arrays.asList("BarNom,Etapa 1,Etapa 2,Etapa 3", "B1,111.0,112.0,113.0", "B2,211.0,212.0,213.0"),
            read("tabla1.csv"));
      assertEquals(Arrays.asList("B1,111.0,112.0,113.0", "B2,211.0,212.0,213.0"), shown);
      assertFalse(new File(FOLDER, "tabla1b.csv").exists());

      press(dialog, "Tabla Etapas/Simulaciones");
      shown = table("(mills/kWh) B1");
      // Bar B1 across the stages, one row per numbered simulation. Only Sim 1 and Sim 2 appear,
      // giving three lines with the header.
      List<String> written = read("tabla2.csv");
      assertEquals(3, written.size());
      assertTrue(written.get(0).endsWith(",Etapa 1,Etapa 2,Etapa 3"));
      assertEquals(Arrays.asList("Simulación 1,111.0,112.0,113.0", "Simulación 2,121.0,122.0,123.0"), written.subList(1, 3));
      assertEquals(2, shown.size());
      assertTrue(shown.get(1).endsWith(",121.0,122.0,123.0"));
   }

   @Test(timeout = 60000)
   public void unknownBarAndInvalidFileShowTheirErrors() throws Exception {
      writeBars();
      java.awt.Frame dialog = openDialog("Costos Marginales por Barra", TITLE);
      type(dialog, 1, "B9");
      press(dialog, "Grafica Etapas/Barra/Sim");
      // B9 is not in the file, so a PLPException message is shown instead of a chart.
      String message = answerDialog();
      assertTrue(message, message.contains("PLPException") && message.contains("No se encontr"));

      java.awt.EventQueue.invokeAndWait(dialog::dispose);
      // Clears the frame's cached plpbar data so that reopening the dialog reads the rewritten
      // file. That file's short header does not match PLPbar.HEADER, and the failed read leaves
      // the cache null.
      DeepEdit.frame.MyPLPFrame.myPLPbar = null;
      write("plpbar.csv", Arrays.asList("Hidro,Etapa,BarNom,CMgBar", "Sim  1,1,B1,10.0"));
      openDialog("Costos Marginales por Barra", TITLE);
      message = answerDialog();
      assertTrue(message, message.contains("PLPException") && message.contains("plpbar.csv"));
      assertEquals(null, DeepEdit.frame.MyPLPFrame.myPLPbar);
   }

   @Test(timeout = 60000)
   public void simulationThatIsNoNumberIsShownAndCancelStillCloses() throws Exception {
      writeBars();
      java.awt.Frame dialog = openDialog("Costos Marginales por Barra", TITLE);
      type(dialog, 1, "B1");
      type(dialog, 2, "");
      press(dialog, "Grafica Etapas/Barra/Sim");
      // An empty simulation field gives a NumberFormatException message instead of a chart.
      assertTrue(answerDialog().contains("NumberFormatException"));
      type(dialog, 2, "x");
      // Cancel still closes the dialog when the simulation field cannot be parsed. The loop waits
      // for the close, bounded by the test timeout.
      press(dialog, "Cancelar");
      while (dialog.isDisplayable())
         Thread.sleep(20);
   }
}
