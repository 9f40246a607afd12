/*
 * Shared base for the MDE simulator tests: it builds a small MDE database in code, opens the
 * simulator through the main window's menu and presses buttons and dialog answers from the test
 * thread. keepConfig saves the options file and starts the main window once per JVM; restoreConfig
 * disposes every other window and writes the options back, since newMDE stores the database path
 * in them. window, answer and the chooser wait in other tests poll the open windows every 50 ms
 * rather than relying on events. click posts the button press to the event thread so a modal
 * dialog it opens cannot block the test thread.
 */
package de.braretro.be;

import de.braretro.DeepEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** MDE databases made in code, the simulator opened from the main window, dialogs answered. */
public abstract class MDETestSupport {

    /**
     * The MDE file of each test lives in this folder under target and goes away with it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(new File("target"));
    /**
     * The options file as it was before the test; newMDE changes the database path kept there.
     */
    private byte[] config;
    /**
     * Path of the database newMDE created, for tests that open it again by another route.
     */
    protected String mdeFile;

    @Before
    public void keepConfig() throws Exception {
        new File("target").mkdirs();
        config = Files.readAllBytes(Paths.get(DeepEdit.CONFIG_FILE));
        // The main window is started only when none exists, so it is shared by all tests in the
        // JVM.
        if (DeepEdit.frame == null)
            SwingUtilities.invokeAndWait(() -> DeepEdit.main(new String[0]));
    }

    @After
    public void restoreConfig() throws Exception {
        // Leftover frames and dialogs are disposed so window in the next test cannot find a stale
        // one; the main window stays.
        for (Window w : Window.getWindows())
            if (w != DeepEdit.frame)
                SwingUtilities.invokeAndWait(w::dispose);
        Files.write(Paths.get(DeepEdit.CONFIG_FILE), config);
    }

    /**
     * A new MDE database chosen in the options: producers P1, P2 and buyers C1, C2. Odd hours
     * cross exactly at 30 $/MWh and 100 MWh; even hours clear at 25 with excess supply. Only P1
     * and C1 have an e-mail address. P1 gets all four gradients = grad. A producer and a buyer
     * A_OFF, whose codes sort first, do not take part.
     */
    protected Connection newMDE(double grad, boolean buyersTakePart) throws Exception {
        // The database file is created inside the temporary folder, so each test starts from an
        // empty MDE.
        mdeFile = new File(tmp.getRoot(), "MDE.mdb").getAbsolutePath();
        DeepEdit.setMDEDBName(mdeFile);
        Connection c = DeepEdit.OpenJDBCConnection(mdeFile, true);
        producer(c, "P1", grad);
        producer(c, "P2", 0);
        update(c, "INSERT INTO PRODUCTORES (COD_UP, PARTICIPA) VALUES (?, ?)", "A_OFF", false);
        update(c, "INSERT INTO COMPRADORES (COD_UA, PARTICIPA) VALUES (?, ?)", "A_OFF", false);
        update(c, "INSERT INTO COMPRADORES (COD_UA, PARTICIPA) VALUES (?, ?)", "C1", buyersTakePart);
        update(c, "INSERT INTO COMPRADORES (COD_UA, PARTICIPA) VALUES (?, ?)", "C2", buyersTakePart);
        update(c, "INSERT INTO usergeneral (userid, utility, email) VALUES (?, ?, ?)", "u1", "P1", "p1@test.org");
        update(c, "INSERT INTO usergeneral (userid, utility, email) VALUES (?, ?, ?)", "u2", "C1", "c1@test.org");
        // Odd hours give each agent one step; even hours give P1 two, so P1 has 12 + 24 = 36 offer
        // rows.
        for (int h = 1; h <= 24; h++) {
            if (h % 2 == 1) {
                offer(c, "OVHORA", h, "P1", 10, 50);
                offer(c, "OVHORA", h, "P2", 30, 50);
                offer(c, "OAHORA", h, "C1", 40, 60);
                offer(c, "OAHORA", h, "C2", 30, 40);
            } else {
                // Energies are cumulative: P1's second step at 25 adds 50 to reach 100.
                offer(c, "OVHORA", h, "P1", 10, 50, 25, 100);
                offer(c, "OVHORA", h, "P2", 25, 50);
                offer(c, "OAHORA", h, "C1", 40, 80);
                offer(c, "OAHORA", h, "C2", 35, 20);
            }
        }
        return c;
    }

