/*
 * End-to-end tests of the reservoir volume and elevation dialog, driven the same way as the bar
 * tests. writeReservoirs creates plpemb.csv and cotavol.csv. Volumes appear as the raw EmbVini or
 * EmbVfin value times EmbFac divided by one million; for example, RIO's raw 25 becomes 50. With
 * the unit checkbox cleared, volumes become elevations by linear interpolation between the cotavol
 * points sorted by volume, extended along the last segment past the last point. The INI checkbox
 * chooses between EmbVini and EmbVfin.
 */
package de.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.category.CategoryDataset;
import org.junit.Test;

/** PLP reservoir volumes and elevations: charts, tables and errors, from the PLP menu of the program. */
public class PLPCotasOpFrameTest extends PLPTestSupport {

   /**
    * Only needs to be contained in the dialog title, because waitWindow matches by substring.
    */
   static final String TITLE = "PLP Resultados de Vol";
   /**
    * Label of the unit checkbox, matched exactly by check(). When it is cleared, the dialog shows
    * elevations in msnm instead of volumes.
    */
   static final String UNIT = "Mm\u00b3/msnm?";
   /**
    * Label of the checkbox that chooses EmbVini when checked and EmbVfin when cleared, matched
    * exactly by check().
    */
   static final String INI = "Vol. Ini/Fin?";

   /**
    * Three stages of Sim 1, Sim 2 and MEDIA. LAGO (EmbFac 1e6): EmbVini 50/60/55 (Sim 1/Sim 2/MEDIA)
    * + 100 per stage, EmbVfin = EmbVini + 100. RIO (EmbFac 2e6, so volumes are doubled): raw
    * EmbVini 20/25/22 + 20 per stage, EmbVfin = EmbVini + 10.
    * Elevations: LAGO (0,100) (90,120) (300,140); RIO (0,400) (100,450) (200,470).
    * Stages are padded and the first row of each file has whole numbers.
    */
   static void writeReservoirs(boolean withRio) throws Exception {
      List<String> lines = new ArrayList<String>();
      lines.add("Hidro,Etapa,TipoEtapa,EmbNum,EmbNom,EmbFac,EmbVini,EmbVfin");
      String[] hidro = {"Sim  1", "Sim  2", "MEDIA"};
      int[] lago = {50, 60, 55};
      int[] rio = {20, 25, 22};
      for (int s = 0; s < 3; s++)
         for (int e = 0; e < 3; e++) {
            int v = lago[s] + 100 * e;
            // Only the first LAGO row (Sim 1, stage 1) is written without ".0", so both number
            // forms are read. Stage numbers are padded with spaces.
            String d = s + e == 0 ? "" : ".0";
            lines.add(hidro[s] + ",  " + (e + 1) + ",MENSUAL,1,LAGO,1000000" + d + "," + v + d + "," + (v + 100) + d);
            v = rio[s] + 20 * e;
            lines.add(hidro[s] + ",  " + (e + 1) + ",MENSUAL,2,RIO,2000000.0," + v + ".0," + (v + 10) + ".0");
         }
      write("plpemb.csv", lines);
      // The LAGO points are not in volume order; the expected elevations depend on them being
      // sorted by volume.
      lines = new ArrayList<String>(Arrays.asList("EmbNom,Vol,Cota", "LAGO,0,100", "LAGO,300.0,140.0", "LAGO,90.0,120.0"));
      if (withRio)
         lines.addAll(Arrays.asList("RIO,100.0,450.0", "RIO,0.0,400.0", "RIO,200.0,470.0"));
      write("cotavol.csv", lines);
   }

   /**
    * Checks the column keys in order, then each value of the row, column by column.
    */
   static void assertValues(CategoryDataset d, String row, Object[] columns, double... values) {
      assertEquals(Arrays.asList(columns), d.getColumnKeys());
      for (int i = 0; i < values.length; i++)
         assertEquals(values[i], d.getValue(row, (Comparable<?>) columns[i]).doubleValue(), 1e-9);
   }

   @Test(timeout = 60000)
   public void volumesAsChartsAndTables() throws Exception {
      writeReservoirs(true);
      Frame dialog = openDialog("Vol\u00famenes y Cotas de Embalses", TITLE);
      type(dialog, 1, "RIO");
      type(dialog, 2, "2");
      press(dialog, "Grafica Etapas/Emb/Sim");
      // RIO in Sim 2: the raw values 25, 45 and 65 are doubled by EmbFac 2e6, giving 50, 90 and
      // 130.
      assertValues(chart("Mm\u00b3) por Etapa : RIO--Sim  2"), "EmbVini",
            new Object[] {"Etapa 1", "Etapa 2", "Etapa 3"}, 50, 90, 130);

      type(dialog, 0, "2");
      type(dialog, 2, "1");
      press(dialog, "Grafica Embalses/Etapa/Sim");
      // Stage 2 of Sim 1: LAGO is 50 + 100 = 150, and RIO is (20 + 20) * 2 = 80.
      assertValues(chart("Mm\u00b3) en Etapa : 2--Sim  1"), "EmbVini", new Object[] {"LAGO", "RIO"}, 150, 80);

      type(dialog, 1, "LAGO");
      press(dialog, "Tabla Etapas/Embalses");
      List<String> shown = table("VOLUMENES DE CENTRALES DE EMBALSE [Mm\u00b3] I");
      List<String> rows = Arrays.asList("LAGO,50.0,150.0,250.0", "RIO,40.0,80.0,120.0");
      assertEquals("EmbNom,Etapa 1,Etapa 2,Etapa 3", read("tabla1.csv").get(0));
      assertEquals(rows, read("tabla1.csv").subList(1, 3));
      assertEquals(rows, shown);

      press(dialog, "Tabla Etapas/Simulaciones");
      shown = table("VOLUMENES DE CENTRAL DE EMBALSE LAGO [Mm\u00b3] I");
      // MEDIA comes first even though the file lists it last.
      rows = Arrays.asList("MEDIA,55.0,155.0,255.0", "Sim  1,50.0,150.0,250.0", "Sim  2,60.0,160.0,260.0");
      assertEquals(rows, read("tabla2.csv").subList(1, 4));
      assertEquals(rows, shown);
   }

