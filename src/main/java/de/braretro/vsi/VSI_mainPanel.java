/*
 * Shows one report output from a VSI_report as a table of values and a JFreeChart side by side in
 * a split pane, driven by combos in a toolbar. Choosing an output in cboReportName calls
 * setOutputFile. That clears the view and, when the output has dataset identifiers, parses it on a
 * SwingWorker, then builds one filter combo per filter field and calls update. update asks the
 * report for a dataset matching the combo selections and hands it to setTableValues and then
 * setChartValues, both reading field lists from the report's VSI_mapping under the selected
 * output's id. main_chart and prevChartType are shared by chart building, the Chart menu's type
 * switching, the Style menu and the Chronological toggle. Outputs without identifiers open in a
 * ZFileViewer instead.
 */
package de.braretro.vsi;

import de.braretro.DeepEdit;
import de.braretro.ZFileViewer;
import de.lorronia.DE_GeneralEnums.ChartColorStyle;
import de.beldelix.DE_ChartFactory;
import de.beldelix.StringUtil;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.PieDataset;

/**
 * Este JPanel nos muestra informacion de una tabla y graficos de la misma
 * data. Son para ser usados en conjunto, pero pueden funcional de manera
 * independiente.
 */
public class VSI_mainPanel extends javax.swing.JPanel {

    /**
     * Type of the view now in the chart scroll pane, written by setChartView and setChartType; -1
     * until the first chart is shown.
     */
    private int prevChartType = -1;
    /**
     * Name of the output last loaded; it starts empty so the first selected name differs from it
     * and gets loaded, and it is compared ignoring case to skip reloading the same output.
     */
    private String currentOutput = "";
    /**
     * Source of the output list, filter fields and values, parsed datasets and the mapping config;
     * every refresh goes through it.
     */
    private final VSI_report report;
    private String[] filters;
    /**
     * Category chart built by the latest setChartValues; clearChartArea empties it but never sets
     * it back to null, so later calls still see a chart.
     */
    private JFreeChart main_chart;
    private VSI_dataset report_dataset;
    /**
     * Copy of the left dataset in its original order, taken when Chronological is unchecked and
     * put back when it is checked again; null until the first uncheck.
     */
    private CategoryDataset chronoDataset;

    /**
     * Creates new form vsi_mainPanel
     *
     * @param report
     */
    public VSI_mainPanel(VSI_report report) {
        // Order matters: the combos exist only after initComponents, and initReport then fills
        // cboReportName, whose first added item becomes selected and so loads that output.
        this.report = report;
        initComponents();
        initReport();
    }

    /**
     * Desde este lugar, actualizamos el combo con los nombres de los ID's
     * configurados, que se usaran como nombres que se puedan entender
     * facilmente.
     */
    private void initReport() {

        // With a null report the combo keeps its placeholder item and nothing is loaded.
        if (this.report != null) {
            // Removing all items drops the selection to null; the combo's item listener returns
            // early on null, so this loads nothing.
            this.cboReportName.removeAllItems();

            // A PET_report lists display names, which setOutputFile resolves to full paths later;
            // any other report lists the file paths themselves.
            if (this.report instanceof PET_report) {
                PET_report petreport = (PET_report) report;
                for (String sOutput : petreport.getNameList()) {
                    // In a DefaultComboBoxModel the first item added becomes selected, which fires
                    // cboReportNameItemStateChanged and loads that output at once.
                    this.cboReportName.addItem(sOutput);
                }
            } else {
                for (String sFile : this.report.getFileList()) {
                    this.cboReportName.addItem(sFile);
                }
            }
        }

        // pnlChartMenu uses a BorderLayout, and adding with no constraint puts the menu bar in the
        // center slot held by the blank lblEmpty label.
        this.pnlChartMenu.add(this.mbChartArea);
    }

    /**
     * Actualiza todo el report con los valores seleccionados en los Filtros
     */
    public void update() {

        // Filter values come in identifier order with nulls for unfiltered fields; see
        // getSelectedDatasetFilterList.
        String[] filter = getSelectedDatasetFilterArray();
        String sName = getSelectedOutput();

        VSI_dataset dataset = this.report.getDataset(filter, sName);

        // No matching dataset leaves the table and chart as they were.
        if (dataset == null) {
            return;
        }

        // The table fills before the chart; both walk the same dataset entries but build the
        // domain text differently.
        setTableValues(dataset);
        setChartValues(dataset);

        this.repaint();
    }

    /**
     * Public entry for callers outside the panel; runs the same full refresh as update.
     */
    public void updateFromReport() {
        this.update();
    }

    public void clearTableArea() {
        DefaultTableModel model = (DefaultTableModel) this.tblMain.getModel();
        // Dropping all rows keeps the three column definitions and the row sorter in place.
        model.setNumRows(0);
    }

    public void clearChartArea() {

        // Nothing to clear before the first chart is built.
        if (this.main_chart != null) {

            if (this.main_chart.getPlot() instanceof CategoryPlot) {

                CategoryPlot plot = this.main_chart.getCategoryPlot();

                // Each plot dataset is cast to DefaultCategoryDataset, so every category chart
                // shown here must use that class; clear empties its series and categories in
                // place.
                for (int i = 0; i < plot.getDatasetCount(); i++) {
                    ((DefaultCategoryDataset) plot.getDataset(i)).clear();
                }

                // Axes are removed too, so the emptied plot shows no labels from the previous
                // output.
                plot.clearDomainAxes();
                plot.clearRangeAxes();

            }

            // The cast picks the setTitle(String) overload; a bare null would be ambiguous between
            // the String and TextTitle versions.
            this.main_chart.setTitle((String) null);

        }
    }

