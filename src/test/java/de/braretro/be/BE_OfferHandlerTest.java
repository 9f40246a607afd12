/*
 * Drives the offer manager of the power exchange simulator through its Swing windows against a
 * fresh MDE database from newMDE, then reads the stored offer tables back with rows. Each test
 * opens the simulator, loads an agent by code, edits or saves, and answers the modal dialogs with
 * answer while the database connection stays open for checks and is closed in finally. The
 * editor's text fields are reached by position, 50 per hour as price and energy pairs. The
 * handler's OCpoints hold 25 points per hour, so index 25 is the first point of hour 2.
 */
package de.braretro.be;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import exchange.BusinessServlet;

public class BE_OfferHandlerTest extends MDETestSupport {

    /** Opens the seller offer manager from the Offer tab and loads agent P1. */
    private BE_OfferHandler loadSellerP1() throws Exception {
        // Opens the simulator from the main window's menu, then the seller manager from the
        // frame's Seller Offer button.
        click(openSimulator(), "Seller Offer");
        BE_OfferHandler handler = window(BE_OfferHandler.class);
        // The first text field of the handler holds the agent code that Load reads.
        SwingUtilities.invokeAndWait(() -> find(handler, JTextField.class).get(0).setText("P1"));
        click(handler, "Load");
        return handler;
    }

    /** Opens the editor; its fields are price, energy of each tramo, hour after hour. */
    private List<JTextField> edit(BE_OfferHandler handler) throws Exception {
        click(handler, "Edit");
        return find(window(BE_OfferFrame.class), JTextField.class);
    }