   @Test(timeout = 60000)
   public void elevationsAsChartsAndTables() throws Exception {
      writeReservoirs(true);
      Frame dialog = openDialog("Vol\u00famenes y Cotas de Embalses", TITLE);
      check(dialog, UNIT, false);
      check(dialog, INI, false);
      type(dialog, 1, "LAGO");
      // Both checkboxes are cleared, so this is the elevation of LAGO's final volume in Sim 1. For
      // example, 150 lies on the 90..300 segment: 120 + (150 - 90) * 20 / 210 ≈ 125.71.
      press(dialog, "Grafica Etapas/Emb/Sim");
      // final volumes 150, 250 and 350 (past the last point: along the last segment)
      assertValues(chart("(EmbVfin msnm) por Etapa : LAGO--Sim  1"), "EmbVfin",
            new Object[] {"Etapa 1", "Etapa 2", "Etapa 3"},
            120 + 60 * 20.0 / 210, 120 + 160 * 20.0 / 210, 120 + 260 * 20.0 / 210);

      check(dialog, INI, true);
      type(dialog, 0, "3");
      type(dialog, 2, "2");
      press(dialog, "Grafica Embalses/Etapa/Sim");
      // LAGO 260, RIO 2 * 65 = 130
      assertValues(chart("(EmbVini msnm) en Etapa : 3--Sim  2"), "EmbVini", new Object[] {"LAGO", "RIO"},
            120 + 170 * 20.0 / 210, 450 + 30 * 0.2);

      type(dialog, 2, "1");
      press(dialog, "Tabla Etapas/Embalses");
      // LAGO 50, 150, 250: 111.111, 125.714, 135.238; RIO 40, 80, 120
      List<String> rows = Arrays.asList("LAGO,111.11,125.71,135.24", "RIO,420.0,440.0,454.0");
      // LAGO 50 lies on the 0..90 segment: 100 + 50 * 20 / 90 = 111.11. RIO 40 lies on the 0..100
      // segment: 400 + 40 * 0.5 = 420. Table values are rounded to two decimals.
      assertEquals(rows, table("COTAS DE CENTRALES DE EMBALSE [msnm] I"));
      assertEquals(rows, read("tabla1.csv").subList(1, 3));

      type(dialog, 1, "RIO");
      press(dialog, "Tabla Etapas/Simulaciones");
      // MEDIA 44, 84, 124; Sim 2 50, 90, 130
      rows = Arrays.asList("MEDIA,422.0,442.0,454.8", "Sim  1,420.0,440.0,454.0", "Sim  2,425.0,445.0,456.0");
      // MEDIA at stage 3 has raw 62, doubled to 124, which lies past 100: 450 + 24 * 0.2 = 454.8.
      assertEquals(rows, table("COTAS DE CENTRAL DE EMBALSE RIO [msnm] I"));
      assertEquals(rows, read("tabla2.csv").subList(1, 4));
   }

   @Test(timeout = 60000)
   public void reservoirWithoutRowsOrWithoutElevations() throws Exception {
      writeReservoirs(false);
      Frame dialog = openDialog("Vol\u00famenes y Cotas de Embalses", TITLE);
      type(dialog, 1, "NADA");
      press(dialog, "Grafica Etapas/Emb/Sim");
      // NADA has no rows in plpemb.csv, so a no-data message appears instead of a chart.
      assertTrue(answerDialog().contains("No se encontraron datos"));

      // RIO has no volume-elevation points
      check(dialog, UNIT, false);
      type(dialog, 1, "RIO");
      press(dialog, "Grafica Etapas/Emb/Sim");
      String message = answerDialog();
      // RIO has volumes, but cotavol.csv holds no RIO points because it was written with withRio
      // false. Converting to elevations therefore fails with a PLPException that names RIO.
      assertTrue(message, message.contains("PLPException") && message.contains("RIO"));
   }

   @Test(timeout = 60000)
   public void simulationThatIsNoNumberIsShownAndCancelStillCloses() throws Exception {
      writeReservoirs(true);
      Frame dialog = openDialog("Vol\u00famenes y Cotas de Embalses", TITLE);
      type(dialog, 1, "LAGO");
      type(dialog, 2, "");
      press(dialog, "Grafica Etapas/Emb/Sim");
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