    /**
     * Adds one table row per Y field per dataset entry: left fields first, then right fields when
     * configured.
     */
    public void setTableValues(VSI_dataset dataset) {

        final VSI_mapping reportconfig = this.report.getConfigInfo();

        String id = this.getSelectedOutputID();

        // Left Y fields are iterated without a null check, so the mapping must define them for
        // this id; right Y fields and both series lists may be null.
        String[] xFields = reportconfig.getXFields(id);
        String[] series1 = reportconfig.getYLeftSeries(id);
        String[] series2 = reportconfig.getYRightSeries(id);
        String[] y1 = reportconfig.getYLeftField(id);
        String[] y2 = reportconfig.getYRightField(id);

        clearTableArea();

        DefaultTableModel model = (DefaultTableModel) tblMain.getModel();
        model.setNumRows(0);

        // dataset.values() maps each identifier tuple to its value tuple; both arrays are indexed
        // through the dataset's column-index lookups by field name.
        for (Iterator<Map.Entry<Object[], Object[]>> it = dataset.values().entrySet().iterator(); it.hasNext();) {
            String sDomain = "";
            String sSerie = "";
            String sY = "";

            final Entry<Object[], Object[]> entry = it.next();

            Object[] identifiers = entry.getKey();
            Object[] values = entry.getValue();

            // Only the first three slots are filled, matching the model's Domain, Series and Range
            // columns.
            Object[] row = new Object[4];

            // Domain joins every X field's identifier, each preceded by a space: X fields year and
            // month with identifiers 2021 and 03 give " 2021 03". Unlike the chart, filter fields
            // are kept here.
            for (String x : xFields) {
                final int index = dataset.getIdentifierColumnIndex(x);
                sDomain += " " + identifiers[index].toString();
            }

            row[0] = sDomain;

            for (int i = 0; i < y1.length; i++) {

                final int index = dataset.getValueColumnIndex(y1[i]);
                sY = values[index].toString();

                // Values are read through their text and parsed; the Range column is declared
                // Double, so the parsed number sorts numerically.
                final double dY = StringUtil.safeParseDouble(sY);

                // series1[i] pairs with y1[i] by position, so a series list needs at least as many
                // names as its Y list; the label is that identifier's value, such as North for a
                // region series.
                if (series1 != null) {
                    final int index_s = dataset.getIdentifierColumnIndex(series1[i]);
                    sSerie = identifiers[index_s].toString();
                } else {
                    sSerie = y1[i];    //No hay serie. Ponemos el nombre de la columna
                }

                row[1] = sSerie;
                row[2] = dY;

                model.addRow(row);
            }

            // Right fields follow the same pairing rules, using series2 with y2.
            if (y2 != null) {
                for (int i = 0; i < y2.length; i++) {

                    final int index = dataset.getValueColumnIndex(y2[i]);
                    sY = values[index].toString();

                    final double dY = StringUtil.safeParseDouble(sY);

                    if (series2 != null) {
                        final int index_s = dataset.getIdentifierColumnIndex(series2[i]);
                        sSerie = identifiers[index_s].toString();
                    } else {
                        sSerie = y2[i];    //No hay serie. Ponemos el nombre de la columna
                    }

                    row[1] = sSerie;
                    row[2] = dY;

                    model.addRow(row);
                }
            }

        }
    }