    static void producer(Connection c, String code, double grad) throws Exception {
        // Parameters in order: the code, grad for all four gradients, then Pt_indivisible false,
        // Parada_Prog false and PARTICIPA true.
        update(c, "INSERT INTO PRODUCTORES (COD_UP, Ing_min_TF, Ing_min_TV, Grad_Subida, Grad_Bajada, Grad_Parada, "
                + "Grad_Arranque, PMAX, Pt_indivisible, Parada_Prog, PARTICIPA) VALUES (?, 0, 0, ?, ?, ?, ?, 1000, ?, ?, ?)",
                code, grad, grad, grad, grad, false, false, true);
    }

    /** Steps of cumulative energy: price, energy, price, energy... */
    static void offer(Connection c, String table, int hour, String code, double... steps) throws Exception {
        // Values are read in price and energy pairs, and tramo numbers run from 1; an odd count
        // leaves steps[i + 1] out of range and throws.
        for (int i = 0; i < steps.length; i += 2)
            update(c, "INSERT INTO " + table + hour + " VALUES (?, ?, ?, ?)", code, i / 2 + 1, steps[i], steps[i + 1]);
    }

    static void update(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                s.setObject(i + 1, values[i]);
            s.executeUpdate();
        }
    }

    /** The rows of a query as text, columns joined by '|'. */
    static List<String> rows(Connection c, String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            int n = r.getMetaData().getColumnCount();
            while (r.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    row.append(i > 1 ? "|" : "").append(r.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Opens the simulator from the Market menu of the main window. */
    static SimMDEFrame openSimulator() throws Exception {
        MenuBar bar = DeepEdit.frame.getMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            Menu menu = bar.getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                MenuItem item = menu.getItem(i);
                // The first listener of the Market menu's simulator item is called directly on the
                // event thread, with the same event a menu pick would send.
                if (menu.getLabel().equals("Market") && item.getLabel().equals("Power Exchange Simulator"))
                    SwingUtilities.invokeAndWait(() -> item.getActionListeners()[0]
                            .actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel())));
            }
        }
        return window(SimMDEFrame.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Window> T window(Class<T> type) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds, returning the first showing window of the
        // type.
        for (int k = 0; k < 200; k++) {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return (T) w;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth first in getComponents order, which fixes the indexes the tests use for fields and
        // tabs.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        // The first button whose text matches exactly; no match fails the test.
        for (AbstractButton b : find(root, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Presses the button and waits until the event thread is free or shows a modal dialog. */
    static void click(Container root, String text) throws Exception {
        AbstractButton b = button(root, text);
        // invokeLater keeps the test thread free if doClick opens a modal dialog.
        SwingUtilities.invokeLater(b::doClick);
        // The empty task runs once the click has finished or once a modal dialog's own loop pumps
        // events again, so the test goes on in either case.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for a message dialog, presses its button and returns its message. */
    static String answer(String buttonText) throws Exception {
        // Up to 400 rounds of 50 ms, about 20 seconds.
        for (int k = 0; k < 400; k++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List<JOptionPane> panes = find(((JDialog) w).getContentPane(), JOptionPane.class);
                    if (!panes.isEmpty()) {
                        // The message is read before the dialog closes; valueOf also turns a
                        // non-text message into text.
                        String message = String.valueOf(panes.get(0).getMessage());
                        // Posted to the event thread, since the dialog's button must be pressed
                        // there.
                        SwingUtilities.invokeLater(button(w, buttonText)::doClick);
                        return message;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message dialog");
    }

    static void deleteResults(String... codes) throws Exception {
        Path dir = Paths.get(de.braretro.AnalysisTool.RESULT_FOLDER, "MDE_RES");
        for (String code : codes)
            Files.deleteIfExists(dir.resolve("Res_" + code + new SimMDE(null, true).getCurrentSimDateString() + ".csv"));
    }
}
