/*
 * Edits one offer from BE_OfferHandler in a modal dialog with 24 hour tabs, each holding 25 rows
 * of price and energy fields pre-filled from offerHandler.OCpoints. The fields are appended to
 * ListeP and ListeE in creation order, so list index, OCpoints index and tab*25+row all name the
 * same point. Buttons copy the previous hour into the current tab, paste two spreadsheet columns
 * into it, or validate every field and write them back into OCpoints. Saving checks that prices
 * rise (seller) or fall (buyer) while energy rises within each hour. No point is changed unless
 * every check passes.
 */
package de.braretro.be;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public final class BE_OfferFrame
        extends JDialog
        implements KeyListener, ActionListener, ItemListener {

    /**
     * Its selected index picks the block of 25 list entries that the copy and paste actions work
     * on.
     */
    JTabbedPane cards;

    private final BE_OfferHandler offerHandler;
    Choice MyChoice1 = null;
    JTextField MyTextField = null;
    JTextField MyTextField1 = null;

    /**
     * Scratch reference that create and the save methods reassign before every use.
     */
    BE_OfferPoint TempOCPoint = null;

    /**
     * Price fields of every hour in creation order, 25 per hour, so index h*25+t is hour h, row t;
     * ListeE holds the matching energy fields at the same indices.
     */
    private List<JTextField> ListeP;
    private List<JTextField> ListeE;

// Menu Pegar desde Excel ////////////////////
    Clipboard clipbd;

    String clipBText = null;

    protected Font TextDialogFont;
    protected FontMetrics TextDialogFontMetrics;

    /**
     * Builds and shows the dialog at once; since it is modal, the constructor returns only after
     * the dialog has been hidden or disposed.
     */
    public BE_OfferFrame(BE_OfferHandler offerHand) {
        setModal(true);
        offerHandler = offerHand;
        initComponents();
    }

    private void initComponents() {
        // Checked only when assertions are enabled; otherwise a null handler fails with a
        // NullPointerException on the next line.
        assert (offerHandler != null) : "Always initialize handler before "
                + "initializing this frame!!!";

        // An offer type matching neither constant leaves the title unset.
        if (offerHandler.getOfferType().equalsIgnoreCase(BE_OfferHandler.OFFER_TYPE_BUYER)) {
            this.setTitle("Energy Consumer Offer");
        } else if (offerHandler.getOfferType().equalsIgnoreCase(BE_OfferHandler.OFFER_TYPE_SELLER)) {
            this.setTitle("Energy Seller Offer");
        }
        this.setBackground(Color.lightGray);
        // The lists must exist before the tab loop below, because create appends every field it
        // makes to them.
        ListeP = new ArrayList<>();
        ListeE = new ArrayList<>();

        TextDialogFont = new Font("Calibri", Font.PLAIN, 10);
        TextDialogFontMetrics = getFontMetrics(TextDialogFont);
        setFont(TextDialogFont);

        BorderLayout borderl = new BorderLayout();
        this.getContentPane().setLayout(borderl);
        cards = new JTabbedPane();
        // Tabs are built in hour order, which is what keeps the list order at hour*25+row.
        for (int ix = 0; ix < 24; ix++) {
            cards.addTab("H " + (ix + 1), create(ix));
        }
        this.getContentPane().add("Center", cards);

        // Titulo
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout());
        JLabel label = new JLabel("OFFER PER BLOCK AND HOUR");
        label.setForeground(Color.blue);
        p.add(label);
        this.getContentPane().add("North", p);

        // Boton "Pegar"
        JPanel q = new JPanel();
        q.setLayout(new FlowLayout());
        JButton b = new JButton("Paste from Excel");
        b.setToolTipText("Paste the content of the clipboard into current panel");
        b.addActionListener(new PasteL());
        q.add(b);
        // A missing icon only prints a message; the button still works without it.
        try {
            b.setIcon(new ImageIcon(this.getClass().getResource("/images/w10_32x-excel.png")));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        try {
            // If the system clipboard cannot be obtained, the paste button is disabled, so PasteL
            // never runs while clipbd is null.
            clipbd = getToolkit().getSystemClipboard();
        } catch (Exception e) {
            b.setEnabled(false);
        }

        // Boton "Copy H-1"
        b = new JButton("Copy H-1");
        // All three buttons share this listener, which tells them apart by label text; renaming a
        // button also means changing the matching string in actionPerformed.
        b.addActionListener(this);
        q.add(b);

        // Boton Grabar
        b = new JButton("Save");
        b.addActionListener(this);
        q.add(b);

        // Boton Exit
        b = new JButton("Exit");
        b.addActionListener(this);
        q.add(b);
        this.getContentPane().add("South", q);

        // Closing from the window frame hides and disposes the dialog without saving any edits.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent event) {
                BE_OfferFrame.this.setVisible(false);
                BE_OfferFrame.this.dispose();
            }
        }
        );

        this.pack();
        this.setVisible(true);
        setResizable(false);
    }

    @Override
    public void itemStateChanged(java.awt.event.ItemEvent e) {
        ((CardLayout) cards.getLayout())
                .show(cards, (String) e.getItem());
    }

    /**
     * Builds one hour tab with a header label and 25 rows of label, price field, tag, energy field
     * and tag, each field filled from OCpoints[period*25+row]. Because the fields are appended to
     * ListeP and ListeE as they are made, calls must come in hour order.
     */
    private JPanel create(int period) {

        String MyStr = "";
        JPanel pp = new JPanel();
        JPanel p = new JPanel();
        JScrollPane sp = new JScrollPane(p);
        sp.setPreferredSize(new Dimension(450, 350));
        TextDialogFont = new Font("Calibri", Font.PLAIN, 10);
        TextDialogFontMetrics = getFontMetrics(TextDialogFont);
        p.setFont(TextDialogFont);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        p.setLayout(gridbag);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.gridwidth = 5;
        //// Cabecera //////
        MyStr = " ";
        c.gridx = GridBagConstraints.RELATIVE;
        c.weightx = 0.0;
        // REMAINDER closes the grid row after the header label.
        c.gridwidth = GridBagConstraints.REMAINDER;

        BELabelCreator.makeJLabel(p, MyStr, gridbag, c);
        //// Lineas /////
        for (int ix = 0; ix < 25; ix++) {
            // Hora
            c.gridwidth = 5;
            c.anchor = GridBagConstraints.WEST;
            // For period 2 and ix 0 the label reads "H 3: T 1 ".
            MyStr = "H " + (period + 1) + ": T " + (ix + 1) + " ";

            BELabelCreator.makeJLabel(p, MyStr, gridbag, c);

            // Example: period 1, row 3 reads OCpoints index 1*25+3 = 28.
            TempOCPoint = offerHandler.OCpoints.get(period * 25 + ix);

            // Price
            MyTextField = BELabelCreator.makeJTField(p, String.valueOf(TempOCPoint.getPrecio()), gridbag, c, 5);
            ListeP.add(MyTextField);
            //Tag   
            BELabelCreator.makeJLabel(p, " Price [US$/MWh]  ", gridbag, c);

            // Energy
            MyTextField = BELabelCreator.makeJTField(p, String.valueOf(TempOCPoint.getEnergia()), gridbag, c, 5);
            ListeE.add(MyTextField);
            // Only the last tag of a row gets REMAINDER, so the next row starts on a new grid
            // line; gridwidth goes back to 5 at the top of the loop.
            c.gridwidth = GridBagConstraints.REMAINDER;
            //Tag
            BELabelCreator.makeJLabel(p, " Energy [MWh]    ", gridbag, c);

        }

        pp.add(sp);

        return pp;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            setVisible(false);
            dispose();
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    // Dar Comportamiento a Botones    
    @Override
    public void actionPerformed(ActionEvent ev) {
        // The action command is the button label.
        String arg = ev.getActionCommand();
        if (arg.equals("Copy H-1")) {
            // First list index of the selected tab; tab 0 has no previous hour, so nothing is
            // copied there.
            int parte = 25 * (cards.getSelectedIndex());
            if (parte == 0) {
            } else {
                // Example: on tab 3 the fields at 75..99 receive the texts at 50..74, for prices
                // and energies alike; only the text changes, OCpoints waits for Save.
                for (int ix = parte; ix < parte + 25; ix++) {
                    //Print precios
                    MyTextField = ListeP.get(ix);
                    MyTextField1 = ListeP.get(ix - 25);
                    MyTextField.setText(MyTextField1.getText());
                    //Print Energia
                    MyTextField = ListeE.get(ix);
                    MyTextField1 = ListeE.get(ix - 25);
                    MyTextField.setText(MyTextField1.getText());
                }
            }
        } else if (arg.equals("Save")) {
            // An offer type matching neither constant does nothing here unless assertions are
            // enabled.
            if (offerHandler.getOfferType()
                    .equalsIgnoreCase(BE_OfferHandler.OFFER_TYPE_BUYER)) {
                saveBuyerOffer();
            } else if (offerHandler.getOfferType()
                    .equalsIgnoreCase(BE_OfferHandler.OFFER_TYPE_SELLER)) {
                saveSellerOffer();
            } else {
                assert (false) : "How this corrupted offer type "
                        + offerHandler.getOfferType() + " got here???";
            }
        } else if (arg.equals("Exit")) {
            // Exit drops any unsaved edits.
            this.dispose();
        }
    }

    /**
     * Writes 25 price/energy pairs into the selected tab's fields only; OCpoints is left alone
     * until Save.
     */
    private void updateCard(double[] newPV, double[] newEV) {
        int cardIndex = cards.getSelectedIndex();
        for (int i = 0; i < 25; i++) {
            ListeP.get((cardIndex * 25) + i).setText(newPV[i] + "");
            ListeE.get((cardIndex * 25) + i).setText(newEV[i] + "");
        }
        cards.repaint();
    }

    /**
     * Validates all fields in list order, then copies them into OCpoints. A point with tramo 0
     * resets the running values, and after it each row's price and energy must be strictly above
     * the previous row's. A failing row is still accepted if both its price and energy are 0. The
     * first rejected row shows a message and stops the check; a non-numeric field jumps to the
     * catch. Either way, no point is changed.
     */
    private void saveSellerOffer() {
        float precio1 = 0;
        float precio2 = 0;
        float energia1 = 0;
        float energia2 = 0;
        ///  Control de Datos  //////
        boolean noerror = true;
        try {
            for (int ix = 0; ix < ListeP.size(); ix++) {
                TempOCPoint = offerHandler.OCpoints.get(ix);
                if (TempOCPoint.getTramo() == 0) {
                    // Seeds each hour with a tiny positive price and zero energy, so the first row
                    // needs a price above it and energy above 0 unless both are 0.
                    precio1 = -1e-44f;
                    energia1 = 0;
                }
                // Control de Valores de econtrar algun precio y energia (i.e. Pdif = 0 )
                MyTextField = ListeP.get(ix);
                precio2 = Float.parseFloat(MyTextField.getText());
                MyTextField = ListeE.get(ix);
                energia2 = Float.parseFloat(MyTextField.getText());
                if ((precio2 <= precio1)
                        || (energia2 <= energia1)) {

                    // excepcion para el cero
                    if (precio2 != 0 || energia2 != 0) {
                        JOptionPane.showMessageDialog(this, "Inconsistent energy/prices found in: "
                                + "P=" + precio2 + ", E=" + energia2 + "| "
                                + "Hora: " + (TempOCPoint.getHora() + 1) + " "
                                + "Tramo: " + (TempOCPoint.getTramo() + 1) + "!", "Validation Error", JOptionPane.ERROR_MESSAGE);
                        noerror = false;
                        break;
                    }
                }
                // A zero row also becomes the new baseline: after (12, 8) and then (0, 0), a
                // following (5, 3) passes because it is compared with 0.
                precio1 = precio2;
                energia1 = energia2;
            }

            if (noerror) {
                // The dialog is only hidden here; a failed check leaves it open so the user can
                // correct the fields.
                this.setVisible(false);
                // Actualizar los Precios                    
                for (int ix = 0; ix < ListeP.size(); ix++) {
                    TempOCPoint = offerHandler.OCpoints.get(ix);
                    MyTextField = ListeP.get(ix);
                    TempOCPoint.setPrecio(Float.parseFloat(MyTextField.getText()));
                    // Actualizar la Energía
                    MyTextField = ListeE.get(ix);
                    TempOCPoint.setEnergia(Float.parseFloat(MyTextField.getText()));
                }
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Non-numeric values found in some cells!", "Validation Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
    } // Final boton grabar

    /**
     * Mirror of saveSellerOffer for a demand curve: within an hour each price must be strictly
     * below the previous row's, while energy must still rise strictly, with the same exception for
     * zero rows. On success the dialog is disposed, not just hidden, before the values are written
     * to OCpoints.
     */
    private void saveBuyerOffer() {
        float precio1 = 0;
        float precio2 = 0;
        float energia1 = 0;
        float energia2 = 0;
        ///  Control de Datos  //////
        boolean noerror = true;
        boolean horanula = false;
        try {
            for (int ix = 0; ix < ListeP.size(); ix++) {
                TempOCPoint = offerHandler.OCpoints.get(ix);
                if (TempOCPoint.getTramo() == 0) {
                    // Starts each hour with a very high price ceiling and zero energy, so the
                    // first row needs a price below it and energy above 0.
                    precio1 = 100000000.00f;
                    energia1 = 0;
                }
                // Control de Valores de econtrar algun precio y energia (i.e. Pdif = 0 )
                MyTextField = ListeP.get(ix);
                precio2 = Float.parseFloat(MyTextField.getText());
                MyTextField = ListeE.get(ix);
                energia2 = Float.parseFloat(MyTextField.getText());
                // Controlar que las demandas sean decrecientes
                if ((precio2 >= precio1)
                        || (energia2 <= energia1)) {
                    // excepcion para el cero
                    if (precio2 != 0 || energia2 != 0) {
                        JOptionPane.showMessageDialog(this, "Inconsistent energy/price found in: "
                                + "P=" + precio2 + ", E=" + energia2 + "| "
                                + "Hora: " + (TempOCPoint.getHora() + 1) + " "
                                + "Tramo: " + (TempOCPoint.getTramo() + 1) + "! Favor Corregir!", "Java Error ", JOptionPane.ERROR_MESSAGE);
                        noerror = false;
                        break;
                    }
                }
                precio1 = precio2;
                energia1 = energia2;
            }
            // Excepcion: es aceptable una demanda de cero para todo una hora            
            for (int ix = 0; ix < 24; ix++) {
                horanula = true;
                for (int k = 0; k < 25; k++) {
                    // Print precios
                    MyTextField = ListeP.get(ix * 24 + k);
                    precio2 = Float.parseFloat(MyTextField.getText());
                    MyTextField = ListeE.get(ix * 24 + k);
                    energia2 = Float.parseFloat(MyTextField.getText());
                    if (precio2 != 0 || energia2 != 0) {
                        horanula = false;
                    }
                }
            }
            if (noerror) {
                this.dispose();
                // Values are written back in list order, which matches OCpoints order.
                for (int ix = 0; ix < ListeP.size(); ix++) {
                    TempOCPoint = offerHandler.OCpoints.get(ix);
                    // Actualizar los Precios                    
                    MyTextField = ListeP.get(ix);
                    TempOCPoint.setPrecio(Float.parseFloat(MyTextField.getText()));
                    // Actualizar la Energía
                    MyTextField = ListeE.get(ix);
                    TempOCPoint.setEnergia(Float.parseFloat(MyTextField.getText()));
                }
            }
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Non-numeric values found in some cells!", "", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Parses text copied from a spreadsheet. Every non-empty line must have exactly two
     * tab-separated cells, price then energy; otherwise an Exception is thrown and the tab is left
     * as it was. The numbers are then read in pairs into the first 25 rows. Extra lines are
     * ignored, and rows the paste does not reach keep 0.0, which updateCard writes into the tab.
     */
    private void paste2Panel(String textTable) throws Exception {
        double[] blockP = new double[25];
        double[] blockE = new double[25];
        int count = 0;
//  Averiguar si la data es correcta   ///////////
        StringTokenizer mySTK = new StringTokenizer(textTable);
        StringTokenizer mySTK2 = new StringTokenizer(textTable, "\n");
        while (mySTK2.hasMoreTokens()) {
            String tmpST = mySTK2.nextToken();
            StringTokenizer mySTK3 = new StringTokenizer(tmpST, "\t");
            count = 0;
            while (mySTK3.hasMoreTokens()) {
                mySTK3.nextToken();
                count++;
            }
            // Consecutive tabs count as one delimiter, so a line with an empty cell counts one
            // cell and is rejected.
            if (count != 2) {
                throw new Exception("Bad Table Dimension");
            }
        }
// Haciendo el Cambio
        for (count = 0; mySTK.hasMoreTokens() && count < 25; count++) {
            // A non-numeric cell throws NumberFormatException before updateCard runs, so the tab
            // stays unchanged.
            double tempValue = Double.valueOf(mySTK.nextToken()).doubleValue();
            blockP[count] = tempValue;
            if (!mySTK.hasMoreTokens()) {
                break;
            }

            tempValue = Double.valueOf(mySTK.nextToken()).doubleValue();
            blockE[count] = tempValue;
        }
        updateCard(blockP, blockE);
    }

    /**
     * Clase auxiliar para crear etiquetas de Java sencillamente en 2 sintaxis.
     */
    static class BELabelCreator {

        /**
         * GridBagLayout.setConstraints stores a copy of c, so the caller may keep changing c for
         * later cells; d must be a JPanel.
         */
        static void makeJLabel(Object d, String name,
                GridBagLayout gridbag,
                GridBagConstraints c) {
            JLabel label = new JLabel(name);
            gridbag.setConstraints(label, c);
            ((JPanel) d).add(label);
        }

        /**
         * Works like makeJLabel for a text field of the given column width, and returns it so the
         * caller can keep it in ListeP or ListeE.
         */
        static JTextField makeJTField(Object d, String content,
                GridBagLayout gridbag,
                GridBagConstraints c,
                int width) {
            JTextField tfield = new JTextField(content, width);
            gridbag.setConstraints(tfield, c);
            ((JPanel) d).add(tfield);
            return tfield;
        }
    }

    // Clase para darle comportamiento pegar
    class PasteL implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Non-text contents and any parse error end in the catch below, which shows an error
            // and leaves the tab unchanged.
            Transferable clipData = clipbd.getContents(this);
            try {

                String clipString = (String) clipData.getTransferData(DataFlavor.stringFlavor);
                paste2Panel(clipString);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "Datos Incorrectos para Pegado", "", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace(System.out);
            }
        }
    }
}
