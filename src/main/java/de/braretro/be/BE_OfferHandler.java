/*
 * Keeps one in-memory offer in OCpoints, with every point starting at zero price and energy; the
 * Load, Save and Send buttons all work on that list, and the editor opened by Edit is given this
 * handler. Load and Save each open their own MDE connection, re-read the agent's offer for the
 * offer type, and close the connection in a finally block. Save copies the list into that offer
 * before validating and writing it. Send needs no database and posts only the points that are not
 * both zero.
 */
package de.braretro.be;

import de.braretro.DeepEdit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Offer manager of one agent of the power exchange: loads the agent's buyer or seller offer from
 * the MDE database, opens it in the editor BE_OfferFrame, stores it back after the offer rules
 * of SimMDE_taboferta, and sends it to the exchange's servlet.
 */
public class BE_OfferHandler extends JDialog {

    public static final String OFFER_TYPE_BUYER = "Buyer";
    public static final String OFFER_TYPE_SELLER = "Seller";
    /**
     * HOURS * TRAMOS gives the 600 points built in the constructor; for example, hour 2 tramo 3
     * sits at index 2*25+3 = 53.
     */
    private static final int HOURS = 24;
    private static final int TRAMOS = 25;

    /**
     * The offer: 24 hours of 25 tramos, index hour*25+tramo, both zero-based, matching
     * SimMDE_taboferta.ofhora[hour+1][tramo+1].
     */
    public List<BE_OfferPoint> OCpoints;

    private final String offerType;
    private final JTextField txtAgent = new JTextField(12);
    private final JTextField txtURL = new JTextField("http://localhost:8080", 20);
    private final JTextField txtUser = new JTextField(12);
    private final JPasswordField txtPass = new JPasswordField(12);
    private final JLabel lblStatus = new JLabel(" ");

    public BE_OfferHandler(Window owner, String offerType) {
        super(owner, offerType + " Offer Manager", ModalityType.MODELESS);
        this.offerType = offerType;
        // Points are added hour-major and tramo-minor, which is what makes a point's list position
        // equal hour*25+tramo.
        OCpoints = new ArrayList<>(HOURS * TRAMOS);
        for (int hora = 0; hora < HOURS; hora++) {
            for (int tramo = 0; tramo < TRAMOS; tramo++) {
                OCpoints.add(new BE_OfferPoint(hora, tramo, 0f, 0f));
            }
        }
        initComponents();
    }