    /**
     * Metodo que llena los valores del grafico y lo dibuja
     *
     * @param dataset
     */
    public void setChartValues(VSI_dataset dataset) {

        final VSI_mapping reportconfig = this.report.getConfigInfo();

        String report_name = this.getSelectedOutput();
        String id = this.getSelectedOutputID();

        // Filter fields for this output name; each gets a single selected value, so they are
        // dropped from the chart categories below.
        String[] Filters = this.report.getFilterList(report_name);

        List<String> lFilter = new ArrayList<>();

        if (Filters != null) {
            lFilter = Arrays.asList(Filters);
        }

        // Title is the configured title followed by the selected filter values: "Sales" with
        // region North and year 2021 selected gives "Sales[North, 2021]".
        String sTitle = reportconfig.getTitle(id) + Arrays.toString(getSelectedFilters());
        String[] xFields = reportconfig.getXFields(id);
        String[] series1 = reportconfig.getYLeftSeries(id);
        String[] series2 = reportconfig.getYRightSeries(id);
        String[] y1 = reportconfig.getYLeftField(id);
        int[] y1_types = reportconfig.getYLeftType(id);
        int y1_charttype;

        // Only the first configured type is used for all left series; with none configured the
        // Chart menu's selection applies, and this may still be overridden further down.
        if (y1_types != null) {
            y1_charttype = y1_types[0];        //Revisar como hacer para series diferentes.
        } else {
            y1_charttype = this.getSelectedChartType();
        }

        String[] y2 = reportconfig.getYRightField(id);
        int[] y2_types = reportconfig.getYRightType(id);
        final int y2_charttype;

        // Right-axis type follows the same rule using the right type list.
        if (y2_types != null) {
            y2_charttype = y2_types[0];        //Revisar como hacer para series diferentes...
        } else {
            y2_charttype = this.getSelectedChartType();
        }

        // datasetRight stays null when no right fields exist, and the factory receives that null.
        DefaultCategoryDataset datasetLeft = new DefaultCategoryDataset();
        DefaultCategoryDataset datasetRight = null;

        List<Integer> lX_index = new ArrayList<>();
        List<String> lX_labels = new ArrayList<>();

        //Obtenemos los campos X que no son filtros
        for (int i = 0; i < xFields.length; i++) {
            String xField = xFields[i];

            // An X field that is also a filter holds one value per selection, so it adds nothing
            // to the category key: X fields year and region with region filtered leave only year.
            if (!lFilter.contains(xField)) {
                lX_index.add(dataset.getIdentifierColumnIndex(xField));
                lX_labels.add(xField);
            }

        }

        List<Integer> lSeries1_index = new LinkedList<>();
        List<String> lSeries1_labels = new LinkedList<>();
        List<Integer> lY1_index = new LinkedList<>();
        List<String> lY1_labels = new LinkedList<>();

        for (String s : y1) {
            // Y columns are resolved to value indexes once here, so the row loop below only
            // indexes arrays.
            lY1_index.add(dataset.getValueColumnIndex(s));
            lY1_labels.add(s);
        }

        // Each series name is resolved to an identifier column; position i pairs with Y field i.
        if (series1 != null) {
            for (String s : series1) {
                lSeries1_index.add(dataset.getIdentifierColumnIndex(s));
                lSeries1_labels.add(s);
            }
        }

        /*--
		 * Obtenemos el eje derecho: Dataset, colores y otros valores
		 * necesarios...
         */
        boolean useRightAxis = y2 != null;

        List<Integer> lSeries2_index = new LinkedList<>();
        List<String> lSeries2_labels = new LinkedList<>();
        List<Integer> lY2_index = new LinkedList<>();
        List<String> lY2_labels = new LinkedList<>();

        if (useRightAxis) {

            for (String s : y2) {
                lY2_index.add(dataset.getValueColumnIndex(s));
                lY2_labels.add(s);
            }

            // With series configured, each right field's label comes from the identifier at the
            // paired position.
            if (series2 != null) {
                for (String s : series2) {
                    lSeries2_index.add(dataset.getIdentifierColumnIndex(s));
                    lSeries2_labels.add(s);
                }

            } else {
                //Sin series: usamos los campos Y como series
                lSeries2_index.addAll(lY2_index);
                lSeries2_labels.addAll(lY2_labels);
            }

            datasetRight = new DefaultCategoryDataset();
        }

        /*--
		 * Iteramos por todos los valores
         */
        String sX;
        String sSerie;
        String sY;

        // One pass over the dataset fills both category datasets.
        for (Iterator<Map.Entry<Object[], Object[]>> it = dataset.values().entrySet().iterator(); it.hasNext();) {
            // The category key concatenates the remaining X identifiers with no separator: 2021
            // and 03 give "202103", unlike the table's space-joined domain.
            sX = "";
            sSerie = "";
            sY = "";

            final Entry<Object[], Object[]> entry = it.next();

            Object[] identifiers = entry.getKey();
            Object[] values = entry.getValue();

            for (int x_index : lX_index) {
                sX += identifiers[x_index];
            }

            // For each left Y field the row key is the series value or field name, and the column
            // key is the category.
            for (int i = 0; i < lY1_index.size(); i++) {

                if (series1 != null) {
                    sSerie = identifiers[lSeries1_index.get(i)].toString();
                } else {
                    sSerie = lY1_labels.get(i);    //No hay series, ponemos el label de los campos
                }

                sY = values[lY1_index.get(i)].toString();
                final double dY = StringUtil.safeParseDouble(sY);

                // setValue replaces any value already stored under the same series and category,
                // so two entries that both map to 202103 and North leave only the last value read.
                datasetLeft.setValue(dY, sSerie, sX);
            }

            /*--
			 * Agregamos los valores al dataset...
             */
            if (useRightAxis) {

                // Right values go into datasetRight, which exists whenever useRightAxis is true.
                for (int i = 0; i < lY2_index.size(); i++) {

                    if (series2 != null) {
                        sSerie = identifiers[lSeries2_index.get(i)].toString();
                    } else {
                        sSerie = lY2_labels.get(i);    //No hay series, ponemos el label de los campos
                    }

                    sY = values[lY2_index.get(i)].toString();
                    final double dY = StringUtil.safeParseDouble(sY);

                    datasetRight.setValue(dY, sSerie, sX);
                }
            }

        }

        /*--
		 * Creamos el chart con todos los valores anteriormente obtenidos. Se abstrae aqui para cualquier tipo de JFreeChart que necesitemos...
         */
        if (this.main_chart != null && this.prevChartType != DE_ChartFactory.SERIES_TYPE_PIE && !useRightAxis) {
            // With a chart already built, the view not a pie and no right axis, the left type
            // becomes the one currently shown, so a filter change or a new output keeps the user's
            // chart type.
            y1_charttype = this.prevChartType;	//Forzamos a que se muestre el mismo tipo de grafico...
        }

        // Axis labels are the bracketed field lists, such as "[sales, cost]" for the left range
        // and "[year]" for the domain.
        this.main_chart = DE_ChartFactory.createCategoryChart(
                sTitle,	//titulo				,
                datasetLeft, Arrays.toString(lY1_labels.toArray()),				//dataset izquierdo
                y1_charttype,	//tipo de grafico
                datasetRight, Arrays.toString(lY2_labels.toArray()), y2_charttype,				//dataset derecho
                Arrays.toString(lX_labels.toArray())
        );

        // A fresh chart is in dataset order, so Chronological is shown checked; setSelected fires
        // no action event, so no sort or restore runs.
        this.chkChrono.setSelected(true);
        // Style is taken from whatever the Style menu shows.
        DE_ChartFactory.applyChartStyle(getSelectedChartStyle(), main_chart);
        // y1_charttype decides whether the view is the category chart itself or a pie built from
        // it.
        setChartView(y1_charttype, this.main_chart);
    }

    /**
     * Asigna la vista de JScrollPane segun el tipo que corresponda. Si es pie,
     * se crea un grafico de torta a partir del dataset de categorias; si no, se
     * muestra el grafico tal cual.
     *
     * @param chartType
     * @param chart
     */
    private void setChartView(int chartType, JFreeChart chart) {

        if (chartType == DE_ChartFactory.SERIES_TYPE_PIE) {

            // getCategoryPlot requires the chart's plot to be a CategoryPlot, which holds for
            // charts from createCategoryChart here.
            CategoryDataset datasetLeft = chart.getCategoryPlot().getDataset();
            // Column index 0 is the first category of the left dataset. The pie shows each
            // series' value at that one category only.
            PieDataset pie_dataset = DatasetUtilities.createPieDatasetForColumn(datasetLeft, 0);		//TODO Lo dejo como esta, pero revisar si no hace falta un metodo que contenga todos los valores...

            // The pie is a separate chart object; main_chart stays the category chart, so leaving
            // pie can show it again.
            JFreeChart pieChart = DE_ChartFactory.createPieChart(chart.getTitle().getText(), pie_dataset);

            ChartPanel chartPanel = new ChartPanel(pieChart);
            // Each view change wraps the chart in a new ChartPanel and replaces the scroll pane's
            // view.
            this.jScrollPane2.setViewportView(chartPanel);

        } else {
            ChartPanel chartPanel = new ChartPanel(chart);
            this.jScrollPane2.setViewportView(chartPanel);
        }

        this.prevChartType = chartType;    //Save this to know current view

    }

