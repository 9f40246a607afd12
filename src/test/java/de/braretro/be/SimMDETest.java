/*
 * Exercises the MDE power exchange simulator end to end through its frame (Calculate, Erase DB,
 * Send Email, Show Charts and the file chooser) against databases from newMDE, and also calls the
 * clearing code directly with curves built in memory. Frame tests read the results back from the
 * RES_MERCADO, RES_PRODUCTORES and RES_COMPRADORES tables and the per-agent CSVs, which
 * deleteResults removes afterwards. The direct tests add supply and demand agents to a SimMDE,
 * then call initMarket before getClearPrice and assignDispatch. The last test runs the SimMDE_CVA
 * export through a properties file that names the database.
 */
package de.braretro.be;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.braretro.DeepEdit;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SimMDETest extends MDETestSupport {

    /** Calculate through the dialog: the hand-worked crossings, the split per agent and the CSVs. */
    @Test(timeout = 120000)
    public void calculateStoresTheCrossingOfEveryHourAndSplitsIt() throws Exception {
        Connection c = newMDE(0, true);
        try {
            SimMDEFrame f = openSimulator();
            // Calculate clears all 24 hours and, with file splitting left as the frame opens,
            // writes one CSV per agent.
            click(f, "Calculate");
            // One row per hour with its clearing price, energy and outcome text.
            List<String> market = rows(c, "SELECT * FROM RES_MERCADO ORDER BY HORA");
            assertEquals(24, market.size());
            // hour 1: supply 50@10 + 50@30 meets demand 60@40 + 40@30 at the corner (30, 100)
            assertEquals("1|30.0|100.0|30.0|cruce exacto", market.get(0));
            // hour 2: supply 50@10, 100@25 (P1 50, P2 50) against 100 demanded above 25: 50 in excess
            assertEquals("2|25.0|100.0|35.0|exceso de oferta de venta", market.get(1));
            assertEquals("24|25.0|100.0|35.0|exceso de oferta de venta", market.get(23));
            // Hour 2: P1's 50 at 10 is matched in full and the remaining 50 at 25 is split evenly
            // between P1's and P2's 50 MWh steps, so P1 gets 75 and P2 25.
            assertEquals("[P1|1|50.0, P1|2|75.0, P2|1|50.0, P2|2|25.0]", rows(c,
                    "SELECT Cod_UP, HORA, Energia_casada FROM RES_PRODUCTORES WHERE HORA < 3 ORDER BY Cod_UP, HORA").toString());
            // Buyers are matched in full: C1 60 and C2 40 in hour 1, 80 and 20 in hour 2.
            assertEquals("[C1|1|60.0, C1|2|80.0, C2|1|40.0, C2|2|20.0]", rows(c,
                    "SELECT Cod_UA, HORA, Energia_casada FROM RES_COMPRADORES WHERE HORA < 3 ORDER BY Cod_UA, HORA").toString());
            // Two participating producers over 24 hours; A_OFF gets no rows.
            assertEquals(48, rows(c, "SELECT * FROM RES_PRODUCTORES").size());
            File csv = new File("Results/MDE_RES/Res_P1" + new SimMDE(null, true).getCurrentSimDateString() + ".csv");
            List<String> lines = Files.readAllLines(csv.toPath());
            // The P1 file has 25 lines, one more than the hours.
            assertEquals(25, lines.size());
            assertEquals("P1, 2, 2, 75.0, 1.875", lines.get(2));
            for (String code : new String[] { "P2", "C1", "C2" })
                assertTrue(code, new File(csv.getParent(), csv.getName().replace("P1", code)).exists());
            update(c, "UPDATE COMPRADORES SET PARTICIPA = ? WHERE COD_UA = 'C2'", false);
            click(f, "Calculate"); // a second run reads the offers afresh: C1 alone takes 60 at 30
            assertEquals("1|30.0|60.0|40.0|exceso de oferta de venta", rows(c, "SELECT * FROM RES_MERCADO WHERE HORA = 1").get(0));
        } finally {
            c.close();
            deleteResults("P1", "P2", "C1", "C2");
        }
    }

    /** P1 ramps at 0.5 MW/min: hour 2 may hold at most (65 + 95) / 2 = 80 of its 100 MWh. */
    @Test(timeout = 120000)
    public void rampLimitsCapTheOffersHourToHour() throws Exception {
        Connection c = newMDE(0.5, true);
        try {
            SimMDEFrame f = openSimulator();
            // Splitting is switched off so this run writes no CSV to delete.
            button(f, "Split Result in Files").setSelected(false);
            click(f, "Calculate");
            assertEquals(24, rows(c, "SELECT * FROM RES_MERCADO").size());
            List<String> p1 = rows(c, "SELECT Energia_casada, Energia_maxima FROM RES_PRODUCTORES WHERE Cod_UP = 'P1' ORDER BY HORA");
            assertEquals(24, p1.size());
            double e2 = Double.parseDouble(p1.get(1).split("\\|")[0]);
            double m = Double.parseDouble(p1.get(1).split("\\|")[1]);
            // The cap keeps P1's hour 2 offer above its first 50 but no higher than 80.
            assertTrue("capped: " + p1.get(1), m > 50 && m <= 80);
            // the capped offer 50@10 + (m - 50)@25 shares the 50 MWh left at 25 with P2's 50
            assertEquals(50 + (m - 50) * 50 / m, e2, 1e-9);
            String p2 = rows(c, "SELECT Energia_casada FROM RES_PRODUCTORES WHERE Cod_UP = 'P2' AND HORA = 2").get(0);
            // Both producers together match the full 100 MWh demanded in hour 2.
            assertEquals(100, e2 + Double.parseDouble(p2), 1e-9);
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void noParticipatingBuyerOrAStepGapStopsAndStoresNothing() throws Exception {
        // Both buyers are stored with PARTICIPA false, so no buyer takes part.
        Connection c = newMDE(0, false);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // The simulator writes its errors to standard output, which is captured here.
            System.setOut(new PrintStream(log, true));
            SimMDEFrame f = openSimulator();
            click(f, "Calculate");
            // A dialog opens after the stop and is closed with OK.
            answer("OK");
            assertTrue(log.toString().contains("Error: No se encontraron compradores!"));
            assertTrue(log.toString().contains("Power exchange execution stopped"));
            // the buyers take part, but P2's only step of hour 5 is numbered 2
            update(c, "UPDATE COMPRADORES SET PARTICIPA = ? WHERE COD_UA LIKE 'C%'", true);
            // With P2's only step of hour 5 numbered 2, tramo 1 is missing.
            update(c, "UPDATE OVHORA5 SET TRAMO = 2 WHERE COD_UP = 'P2'");
            log.reset();
            click(f, "Calculate");
            answer("OK");
            // Output is restored before the checks so a failure is printed normally.
            System.setOut(out);
            assertTrue(log.toString().contains("tramos inconsistentes en OVHORA5, P2"));
            assertTrue(log.toString().contains("Power exchange execution stopped"));
            // The stop leaves no result rows for any hour.
            assertEquals(0, rows(c, "SELECT * FROM RES_MERCADO").size());
            assertEquals(0, rows(c, "SELECT * FROM RES_PRODUCTORES").size());
        } finally {
            System.setOut(out);
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void eraseEmptiesTheHourlyOffers() throws Exception {
        Connection c = newMDE(0, true);
        try {
            click(openSimulator(), "Erase DB");
            // The confirmation is answered Yes and its text names what is deleted.
            assertTrue(answer("Yes").contains("delete all offers"));
            // Lets the erase started by Yes run before the frame is closed.
            Thread.sleep(200);
            click(window(SimMDEFrame.class), "Close");
            for (int h = 1; h <= 24; h++) {
                assertEquals(0, rows(c, "SELECT * FROM OVHORA" + h).size());
                assertEquals(0, rows(c, "SELECT * FROM OAHORA" + h).size());
            }
            // Agents stay: P1, P2 and A_OFF.
            assertEquals(3, rows(c, "SELECT * FROM PRODUCTORES").size());
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void sendEmailMailsEachAgentItsCsv() throws Exception {
        // An SMTP server on a free port with no login, which the simulator reaches through the
        // mail system properties.
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        Connection c = newMDE(0, true);
        try {
            SimMDEFrame f = openSimulator();
            click(f, "Calculate");
            click(f, "Send Email");
            // Waits up to 20 seconds for 2 messages, one each for P1 and C1, the only agents with
            // addresses.
            assertTrue(mail.waitForIncomingEmail(20000, 2));
            List<String> got = new ArrayList<>();
            for (MimeMessage m : mail.getReceivedMessages()) {
                MimeMultipart parts = (MimeMultipart) m.getContent();
                // The second body part is the attachment, whose file name is the agent's result
                // CSV.
                got.add(m.getAllRecipients()[0] + " " + parts.getBodyPart(1).getFileName());
            }
            String date = new SimMDE(null, true).getCurrentSimDateString();
            assertTrue(got.toString(), got.contains("p1@test.org Res_P1" + date + ".csv"));
            assertTrue(got.toString(), got.contains("c1@test.org Res_C1" + date + ".csv"));
            JTextArea area = find(f, JTextArea.class).get(0);
            // Waits up to about 10 seconds until the frame's log reports C2.
            for (int k = 0; k < 200 && !area.getText().contains("company: C2"); k++)
                Thread.sleep(50);
            String log = area.getText();
            assertTrue(log.contains("No email adresses registered for company: P2"));
            assertTrue(log.contains("No email adresses registered for company: C2"));
            // No mail goes to P2 or C2, which have no address.
            assertEquals(2, mail.getReceivedMessages().length);
        } finally {
            mail.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            c.close();
            deleteResults("P1", "P2", "C1", "C2");
        }
    }

    @Test(timeout = 120000)
    public void showChartsOpensOneFramePerHourThatCloseDisposes() throws Exception {
        Connection c = newMDE(0, true);
        try {
            SimMDEFrame f = openSimulator();
            // Charts are switched on and files off, so Calculate opens chart frames but writes no
            // CSV.
            button(f, "Show Charts").setSelected(true);
            button(f, "Split Result in Files").setSelected(false);
            click(f, "Calculate");
            List<Frame> charts = new ArrayList<>();
            // Chart frames are titled Casación; one is expected per hour.
            for (Window w : Window.getWindows())
                if (w instanceof Frame && ((Frame) w).getTitle().equals("Casación") && w.isShowing())
                    charts.add((Frame) w);
            assertEquals(24, charts.size());
            click(f, "Close");
            for (Frame chart : charts)
                assertFalse(chart.isDisplayable());
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void browseStoresTheChosenMDEFileInTheOptions() throws Exception {
        SimMDEFrame f = openSimulator();
        File chosen = tmp.newFile("Other.mdb");
        // Each enabled button labelled with three dots is pressed from the event thread.
        for (AbstractButton b : find(f, AbstractButton.class))
            if (b.getText().equals("...") && b.isEnabled())
                SwingUtilities.invokeLater(b::doClick);
        JFileChooser chooser = null;
        // Polls up to 200 times, 50 ms apart, for a showing dialog that holds a JFileChooser.
        for (int k = 0; chooser == null && k < 200; k++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !find(w, JFileChooser.class).isEmpty())
                    chooser = find(w, JFileChooser.class).get(0);
        JFileChooser fc = chooser;
        // The choice is made and approved on the event thread, as a user would in the chooser.
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(chosen);
            fc.approveSelection();
        });
        // Runs after the approval has been handled, so the option and the log are updated.
        SwingUtilities.invokeAndWait(() -> { });
        // The chosen path is stored in the options, which restoreConfig writes back afterwards.
        assertEquals(chosen.getAbsolutePath(), DeepEdit.getMDEDBName());
        assertTrue(find(f, JTextArea.class).get(0).getText().contains("Input database location changed"));
    }

    /** Supplies 40@10 + 40@30 and 50@20 + 50@40 meet an inelastic 70 MWh at 20. */
    @Test(timeout = 30000)
    public void supplyCurvesClearAtThePriceThatMeetsTheDemand() {
        SimMDE market = new SimMDE(null, true);
        SimMDE_tabresultado[] res = new SimMDE_tabresultado[2];
        // Each row is price then cumulative energy: 10 up to 40 then 30 up to 80, and 20 up to 50
        // then 40 up to 100.
        double[][] curves = { { 10, 40, 30, 80 }, { 20, 50, 40, 100 } };
        for (int k = 0; k < 2; k++) {
            SimMDE_taboferta supplier = new SimMDE_taboferta("S" + k, true);
            SimMDE_ptocva[] curve = new SimMDE_ptocva[3];
            // Point 0 keeps the default values; the steps fill points 1 and 2.
            curve[0] = new SimMDE_ptocva();
            for (int i = 1; i < 3; i++) {
                curve[i] = new SimMDE_ptocva();
                // Point 1 takes entries 0 and 1 of the row and point 2 entries 2 and 3.
                curve[i].precio = curves[k][2 * i - 2];
                curve[i].energia = curves[k][2 * i - 1];
            }
            supplier.setOffCurve(curve);
            res[k] = new SimMDE_tabresultado(supplier);
            market.addMarketAgent(supplier, res[k], true);
        }
        SimMDE_taboferta demand = new SimMDE_taboferta("D", false);
        SimMDE_ptocva point = new SimMDE_ptocva();
        // A bid of 70 MWh at 1000, far above every supply price.
        point.precio = 1000;
        point.energia = 70;
        demand.setInelastDemCurve(point);
        market.addMarketAgent(demand, null, false);
        market.initMarket();
        // At 20, S0's 40 at 10 plus S1's 50 at 20 give 90, which covers 70; at 10 alone only 40 is
        // offered.
        assertEquals(20, market.getClearPrice(), 0);
        market.assignDispatch();
        // S0 is matched in full at 40 and S1 supplies the remaining 30 of the 70.
        assertEquals(40, res[0].energiacas[1], 1e-9);
        assertEquals(30, res[1].energiacas[1], 1e-9);
    }

    /**
     * Supply 40@20 + 80@30 against 80 bid above the 1e7 cap, 40 at 40 and 100 at 30: the 120 MWh
     * bid at 40 and above meet the whole supply at 30, an exact cross.
     */
    @Test(timeout = 30000)
    public void aBidAboveTheCapStillMeetsTheWholeSupply() {
        SimMDE market = new SimMDE(null, true);
        SimMDE_taboferta supplier = new SimMDE_taboferta("S", true);
        SimMDE_ptocva[] curve = { new SimMDE_ptocva(), new SimMDE_ptocva(), new SimMDE_ptocva() };
        curve[1].precio = 20;
        curve[1].energia = 40;
        curve[2].precio = 30;
        curve[2].energia = 120;
        supplier.setOffCurve(curve);
        market.addMarketAgent(supplier, new SimMDE_tabresultado(supplier), true);
        // Three single-step bids; the first is priced above the 1e7 cap.
        for (double[] bid : new double[][] { { 2e7, 80 }, { 40, 40 }, { 30, 100 } }) {
            SimMDE_taboferta demand = new SimMDE_taboferta("D" + bid[0], false);
            SimMDE_ptocva point = new SimMDE_ptocva();
            point.precio = bid[0];
            point.energia = bid[1];
            demand.setInelastDemCurve(point);
            market.addMarketAgent(demand, null, false);
        }
        market.initMarket();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // The clearing output is captured to check for a demand warning.
            System.setOut(new PrintStream(log, true));
            assertEquals(30, market.getClearPrice(), 0);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString(), log.toString().contains("Demand not"));
    }

    @Test(timeout = 120000)
    public void supplyCurveExportWritesEveryStepOfEachProducerOrNone() throws Exception {
        Connection c = newMDE(0, true);
        // Closed so the export opens the file through its own connection.
        c.close();
        File dsn = tmp.newFile("odbc.properties");
        // Maps the name MDE_DBwork to a UCanAccess URL for the new file; backslashes become
        // slashes for the URL.
        Files.write(dsn.toPath(), ("MDE_DBwork=jdbc:ucanaccess://" + mdeFile.replace("\\", "/")).getBytes());
        System.setProperty("odbc.properties", dsn.getPath());
        try {
            SimMDE_CVA.main(new String[0]);
            List<String> p1 = Files.readAllLines(new File("P1.dat").toPath());
            // One header line, 12 one-step odd hours and 24 lines for the 12 two-step even hours.
            assertEquals(1 + 12 + 24, p1.size());
            // Each line gives hour, tramo, price and cumulative energy: hour 1 tramo 1 is 10 up to
            // 50.
            assertEquals("1 \t 1 \t\t 10.0 \t 50.0", p1.get(1));
            assertEquals("2 \t 2 \t\t 25.0 \t 100.0", p1.get(3));
            // P2 has one step per hour, so a header and 24 lines.
            assertEquals(1 + 24, Files.readAllLines(new File("P2.dat").toPath()).size());
            for (File fd : new File("/proc/self/fd").listFiles()) // each file is closed once written
                assertFalse(fd.getCanonicalPath().endsWith(".dat"));
            // P2's only step of hour 3 numbered 2: the export stops and writes no curve
            new File("P1.dat").delete();
            new File("P2.dat").delete();
            // The database is opened again only to renumber P2's hour 3 step.
            c = DeepEdit.OpenJDBCConnection(mdeFile, true);
            update(c, "UPDATE OVHORA3 SET TRAMO = 2 WHERE COD_UP = 'P2'");
            c.close();
            SimMDE_CVA.main(new String[0]);
            // The gap stops the export before any producer's file is written.
            assertFalse(new File("P1.dat").exists() || new File("P2.dat").exists());
        } finally {
            System.clearProperty("odbc.properties");
            new File("P1.dat").delete();
            new File("P2.dat").delete();
        }
    }
}