    @Test(timeout = 120000)
    public void loadEditAndSaveChangesTheStoredOffer() throws Exception {
        // A gradient of 0.5 is given to P1 so the stored PRODUCTORES row can be checked unchanged
        // after the save.
        Connection c = newMDE(0.5, true);
        try {
            BE_OfferHandler handler = loadSellerP1();
            // Hour 2 starts at point 25 because each hour holds 25 points; P1 offers 10 up to 50
            // there, then 25 up to 100 at point 26.
            assertEquals(10f, handler.OCpoints.get(25).getPrecio(), 0);
            assertEquals(100f, handler.OCpoints.get(26).getEnergia(), 0);
            List<JTextField> fields = edit(handler);
            // Field 50 is the first price of hour 2, since hour 1 fills fields 0 to 49.
            assertEquals("10.0", fields.get(50).getText());
            SwingUtilities.invokeAndWait(() -> fields.get(50).setText("12.5"));
            click(window(BE_OfferFrame.class), "Save");
            // The editor's Save writes only into the handler's OCpoints; the database changes only
            // when the handler itself saves.
            assertEquals(12.5f, handler.OCpoints.get(25).getPrecio(), 0);
            click(handler, "Save");
            // Only tramo 1's price of hour 2 changed; both cumulative energies stay as newMDE
            // stored them.
            assertEquals("[1|12.5|50.0, 2|25.0|100.0]", rows(c, "SELECT TRAMO, PRECIO, ENERGIA FROM OVHORA2 WHERE COD_UP = 'P1' ORDER BY TRAMO").toString());
            assertEquals("[1|10.0|50.0]", rows(c, "SELECT TRAMO, PRECIO, ENERGIA FROM OVHORA1 WHERE COD_UP = 'P1'").toString());
            // The producer's gradient, PMAX 1000 and PARTICIPA come back as newMDE wrote them.
            assertEquals("[0.5|1000.0|TRUE]", rows(c, "SELECT Grad_Subida, PMAX, PARTICIPA FROM PRODUCTORES WHERE COD_UP = 'P1'").toString());
            // the offer under a new code longer than the 50 characters the MDE keeps is not stored
            SwingUtilities.invokeAndWait(() -> find(handler, JTextField.class).get(0).setText("P" + "1".repeat(50)));
            click(handler, "Save");
            assertTrue(answer("OK").startsWith("Error saving the offer"));
            // the buyer manager keeps C1's single step of each hour
            click(handler, "Close");
            // After Close the simulator frame is still showing, so its Buyer Offer button opens
            // the buyer manager.
            click(window(SimMDEFrame.class), "Buyer Offer");
            BE_OfferHandler buyer = window(BE_OfferHandler.class);
            SwingUtilities.invokeAndWait(() -> find(buyer, JTextField.class).get(0).setText("C1"));
            click(buyer, "Load");
            click(buyer, "Save");
            // C1's hour 2 bid of 40 up to 80 is saved back as a single tramo.
            assertEquals("[1|40.0|80.0]", rows(c, "SELECT TRAMO, PRECIO, ENERGIA FROM OAHORA2 WHERE COD_UA = 'C1'").toString());
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void sellerOfferWhosePricesDoNotRiseIsRefused() throws Exception {
        Connection c = newMDE(0, true);
        try {
            // Hour 3 becomes tramo 1 at 5 and a new tramo 2 at 4, so the price falls between
            // steps.
            update(c, "UPDATE OVHORA3 SET PRECIO = 5 WHERE COD_UP = 'P1'");
            update(c, "INSERT INTO OVHORA3 VALUES ('P1', 2, 4, 80)");
            BE_OfferHandler handler = loadSellerP1();
            click(handler, "Save");
            assertEquals("Error: precio no creciente en hora 3 entre tramos 1y 2.", answer("OK"));
            // The refused save leaves both rows as they were inserted.
            assertEquals("[1|5.0|50.0, 2|4.0|80.0]", rows(c, "SELECT TRAMO, PRECIO, ENERGIA FROM OVHORA3 WHERE COD_UP = 'P1' ORDER BY TRAMO").toString());
            // the editor keeps its own seller rule
            edit(handler);
            click(window(BE_OfferFrame.class), "Save");
            assertTrue(answer("OK").contains("Hora: 3 Tramo: 2"));
            click(window(BE_OfferFrame.class), "Exit");
            // After Exit the handler still holds the price 4 at point 51, that is 2 × 25 + 1, hour
            // 3 tramo 2.
            assertEquals(4f, handler.OCpoints.get(51).getPrecio(), 0);
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void pasteFromExcelFillsTheCurrentHour() throws Exception {
        Connection c = newMDE(0, true);
        try {
            List<JTextField> fields = edit(loadSellerP1());
            BE_OfferFrame editor = window(BE_OfferFrame.class);
            // Tab 3 is the fourth hour, so the paste goes into hour 4.
            SwingUtilities.invokeAndWait(() -> find(editor, JTabbedPane.class).get(0).setSelectedIndex(3));
            // Two clipboard rows of price and cumulative energy separated by a tab.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("11\t40\n21\t90\n"), null);
            click(editor, "Paste from Excel");
            // Hour 4 starts at field 150 because each hour has 50 fields.
            int h4 = 3 * 50;
            // The two pasted steps fill the first four fields and the third step is cleared to
            // 0.0.
            assertEquals("11.0 40.0 21.0 90.0 0.0 0.0", fields.get(h4).getText() + " " + fields.get(h4 + 1).getText() + " "
                    + fields.get(h4 + 2).getText() + " " + fields.get(h4 + 3).getText() + " "
                    + fields.get(h4 + 4).getText() + " " + fields.get(h4 + 5).getText());
            // Hour 3, the tab before, keeps P1's price 10.
            assertEquals("10.0", fields.get(h4 - 50).getText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("1\t2\t3\n"), null);
            click(editor, "Paste from Excel");
            // A row of three columns is refused with this message.
            assertEquals("Datos Incorrectos para Pegado", answer("OK"));
            // The refused paste leaves the earlier pasted value in place.
            assertEquals("11.0", fields.get(h4).getText());
            click(editor, "Exit");
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void sendPostsTheOfferAndShowsTheAnswer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is released again when the socket
        // closes so the servlet can take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        BusinessServlet.main(new String[] { String.valueOf(port) });
        Connection c = newMDE(0, true);
        try {
            BE_OfferHandler handler = loadSellerP1();
            SwingUtilities.invokeAndWait(() -> {
                List<JTextField> fields = find(handler, JTextField.class);
                // The second and third text fields of the handler hold the target URL and the user
                // name.
                fields.get(1).setText("http://localhost:" + port + "/");
                fields.get(2).setText("trader1");
            });
            click(handler, "Send");
            // P1 has 36 points: one step in each of 12 odd hours plus two in each of 12 even
            // hours.
            assertEquals("User trader1: action insert, Seller offer, 36 points received, 0 refused, 36 points stored for trader1",
                    answer("OK"));
        } finally {
            c.close();
        }
    }
}