    /**
     * Cambia el tipo actual de grafico activo.
     *
     * @param newChartType
     */
    public void setChartType(int newChartType) {

        // Before any chart exists, picking a type only changes the menu; setChartValues reads it
        // later.
        if (this.main_chart != null) {

            // Menu handlers call this after the button group has moved the selection, so this
            // normally equals newChartType; comparing it with prevChartType skips work when that
            // type is already shown.
            int currentChartType = this.getSelectedChartType();

            if (currentChartType != prevChartType) {
                //TODO revisar caso
                if (newChartType == DE_ChartFactory.SERIES_TYPE_PIE) {
                    // Pie only swaps the view; main_chart keeps its category renderer.
                    setChartView(newChartType, this.main_chart);
                } else {
                    //Grafico de categorias (normal o stack): se actualizan los valores...
                    DE_ChartFactory.changeCategoryChartType(this.main_chart, newChartType, this.getSelectedChartStyle());

                    // Coming back from pie, the scroll pane still shows the pie chart, so the
                    // category chart is put back; otherwise the ChartPanel already shows
                    // main_chart and the in-place change is enough.
                    if (prevChartType == DE_ChartFactory.SERIES_TYPE_PIE) {
                        setChartView(newChartType, this.main_chart);
                    }

                }

                // Needed for the branch that changes the chart in place without calling
                // setChartView, which otherwise records the type itself.
                this.prevChartType = currentChartType;
            }
        }
    }

    /**
     *
     * @return Obtenemos el mismo valor que esta seleccionado en el menu
     * Options/Color Style
     */
    private ChartColorStyle getSelectedChartStyle() {
        // The buttons share btnGroupChartStyle, so at most one is selected, with Default selected
        // at start; checks return the first selected in this fixed order.
        if (this.btnStyleClassic.isSelected()) {
            return ChartColorStyle.Classic;
        }

        if (this.btnStyleDarkBlue.isSelected()) {
            return ChartColorStyle.DarkBlue;
        }

        if (this.btnStyleDarkGray.isSelected()) {
            return ChartColorStyle.DarkGrayScale;
        }

        if (this.btnStyleDefault.isSelected()) {
            return ChartColorStyle.Default;
        }

        if (this.btnStyleLightBlue.isSelected()) {
            return ChartColorStyle.LightBlue;
        }

        if (this.btnStyleNative.isSelected()) {
            return ChartColorStyle.Native;
        }

        // Reached only when no style button is selected; with assertions off, Default is returned.
        assert false : "Did you include more style options and forgot to"
                + " update this method?";

        return ChartColorStyle.Default;
    }

    /**
     * Style handlers pass their own constant rather than reading the menu; without a chart, the
     * choice still reaches the next chart through getSelectedChartStyle.
     */
    private void setChartStyle(ChartColorStyle style) {
        if (this.main_chart != null) {
            DE_ChartFactory.applyChartStyle(style, this.main_chart);
        }
    }

    private void showBoth() {
        // Proportional location: 0.5 splits the pane evenly between chart on the left and table on
        // the right.
        this.pnlMainSplit.setDividerLocation(0.5);
    }

    private void hideTable() {
        // 1.0 moves the divider to the far end, giving all width to the chart.
        this.pnlMainSplit.setDividerLocation(1.0);
    }

    private void hideChart() {
        // 0.0 gives all width to the table.
        this.pnlMainSplit.setDividerLocation(0.0);
    }

    /**
     * Returns only the selected values of the vsi_ filter combos, in toolbar order and keyed by
     * field name; used just for the chart title.
     */
    private String[] getSelectedFilters() {
        Map<String, String> mFilter = new LinkedHashMap<>();

        for (Component c : tbConfigTable.getComponents()) {
            // The prefix marks combos built by updateGUIFilters; cboReportName and
            // cboReportOptions don't carry it.
            if (c instanceof JComboBox && c.getName() != null && c.getName().startsWith("vsi_")) {
                String field_name = c.getName().replaceFirst("vsi_", "");

                Object oSelect = ((JComboBox) c).getSelectedItem();

                // A combo with no selection adds nothing, so the array can be shorter than the
                // number of filters.
                if (oSelect != null) {
                    String filter_value = ((JComboBox) c).getSelectedItem().toString();
                    mFilter.put(field_name, filter_value);
                }

            }
        }

        return mFilter.values().toArray(new String[mFilter.size()]);
    }

    private String[] getSelectedDatasetFilterArray() {
        // Array form passed to report.getDataset.
        return getSelectedDatasetFilterList().toArray(new String[0]);
    }

    private Collection<String> getSelectedDatasetFilterList() {
        // One slot per dataset identifier in mapping order, each null until a vsi_ combo supplies
        // a value: identifiers date, region, product with region set to North give [null, North,
        // null].
        Map<String, String> mFilter = new LinkedHashMap<>();

        VSI_mapping reportconfig = this.report.getConfigInfo();

        String id = this.getSelectedOutputID();

        String[] identifiers = reportconfig.getDatasetIdentifiers(id);

        // Checked only when assertions are enabled.
        assert identifiers != null : "Error in vsi mapping file! Identifiers fields can never be null!";

        for (String si : identifiers) {
            mFilter.put(si, null);
        }

        for (Component c : tbConfigTable.getComponents()) {

            // Every vsi_ component is cast to JComboBox, so only combos may carry that prefix; a
            // field that is not an identifier gets a slot after the identifier slots.
            if (c.getName() != null && c.getName().startsWith("vsi_")) {
                String field_name = c.getName().replaceFirst("vsi_", "");

                Object o = ((JComboBox) c).getSelectedItem();

                if (o != null) {
                    String filter_value = ((JComboBox) c).getSelectedItem().toString();
                    mFilter.put(field_name, filter_value);
                }
            }
        }

        // values() keeps the LinkedHashMap's insertion order, so positions follow the identifier
        // order.
        return mFilter.values();
    }