    public String getOfferType() {
        return offerType;
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        addRow(fields, c, 0, "Agent code:", txtAgent);
        addRow(fields, c, 1, "Exchange URL:", txtURL);
        addRow(fields, c, 2, "User:", txtUser);
        addRow(fields, c, 3, "Password:", txtPass);

        JPanel buttons = new JPanel(new FlowLayout());
        addButton(buttons, "Load", e -> loadOffer());
        addButton(buttons, "Edit", e -> new BE_OfferFrame(this));
        addButton(buttons, "Save", e -> saveOffer());
        addButton(buttons, "Send", e -> sendOffer());
        addButton(buttons, "Close", e -> dispose());

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(lblStatus, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * The constraints object is shared and mutated, so each call sets both gridy and gridx before
     * adding the label in column 0 and the field in column 1.
     */
    private static void addRow(JPanel panel, GridBagConstraints c, int row, String label, JTextField field) {
        c.gridy = row;
        c.gridx = 0;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        panel.add(field, c);
    }

    private static void addButton(JPanel panel, String text, java.awt.event.ActionListener action) {
        JButton b = new JButton(text);
        b.addActionListener(action);
        panel.add(b);
    }

    /**
     * Any type other than Seller, compared ignoring case, is handled as a buyer offer.
     */
    private boolean isSeller() {
        return offerType.equalsIgnoreCase(OFFER_TYPE_SELLER);
    }

    /** The agent code typed in the dialog, or null (after a message) when there is none. */
    private String getAgentCode() {
        String code = txtAgent.getText().trim();
        if (code.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Type the agent code first.", getTitle(), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        return code;
    }

    private Connection openMDE() {
        // A null result means the connection failed; callers then return without changing
        // anything.
        Connection con = DeepEdit.OpenODBC_JDBCConnection(DeepEdit.getMDEDBName(), true);
        if (con == null) {
            JOptionPane.showMessageDialog(this, "Couldn't connect with MDE database: " + DeepEdit.getMDEDBName(),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
        }
        return con;
    }

    /** Reads the agent's general data and its 24 hourly offers from the MDE database. */
    private SimMDE_taboferta readOffer(Connection con, String code) throws Exception {
        SimMDE_taboferta tof = new SimMDE_taboferta();
        // The seller side loads by the code as UP code and the buyer side as UA code, and the code
        // is also set on the result with the matching setter.
        if (isSeller()) {
            tof.cargarOfVenta(con, code);
            tof.setCod_UP(code);
        } else {
            tof.cargarOfAdquisicion(con, code);
            tof.setCod_UA(code);
        }
        return tof;
    }

    private void loadOffer() {
        String code = getAgentCode();
        if (code == null)
            return;
        Connection con = openMDE();
        if (con == null)
            return;
        try {
            SimMDE_taboferta tof = readOffer(con, code);
            int steps = 0;
            for (BE_OfferPoint p : OCpoints) {
                // ofhora is one-based in both indices, so hour 0 tramo 0 reads ofhora[1][1].
                SimMDE_ptocva pto = tof.ofhora[p.getHora() + 1][p.getTramo() + 1];
                p.setPrecio((float) pto.precio);
                p.setEnergia((float) pto.energia);
                // A step counts when price or energy is non-zero, the same rule Send uses to skip
                // empty points.
                if (pto.precio != 0 || pto.energia != 0)
                    steps++;
            }
            lblStatus.setText(offerType + " offer of " + code + " loaded: " + steps + " steps");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error loading the offer: " + e, getTitle(), JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closes the connection on success and on every error, since each action opens its
            // own.
            DeepEdit.CloseJDBCConnection(con);
        }
    }

    /** Stores the offer when SimMDE_taboferta accepts it; otherwise shows why and stores nothing. */
    private void saveOffer() {
        String code = getAgentCode();
        if (code == null)
            return;
        Connection con = openMDE();
        if (con == null)
            return;
        try {
            // The stored offer is read first, so only price and energy of each point are
            // overwritten and everything else keeps its database values.
            SimMDE_taboferta tof = readOffer(con, code);
            for (BE_OfferPoint p : OCpoints) {
                SimMDE_ptocva pto = tof.ofhora[p.getHora() + 1][p.getTramo() + 1];
                // through the decimal text, so a typed 0.1 is stored as 0.1
                pto.precio = Double.parseDouble(Float.toString(p.getPrecio()));
                // Widening the float 0.1 directly would give 0.10000000149011612, while
                // Float.toString gives "0.1", which parses to the double 0.1.
                pto.energia = Double.parseDouble(Float.toString(p.getEnergia()));
            }
            // Validation runs on the edited offer; any answer other than exactly "OK" is shown as
            // the reason, and nothing is written.
            String answer = tof.verifyCompletDatos();
            if (!"OK".equals(answer)) {
                JOptionPane.showMessageDialog(this, answer, "Offer not saved", JOptionPane.ERROR_MESSAGE);
                return;
            }
            tof.ingresarDatos(con);
            lblStatus.setText(offerType + " offer of " + code + " saved");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error saving the offer: " + e, getTitle(), JOptionPane.ERROR_MESSAGE);
        } finally {
            DeepEdit.CloseJDBCConnection(con);
        }
    }

    /** Posts the non-zero points as hour,tramo,price,energy joined by ';' and shows the answer. */
    private void sendOffer() {
        StringBuilder data = new StringBuilder();
        for (BE_OfferPoint p : OCpoints) {
            // Points with zero price and zero energy are left out, so an all-zero offer sends an
            // empty data string.
            if (p.getPrecio() == 0 && p.getEnergia() == 0)
                continue;
            // The separator goes before every point but the first, so there is no trailing ';'.
            if (data.length() > 0)
                data.append(';');
            // Hour and tramo are sent one-based; for example, hour 0, tramo 2, price 35.5 and
            // energy 10 become "1,3,35.5,10.0".
            data.append(p.getHora() + 1).append(',').append(p.getTramo() + 1).append(',')
                    .append(p.getPrecio()).append(',').append(p.getEnergia());
        }
        try {
            // URL and user are trimmed but the password is not; the action is always "insert",
            // passed along with the offer type.
            String answer = SimMDE.sendToServlet(txtURL.getText().trim(), txtUser.getText().trim(),
                    new String(txtPass.getPassword()), "insert", offerType, data.toString());
            JOptionPane.showMessageDialog(this, answer, "Exchange answer", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Couldn't send the offer to the exchange: " + e,
                    getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