    /**
     *
     * @return Obtenemos el mismo valor que esta seleccionado en el combo que
     * hace referencia al output seleccionado.
     */
    private String getSelectedOutput() {
        // Needs a selected item, since getSelectedItem returns null for an empty combo.
        return this.cboReportName.getSelectedItem().toString();
    }

    private String getSelectedOutputID() {

        // Maps the combo's text to the mapping id whose configured name equals it ignoring case,
        // scanning ids in the order getIds gives; the first match wins.
        VSI_mapping reportconfig = this.report.getConfigInfo();
        String name = this.getSelectedOutput();

        for (String id : reportconfig.getIds()) {

            String id_name = reportconfig.getName(id);	//TODO Enum

            if (name.equalsIgnoreCase(id_name)) {
                return id;
            }
        }

        // With no match, null is returned once the assertion is passed or disabled, and callers
        // hand that null to the mapping.
        assert false : "Why we couldn't find a value in combobox??" + name;

        return null;

    }

    private void clearGUIFilters() {
        // Removes only vsi_ combos and leaves the two fixed combos; revalidate and repaint make
        // the toolbar lay out again.
        for (Component c : tbConfigTable.getComponents()) {
            if (c.getName() != null && c.getName().startsWith("vsi_")) {
                this.tbConfigTable.remove(c);
            }
        }

        tbConfigTable.revalidate();
        tbConfigTable.repaint();
    }

    private void updateGUIFilters() {

        // Adds one combo per filter field of currentOutput, named vsi_ plus the field, after the
        // fixed toolbar combos.
        String[] Filters = this.report.getFilterList(currentOutput);

        Object[] oList;

        if (Filters != null) {
            for (String s : Filters) {

                oList = this.report.getFilterValues(s, currentOutput);
                // A combo built from an array starts with its first value selected, so the first
                // update already filters by each field's first value.
                JComboBox cboFilter = new JComboBox(oList);
                cboFilter.setName("vsi_" + s);
                // The listener is added after construction, so the initial selection triggers
                // nothing; any later item event, selection or deselection, runs a full refresh.
                cboFilter.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        VSI_mainPanel.this.update();
                    }
                });
                this.tbConfigTable.add(cboFilter);
                tbConfigTable.revalidate();
                tbConfigTable.repaint();

            }
        }
    }

    private void setOutputFile() {

        // Resets the view, then either shows the raw file or parses it and rebuilds filters, table
        // and chart.
        assert currentOutput != null : "Never use null here!";

        // Clearing first means an output that fails or opens in the viewer leaves no rows or chart
        // from the previous output.
        this.clearGUIFilters();
        this.clearTableArea();
        this.clearChartArea();

        String csvFile;

        //Verificamos si es archivo o relativo...
        if (this.report instanceof PET_report) {
            // PET names resolve to a full path; a null path stops here with the view left empty.
            csvFile = ((PET_report) this.report).getFullPathFile(currentOutput);
        } else {
            csvFile = currentOutput;	//Ruta completa
        }

        if (csvFile == null) {
            return;
        }

        // No dataset identifiers means no dataset can be built, so the file opens in a viewer and
        // is not parsed.
        if (this.report.getDatasetIdentifiers(currentOutput) == null) {
            new ZFileViewer(DeepEdit.frame, csvFile).setVisible(true);

            return;
        }

        // Parsing runs off the event thread; done runs back on it, so the filter, table and chart
        // updates happen there.
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            public Void doInBackground() {

                try {
                    // parseFile receives the output name, not csvFile.
                    report.parseFile(currentOutput);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(DeepEdit.frame, e.getLocalizedMessage(), "Error creating report", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace(System.out);
                }

                return null;
            }

            // done runs whether or not parsing threw, so update still asks the report for a
            // dataset; a null dataset leaves the view empty.
            @Override
            public void done() {
                // Clearing again means each finished worker leaves a single set of filter combos,
                // even if another output was chosen meanwhile.
                clearGUIFilters();
                updateGUIFilters();
                // Must follow updateGUIFilters, since update reads the new combos for its filter
                // values.
                update();

            }
        };

        worker.execute();
    }

    /**
     * @return Obtenemos el mismo valor que esta seleccionado en la barra de menu
     * Chart
     */
    private int getSelectedChartType() {
        // These codes are the ones passed to setChartType and DE_ChartFactory. Pie alone is
        // handled as a separate view in setChartView.
        if (this.btnAreaChart.isSelected()) {
            // Area is selected in initComponents, so this branch answers until the user picks
            // another type.
            return DE_ChartFactory.SERIES_TYPE_AREA;
        }

        if (this.btnAreaStack.isSelected()) {
            return DE_ChartFactory.SERIES_TYPE_AREASTACK;
        }

        if (this.btnColumn.isSelected()) {
            return DE_ChartFactory.SERIES_TYPE_COLUMN;
        }

        if (this.btnColumnStack.isSelected()) {
            return DE_ChartFactory.SERIES_TYPE_COLUMNSTACK;
        }

        if (this.btnLineChart.isSelected()) {
            return DE_ChartFactory.SERIES_TYPE_LINE;
        }

        if (this.btnPie.isSelected()) {
            return DE_ChartFactory.SERIES_TYPE_PIE;
        }

        // With no chart button selected, line is used.
        return DE_ChartFactory.SERIES_TYPE_LINE;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mbChartArea = new javax.swing.JMenuBar();
        menuChart = new javax.swing.JMenu();
        btnAreaChart = new javax.swing.JRadioButtonMenuItem();
        btnLineChart = new javax.swing.JRadioButtonMenuItem();
        btnAreaStack = new javax.swing.JRadioButtonMenuItem();
        btnColumn = new javax.swing.JRadioButtonMenuItem();
        btnColumnStack = new javax.swing.JRadioButtonMenuItem();
        btnPie = new javax.swing.JRadioButtonMenuItem();
        menuOption = new javax.swing.JMenu();
        chkChrono = new javax.swing.JCheckBoxMenuItem();
        menuChartStyle = new javax.swing.JMenu();
        btnStyleDefault = new javax.swing.JRadioButtonMenuItem();
        btnStyleDarkBlue = new javax.swing.JRadioButtonMenuItem();
        btnStyleDarkGray = new javax.swing.JRadioButtonMenuItem();
        btnStyleLightBlue = new javax.swing.JRadioButtonMenuItem();
        btnStyleClassic = new javax.swing.JRadioButtonMenuItem();
        btnStyleNative = new javax.swing.JRadioButtonMenuItem();
        btnGroupChartType = new javax.swing.ButtonGroup();
        btnGroupChartStyle = new javax.swing.ButtonGroup();
        pnlMainSplit = new javax.swing.JSplitPane();
        pnlChartArea = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        pnlControlChart = new javax.swing.JPanel();
        lblMinChart = new javax.swing.JLabel();
        pnlChartMenu = new javax.swing.JPanel();
        lblEmpty = new javax.swing.JLabel();
        pnlTableArea = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblMain = new javax.swing.JTable();
        tbConfigTable = new javax.swing.JToolBar();
        cboReportName = new javax.swing.JComboBox<>();
        cboReportOptions = new javax.swing.JComboBox<>();
        pnlControlTable = new javax.swing.JPanel();
        lblMinTable = new javax.swing.JLabel();

        menuChart.setText("Chart");

        btnGroupChartType.add(btnAreaChart);
        // Area starts selected, matching the first check in getSelectedChartType.
        btnAreaChart.setSelected(true);
        btnAreaChart.setText("Area");
        btnAreaChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAreaChartActionPerformed(evt);
            }
        });
        menuChart.add(btnAreaChart);

        btnGroupChartType.add(btnLineChart);
        btnLineChart.setText("Line");
        btnLineChart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnLineChartActionPerformed(evt);
            }
        });
        menuChart.add(btnLineChart);

        btnGroupChartType.add(btnAreaStack);
        btnAreaStack.setText("AreaStack");
        btnAreaStack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAreaStackActionPerformed(evt);
            }
        });
        menuChart.add(btnAreaStack);

        btnGroupChartType.add(btnColumn);
        btnColumn.setText("Column");
        btnColumn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnColumnActionPerformed(evt);
            }
        });
        menuChart.add(btnColumn);

        btnGroupChartType.add(btnColumnStack);
        btnColumnStack.setText("ColumnStack");
        btnColumnStack.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnColumnStackActionPerformed(evt);
            }
        });
        menuChart.add(btnColumnStack);

        btnGroupChartType.add(btnPie);
        btnPie.setText("Pie");
        btnPie.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPieActionPerformed(evt);
            }
        });
        menuChart.add(btnPie);

        mbChartArea.add(menuChart);

        menuOption.setText("Options");

        // Starts checked, matching setChartValues, which checks it for each new chart.
        chkChrono.setSelected(true);
        chkChrono.setText("Chronological");
        chkChrono.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkChronoActionPerformed(evt);
            }
        });
        menuOption.add(chkChrono);

        menuChartStyle.setText("Style");
        menuChartStyle.setName("Style"); // NOI18N

        btnGroupChartStyle.add(btnStyleDefault);
        // Default starts selected, so getSelectedChartStyle returns Default until the user changes
        // it.
        btnStyleDefault.setSelected(true);
        btnStyleDefault.setText("Default");
        btnStyleDefault.setName("Default"); // NOI18N
        btnStyleDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStyleDefaultActionPerformed(evt);
            }
        });
        menuChartStyle.add(btnStyleDefault);

        btnGroupChartStyle.add(btnStyleDarkBlue);
        btnStyleDarkBlue.setText("Dark Blue");
        btnStyleDarkBlue.setName("DarkBlue"); // NOI18N
        btnStyleDarkBlue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStyleDarkBlueActionPerformed(evt);
            }
        });
        menuChartStyle.add(btnStyleDarkBlue);

        btnGroupChartStyle.add(btnStyleDarkGray);
        btnStyleDarkGray.setText("Dark Gray");
        btnStyleDarkGray.setName("DarkGrayScale"); // NOI18N
        btnStyleDarkGray.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStyleDarkGrayActionPerformed(evt);
            }
        });
        menuChartStyle.add(btnStyleDarkGray);

        btnGroupChartStyle.add(btnStyleLightBlue);
        btnStyleLightBlue.setText("Light Blue");
        btnStyleLightBlue.setName("LightBlue"); // NOI18N
        btnStyleLightBlue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStyleLightBlueActionPerformed(evt);
            }
        });
        menuChartStyle.add(btnStyleLightBlue);

        btnGroupChartStyle.add(btnStyleClassic);
        btnStyleClassic.setText("Classic");
        btnStyleClassic.setName("Classic"); // NOI18N
        btnStyleClassic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStyleClassicActionPerformed(evt);
            }
        });
        menuChartStyle.add(btnStyleClassic);

        btnGroupChartStyle.add(btnStyleNative);
        btnStyleNative.setText("Native");
        btnStyleNative.setName("Native"); // NOI18N
        btnStyleNative.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStyleNativeActionPerformed(evt);
            }
        });
        menuChartStyle.add(btnStyleNative);

        menuOption.add(menuChartStyle);

        mbChartArea.add(menuOption);

        setPreferredSize(new java.awt.Dimension(600, 400));

        // Initial split of 298 pixels with a 4-pixel divider; resize weight 0.5 shares extra width
        // equally between chart and table.
        pnlMainSplit.setDividerLocation(298);
        pnlMainSplit.setDividerSize(4);
        pnlMainSplit.setResizeWeight(0.5);
        pnlMainSplit.setToolTipText("");

        lblMinChart.setText("<<");
        lblMinChart.setToolTipText("Show Table");
        lblMinChart.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                lblMinChartMouseReleased(evt);
            }
        });

        javax.swing.GroupLayout pnlControlChartLayout = new javax.swing.GroupLayout(pnlControlChart);
        pnlControlChart.setLayout(pnlControlChartLayout);
        pnlControlChartLayout.setHorizontalGroup(
            pnlControlChartLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlControlChartLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(lblMinChart))
        );
        pnlControlChartLayout.setVerticalGroup(
            pnlControlChartLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlControlChartLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblMinChart)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlChartMenu.setLayout(new java.awt.BorderLayout());

        lblEmpty.setText(" ");
        pnlChartMenu.add(lblEmpty, java.awt.BorderLayout.CENTER);

        javax.swing.GroupLayout pnlChartAreaLayout = new javax.swing.GroupLayout(pnlChartArea);
        pnlChartArea.setLayout(pnlChartAreaLayout);
        pnlChartAreaLayout.setHorizontalGroup(
            pnlChartAreaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlControlChart, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane2)
            .addComponent(pnlChartMenu, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pnlChartAreaLayout.setVerticalGroup(
            pnlChartAreaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlChartAreaLayout.createSequentialGroup()
                .addComponent(pnlChartMenu, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(pnlControlChart, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pnlMainSplit.setLeftComponent(pnlChartArea);

        // The row sorter sorts by clicked header; the Double Range column sorts by number.
        tblMain.setAutoCreateRowSorter(true);
        tblMain.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Domain", "Series", "Range"
            }
        ) {
            // Domain and Series are plain objects while Range is Double, which setTableValues
            // fills with parsed numbers.
            Class[] types = new Class [] {
                java.lang.Object.class, java.lang.Object.class, java.lang.Double.class
            };
            // No cell is editable; the table only displays values.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tblMain.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(tblMain);

        tbConfigTable.setFloatable(false);
        tbConfigTable.setRollover(true);

        // Placeholder item; initReport removes it when a report is given.
        cboReportName.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Report" }));
        cboReportName.setName("cboReportName"); // NOI18N
        // The listener is added after the placeholder model is set, so the placeholder itself
        // never triggers a load.
        cboReportName.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cboReportNameItemStateChanged(evt);
            }
        });
        // These two combos form the fixed start of the toolbar; filter combos are appended after
        // them.
        tbConfigTable.add(cboReportName);

        // cboReportOptions has no vsi_ name, so the filter methods skip it.
        cboReportOptions.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "+" }));
        cboReportOptions.setMaximumSize(new java.awt.Dimension(56, 30));
        tbConfigTable.add(cboReportOptions);

        lblMinTable.setText(">>");
        lblMinTable.setToolTipText("Show Chart");
        lblMinTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                lblMinTableMouseReleased(evt);
            }
        });

        javax.swing.GroupLayout pnlControlTableLayout = new javax.swing.GroupLayout(pnlControlTable);
        pnlControlTable.setLayout(pnlControlTableLayout);
        pnlControlTableLayout.setHorizontalGroup(
            pnlControlTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlControlTableLayout.createSequentialGroup()
                .addComponent(lblMinTable)
                .addGap(0, 280, Short.MAX_VALUE))
        );
        pnlControlTableLayout.setVerticalGroup(
            pnlControlTableLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlControlTableLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblMinTable)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout pnlTableAreaLayout = new javax.swing.GroupLayout(pnlTableArea);
        pnlTableArea.setLayout(pnlTableAreaLayout);
        pnlTableAreaLayout.setHorizontalGroup(
            pnlTableAreaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addComponent(tbConfigTable, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(pnlControlTable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        pnlTableAreaLayout.setVerticalGroup(
            pnlTableAreaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlTableAreaLayout.createSequentialGroup()
                .addComponent(tbConfigTable, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(pnlControlTable, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        pnlMainSplit.setRightComponent(pnlTableArea);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlMainSplit)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pnlMainSplit)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void lblMinTableMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblMinTableMouseReleased
        // Divider at 0 means the chart is hidden; then both panes are shown, otherwise the table
        // is hidden.
        int pos = this.pnlMainSplit.getDividerLocation();			//TODO setear si se quieren otras posiciones

        if (pos == 0) {
            showBoth();
        } else {
            hideTable();
        }
    }//GEN-LAST:event_lblMinTableMouseReleased

    private void lblMinChartMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblMinChartMouseReleased
        // Same test: at 0 both panes are shown again, otherwise the chart is hidden.
        int pos = this.pnlMainSplit.getDividerLocation();					//TODO setear si se quieren otras posiciones

        if (pos == 0) {
            showBoth();
        } else {
            hideChart();
        }
    }//GEN-LAST:event_lblMinChartMouseReleased

    private void btnAreaChartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAreaChartActionPerformed
        // Each Chart menu item passes its own type code; setChartType compares the selection with
        // the type on screen.
        setChartType(DE_ChartFactory.SERIES_TYPE_AREA);
    }//GEN-LAST:event_btnAreaChartActionPerformed

    private void btnLineChartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnLineChartActionPerformed
        setChartType(DE_ChartFactory.SERIES_TYPE_LINE);
    }//GEN-LAST:event_btnLineChartActionPerformed

    private void btnAreaStackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAreaStackActionPerformed
        setChartType(DE_ChartFactory.SERIES_TYPE_AREASTACK);
    }//GEN-LAST:event_btnAreaStackActionPerformed

    private void btnColumnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnColumnActionPerformed
        setChartType(DE_ChartFactory.SERIES_TYPE_COLUMN);
    }//GEN-LAST:event_btnColumnActionPerformed

    private void btnColumnStackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnColumnStackActionPerformed
        setChartType(DE_ChartFactory.SERIES_TYPE_COLUMNSTACK);
    }//GEN-LAST:event_btnColumnStackActionPerformed

    private void btnPieActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnPieActionPerformed
        setChartType(DE_ChartFactory.SERIES_TYPE_PIE);
    }//GEN-LAST:event_btnPieActionPerformed

    private void chkChronoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chkChronoActionPerformed

        Object o = evt.getSource();

        if (o instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem chkBoxChrono = (JCheckBoxMenuItem) o;

            // Checked: put back the saved copy as dataset 0, if one was saved.
            if (chkBoxChrono.isSelected()) {
                if (this.chronoDataset != null) {
                    DE_ChartFactory.replaceDataset(this.main_chart, (DefaultCategoryDataset) this.chronoDataset, 0);
                }
            } else {
                // Unchecked: clone the left dataset before sorting so the original order can be
                // restored later; a chart without a category plot is left alone.
                try {

                    if (this.main_chart != null && this.main_chart.getPlot() instanceof CategoryPlot) {
                        DefaultCategoryDataset prevDataset = (DefaultCategoryDataset) ((CategoryPlot) this.main_chart.getPlot()).getDataset(0);
                        this.chronoDataset = (DefaultCategoryDataset) prevDataset.clone();
                        // Sorts dataset 0 of main_chart in place.
                        DE_ChartFactory.sortDataset(this.main_chart, 0, true, true);

                    }
                } catch (CloneNotSupportedException e) {

                    // On clone failure nothing is sorted and no copy is saved.
                    JOptionPane.showMessageDialog(this, "Chart couldn't be converted back to chronological. \nPlease, reexecute report for chrono chart", "Error changing dataset", JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace(System.err);

                }
            }
        }

    }//GEN-LAST:event_chkChronoActionPerformed

    private void cboReportNameItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cboReportNameItemStateChanged
        Object oSource = evt.getSource();

        if (oSource instanceof JComboBox) {

            Object oFile = this.cboReportName.getSelectedItem();

            // Null when the combo is emptied, as removeAllItems does in initReport.
            if (oFile == null) {
                return;
            }

            // A selection change fires a deselect and then a select event, and getSelectedItem
            // returns the new item for both; this check loads the output on the first event and
            // ignores the second.
            if (!currentOutput.equalsIgnoreCase(oFile.toString())) {
                currentOutput = oFile.toString();
                setOutputFile();
            }

        }
    }//GEN-LAST:event_cboReportNameItemStateChanged

    private void btnStyleDefaultActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStyleDefaultActionPerformed
        // Style handlers apply the chosen style straight to the current chart.
        setChartStyle(ChartColorStyle.Default);
    }//GEN-LAST:event_btnStyleDefaultActionPerformed

    private void btnStyleDarkBlueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStyleDarkBlueActionPerformed
        setChartStyle(ChartColorStyle.DarkBlue);
    }//GEN-LAST:event_btnStyleDarkBlueActionPerformed

    private void btnStyleDarkGrayActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStyleDarkGrayActionPerformed
        setChartStyle(ChartColorStyle.DarkGrayScale);
    }//GEN-LAST:event_btnStyleDarkGrayActionPerformed

    private void btnStyleLightBlueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStyleLightBlueActionPerformed
        setChartStyle(ChartColorStyle.LightBlue);
    }//GEN-LAST:event_btnStyleLightBlueActionPerformed

    private void btnStyleClassicActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStyleClassicActionPerformed
        setChartStyle(ChartColorStyle.Classic);
    }//GEN-LAST:event_btnStyleClassicActionPerformed

    private void btnStyleNativeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnStyleNativeActionPerformed
        setChartStyle(ChartColorStyle.Native);
    }//GEN-LAST:event_btnStyleNativeActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButtonMenuItem btnAreaChart;
    private javax.swing.JRadioButtonMenuItem btnAreaStack;
    private javax.swing.JRadioButtonMenuItem btnColumn;
    private javax.swing.JRadioButtonMenuItem btnColumnStack;
    private javax.swing.ButtonGroup btnGroupChartStyle;
    private javax.swing.ButtonGroup btnGroupChartType;
    private javax.swing.JRadioButtonMenuItem btnLineChart;
    private javax.swing.JRadioButtonMenuItem btnPie;
    private javax.swing.JRadioButtonMenuItem btnStyleClassic;
    private javax.swing.JRadioButtonMenuItem btnStyleDarkBlue;
    private javax.swing.JRadioButtonMenuItem btnStyleDarkGray;
    private javax.swing.JRadioButtonMenuItem btnStyleDefault;
    private javax.swing.JRadioButtonMenuItem btnStyleLightBlue;
    private javax.swing.JRadioButtonMenuItem btnStyleNative;
    private javax.swing.JComboBox<String> cboReportName;
    private javax.swing.JComboBox cboReportOptions;
    private javax.swing.JCheckBoxMenuItem chkChrono;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel lblEmpty;
    private javax.swing.JLabel lblMinChart;
    private javax.swing.JLabel lblMinTable;
    private javax.swing.JMenuBar mbChartArea;
    private javax.swing.JMenu menuChart;
    private javax.swing.JMenu menuChartStyle;
    private javax.swing.JMenu menuOption;
    private javax.swing.JPanel pnlChartArea;
    private javax.swing.JPanel pnlChartMenu;
    private javax.swing.JPanel pnlControlChart;
    private javax.swing.JPanel pnlControlTable;
    private javax.swing.JSplitPane pnlMainSplit;
    private javax.swing.JPanel pnlTableArea;
    private javax.swing.JToolBar tbConfigTable;
    private javax.swing.JTable tblMain;
    // End of variables declaration//GEN-END:variables
}
