/*
 * Starts the DeepEdit program once, writes a small results folder with a CSV output and a plain
 * text output, and drives the VSI report through end-to-end Swing tests. The path runs from the
 * main frame's Reports menu through the wizard into its report panel. Most tests reach the panel
 * through openReport (menu item, folder chooser, Forward) and then read or change components found
 * by type, name or label among showing windows. Modal dialogs are answered by a polling daemon
 * thread that answer starts before the click that opens them. closeWindows disposes wizards and
 * viewers after each test, so later lookups only see fresh windows.
 */
package de.braretro.vsi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.beldelix.DE_ChartFactory;
import de.braretro.DeepEdit;
import de.braretro.ZFileViewer;
import de.lorronia.DE_GeneralEnums.ChartColorStyle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VSI report viewer from the Reports menu: wizard, PET report panel, chart menus, raw file
 * view and the error paths.
 */
public class VSI_reportTest {

	private static File folder;

	@BeforeClass
	public static void setUp() throws Exception {
		// Made absolute because chooseFolder types this path into the chooser and then expects the
		// identical string back in the wizard's field, and the viewer title is compared with a
		// path built from it.
		folder = new File("target/vsi-test/results").getAbsoluteFile();
		folder.mkdirs();
		// Two years by two generators with energy and price values. The tests expect year to
		// become a filter combo, generator a row label and energy and price the value rows, so
		// year 2020 shows four rows.
		Files.write(new File(folder, "generation.csv").toPath(), ("year,generator,energy,price\n"
				+ "2020,G1,80,40.5\n2020,G2,120,41\n2021,G1,90,52\n2021,G2,60,53.5\n").getBytes(StandardCharsets.UTF_8));
		// A text output without those columns; selecting it is expected to open a file viewer
		// instead of filling the table.
		Files.write(new File(folder, "summary.txt").toPath(), "PET run\nGenerators: 2\n".getBytes(StandardCharsets.UTF_8));
		// Starts the whole program once for the class on the event thread; openWizard later reads
		// DeepEdit.frame's menu bar, so this must have run first.
		SwingUtilities.invokeAndWait(() -> DeepEdit.main(new String[0]));
	}

	@After
	public void closeWindows() throws Exception {
		// Only report wizards and file viewers are disposed, so the main frame stays up for the
		// next test; disposed windows stop showing, and find and showing skip anything not
		// showing.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof VSI_reportWizard || w instanceof ZFileViewer) {
					w.dispose();
				}
			}
		});
	}

	@Test(timeout = 30000)
	public void testPanelFiltersTableAndChart() throws Exception {
		VSI_mainPanel panel = openReport();

		JComboBox<?> cboOutputs = find(panel, JComboBox.class, c -> "cboReportName".equals(c.getName()));
		assertEquals(2, cboOutputs.getItemCount());
		assertEquals("Generation", cboOutputs.getItemAt(0));
		assertEquals("Summary", cboOutputs.getItemAt(1));

		JComboBox<?> cboYear = find(panel, JComboBox.class, c -> "vsi_year".equals(c.getName()));
		assertEquals(2, cboYear.getItemCount());
		assertEquals("2020", cboYear.getItemAt(0));
		assertEquals("2021", cboYear.getItemAt(1));

		// Rows are labelled by year and generator joined with a leading space, one row per value
		// column, and values come back as doubles (CSV 80 as 80.0).
		TableModel model = find(panel, JTable.class, t -> true).getModel();
		assertEquals(4, model.getRowCount());
		assertArrayEquals(new Object[] {" 2020 G1", "energy", 80.0}, row(model, 0));
		assertArrayEquals(new Object[] {" 2020 G1", "price", 40.5}, row(model, 1));
		assertArrayEquals(new Object[] {" 2020 G2", "energy", 120.0}, row(model, 2));
		assertArrayEquals(new Object[] {" 2020 G2", "price", 41.0}, row(model, 3));

		// The category plot carries two datasets, energy in dataset 0 and price in dataset 1, each
		// keyed by value name and generator.
		CategoryPlot plot = chart(panel).getCategoryPlot();
		assertEquals(80.0, plot.getDataset(0).getValue("energy", "G1").doubleValue(), 0);
		assertEquals(41.0, plot.getDataset(1).getValue("price", "G2").doubleValue(), 0);

		// The combo is changed on the event thread but the table may refresh later, so the test
		// polls until the first label reads 2021 before checking rows.
		onEdt(() -> cboYear.setSelectedItem("2021"));
		waitFor(() -> " 2021 G1".equals(model.getValueAt(0, 0)));
		assertEquals(4, model.getRowCount());
		assertArrayEquals(new Object[] {" 2021 G2", "price", 53.5}, row(model, 3));
		plot = chart(panel).getCategoryPlot();
		assertEquals(90.0, plot.getDataset(0).getValue("energy", "G1").doubleValue(), 0);
		assertEquals(53.5, plot.getDataset(1).getValue("price", "G2").doubleValue(), 0);
	}

	@Test(timeout = 30000)
	public void testChartMenuTypesStyleAndChrono() throws Exception {
		VSI_mainPanel panel = openReport();
		JMenuBar bar = find(panel, JMenuBar.class, b -> true);

		JFreeChart chart = chart(panel);
		assertTrue(chart.getCategoryPlot().getRenderer(0) instanceof AreaRenderer);

		// click runs the item on the event thread and returns after its action, so the renderer
		// can be checked right away.
		click(menuItem(bar, "Chart", "Column"));
		assertTrue(chart(panel).getCategoryPlot().getRenderer(0) instanceof BarRenderer);

		click(menuItem(bar, "Chart", "Pie"));
		PiePlot pie = (PiePlot) onEdt(() -> find(panel, ChartPanel.class, p -> true).getChart().getPlot());
		// the pie shows the first category (G1) of the left dataset
		assertEquals(80.0, pie.getDataset().getValue("energy").doubleValue(), 0);

		click(menuItem(bar, "Chart", "Column"));
		// Returning to Column must show the very same chart object, with both energy values of the
		// left dataset intact, so the pie view neither replaces nor empties the category chart.
		assertTrue(chart(panel) == chart);
		assertTrue(chart.getCategoryPlot().getRenderer(0) instanceof BarRenderer);
		CategoryDataset left = chart.getCategoryPlot().getDataset(0);
		assertEquals(80.0, left.getValue("energy", "G1").doubleValue(), 0);
		assertEquals(120.0, left.getValue("energy", "G2").doubleValue(), 0);

		// Paint of the first series before the style change; comparing afterwards shows that Dark
		// Blue recolours the existing renderer with the first colour of DE_ChartFactory's Dark
		// Blue scale.
		Object defaultPaint = chart.getCategoryPlot().getRenderer(0).getSeriesPaint(0);
		click(menuItem(bar, "Options", "Style", "Dark Blue"));
		Object darkBluePaint = chart.getCategoryPlot().getRenderer(0).getSeriesPaint(0);
		assertEquals(DE_ChartFactory.getDefaultColorScale(ChartColorStyle.DarkBlue, 1)[0], darkBluePaint);
		assertNotEquals(defaultPaint, darkBluePaint);

		// Chronological replaces the generator column keys by 0.0 and 50.0 and puts G2's 120 ahead
		// of G1's 80 in the left dataset.
		click(menuItem(bar, "Options", "Chronological"));
		left = chart.getCategoryPlot().getDataset(0);
		assertEquals("[0.0, 50.0]", left.getColumnKeys().toString());
		assertEquals(120.0, left.getValue(0, 0).doubleValue(), 0);
		assertEquals(80.0, left.getValue(0, 1).doubleValue(), 0);

		// A second click switches it off, restoring the G1, G2 columns and their order.
		click(menuItem(bar, "Options", "Chronological"));
		left = chart.getCategoryPlot().getDataset(0);
		assertEquals("[G1, G2]", left.getColumnKeys().toString());
		assertEquals(80.0, left.getValue(0, 0).doubleValue(), 0);
		assertEquals(120.0, left.getValue(0, 1).doubleValue(), 0);
	}

	@Test(timeout = 30000)
	public void testOutputWithoutIdentifiersOpensFileViewer() throws Exception {
		VSI_mainPanel panel = openReport();
		JComboBox<?> cboOutputs = find(panel, JComboBox.class, c -> "cboReportName".equals(c.getName()));

		// Choosing the text output opens a viewer titled with the file's path and showing its text
		// unchanged.
		onEdt(() -> cboOutputs.setSelectedItem("Summary"));
		ZFileViewer viewer = waitFor(() -> showing(ZFileViewer.class));
		assertEquals(new File(folder, "summary.txt").getPath(), viewer.getTitle());
		assertEquals("PET run\nGenerators: 2\n", onEdt(() -> find(viewer, JTextArea.class, a -> true).getText()));
	}

	@Test(timeout = 30000)
	public void testForwardDisabledWhileFolderEmpty() throws Exception {
		VSI_reportWizard wizard = openWizard();
		JButton forward = find(wizard, JButton.class, b -> "Forward >".equals(b.getText()));
		JTextField txtFolder = find(wizard, JTextField.class, t -> true);
		assertEquals("", txtFolder.getText());
		assertFalse(forward.isEnabled());

		// browsing and cancelling leaves the folder empty and Forward off
		answer(JFileChooser.class, JFileChooser::cancelSelection);
		clickAndWait(find(wizard, JButton.class, b -> "...".equals(b.getText())));
		assertEquals("", txtFolder.getText());
		assertFalse(forward.isEnabled());

		// a path typed by hand turns Forward on, and clearing a browsed path turns it off
		onEdt(() -> txtFolder.setText(folder.getPath()));
		assertTrue(forward.isEnabled());
		chooseFolder(wizard, folder);
		onEdt(() -> txtFolder.setText(""));
		assertFalse(forward.isEnabled());
	}

	@Test(timeout = 30000)
	public void testMissingMappingFileNamesConfig() throws Exception {
		// The shared config file is changed for this test only and its bytes are written back in
		// finally, so later tests see the original options.
		File config = new File(DeepEdit.CONFIG_FILE);
		byte[] saved = Files.readAllBytes(config.toPath());
		try {
			Properties options = new Properties();
			try (FileInputStream in = new FileInputStream(config)) {
				options.loadFromXML(in);
			}
			// Points the mapping option at a file that does not exist, so Forward fails before any
			// report loads.
			options.setProperty(PET_report.MAPPING_OPTION, "target/vsi-test/no-mapping.xml");
			try (OutputStream out = new FileOutputStream(config)) {
				options.storeToXML(out, null);
			}

			VSI_reportWizard wizard = openWizard();
			chooseFolder(wizard, folder);
			AtomicReference<Object> message = new AtomicReference<>();
			// Records the error dialog's message and closes it with its first button; set up
			// before Forward is pressed.
			answer(JOptionPane.class, p -> {
				message.set(p.getMessage());
				find(p, JButton.class, b -> true).doClick();
			});
			SwingUtilities.invokeLater(() -> find(wizard, JButton.class, b -> "Forward >".equals(b.getText())).doClick());
			waitFor(message::get);
			// The message must name config.xml; the assert message prints the text if it does not.
			assertTrue(message.get().toString(), message.get().toString().contains("config.xml"));
			assertTrue(onEdt(() -> find(wizard, VSI_mainPanel.class, p -> true) == null));
		} finally {
			Files.write(config.toPath(), saved);
		}
	}

	@Test(timeout = 30000)
	public void testUnreadableOutputIsReported() throws Exception {
		// An existing but empty folder: Forward is expected to report generation.csv and leave the
		// table with no rows.
		File empty = new File("target/vsi-test/empty").getAbsoluteFile();
		empty.mkdirs();
		VSI_reportWizard wizard = openWizard();
		chooseFolder(wizard, empty);
		AtomicReference<Object> message = new AtomicReference<>();
		answer(JOptionPane.class, p -> {
			message.set(p.getMessage());
			find(p, JButton.class, b -> true).doClick();
		});
		click(find(wizard, JButton.class, b -> "Forward >".equals(b.getText())));
		waitFor(message::get);
		assertTrue(message.get().toString(), message.get().toString().contains("generation.csv"));
		assertEquals(0, (int) onEdt(() -> find(wizard, JTable.class, t -> true).getRowCount()));
	}

	// ---- the program's own start, and helpers answering its windows

	private static VSI_reportWizard openWizard() throws Exception {
		// Looks for Reports > VSI report... on the main frame's AWT menu bar; the inner loop only
		// runs for the Reports menu and the last match wins. If the item is missing, item stays
		// null and the listener loop below throws.
		MenuBar bar = DeepEdit.frame.getMenuBar();
		MenuItem item = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			Menu menu = bar.getMenu(i);
			for (int k = 0; "Reports".equals(menu.getLabel()) && k < menu.getItemCount(); k++) {
				if ("VSI report...".equals(menu.getItem(k).getLabel())) {
					item = menu.getItem(k);
				}
			}
		}
		MenuItem vsiReport = item;
		// AWT MenuItem has no doClick, so each registered action listener is called with an action
		// event on the event thread.
		onEdt(() -> {
			for (ActionListener l : vsiReport.getActionListeners()) {
				l.actionPerformed(new ActionEvent(vsiReport, ActionEvent.ACTION_PERFORMED, vsiReport.getActionCommand()));
			}
			return null;
		});
		return waitFor(() -> showing(VSI_reportWizard.class));
	}

	private static void chooseFolder(VSI_reportWizard wizard, File folder) throws Exception {
		// the folder typed in the chooser's name field, then its Open button
		answer(JFileChooser.class, c -> {
			// Relies on the chooser's layout and labels: the path goes into its first showing text
			// field, and the approve button is found by the text Open.
			find(c, JTextField.class, t -> true).setText(folder.getPath());
			find(c, JButton.class, b -> "Open".equals(b.getText())).doClick();
		});
		// clickAndWait returns once the browse action and its modal chooser are over, so the field
		// already holds the chosen path.
		clickAndWait(find(wizard, JButton.class, b -> "...".equals(b.getText())));
		assertEquals(folder.getPath(), find(wizard, JTextField.class, t -> true).getText());
	}

	/** Reports menu, the folder, Forward: the panel once its first output is loaded. */
	private static VSI_mainPanel openReport() throws Exception {
		VSI_reportWizard wizard = openWizard();
		chooseFolder(wizard, folder);
		JButton forward = find(wizard, JButton.class, b -> "Forward >".equals(b.getText()));
		assertTrue(forward.isEnabled());
		onEdt(() -> {
			forward.doClick();
			return null;
		});
		VSI_mainPanel panel = waitFor(() -> find(wizard, VSI_mainPanel.class, p -> true));
		JTable table = find(panel, JTable.class, t -> true);
		// Returns Boolean.TRUE once the table has rows and null before, because waitFor keeps
		// polling on null.
		waitFor(() -> table.getRowCount() > 0 ? Boolean.TRUE : null);
		return panel;
	}

	/** Waits on another thread for a showing dialog holding a component of that type, then acts on it. */
	private static <T extends Component> void answer(Class<T> type, Consumer<T> action) {
		// Polls up to 400 times 25 ms, about ten seconds, then gives up silently; the daemon flag
		// keeps a waiting thread from holding the JVM open. invokeLater runs the action on the
		// event thread, inside the modal dialog's own event loop.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 400; i++) {
				T c = showing(type);
				if (c != null) {
					SwingUtilities.invokeLater(() -> action.accept(c));
					return;
				}
				try {
					Thread.sleep(25);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Returns the first showing window, in Window.getWindows order, that is of the type or
	 * contains a showing component of it; null if none.
	 */
	private static <T extends Component> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				T c = type.isInstance(w) ? type.cast(w) : find(w, type, x -> true);
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search returning the first showing component of the type that passes the test; a
	 * type match that fails the test is still searched into. Null when nothing matches.
	 */
	private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing() && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A menu item of the panel's own menu bar, by the labels leading to it. */
	private static AbstractButton menuItem(JMenuBar bar, String... path) {
		// Walks the labels one menu level at a time, the last match winning, and takes a JMenu's
		// popup components as the next level without opening it. For Options, Style, Dark Blue
		// this passes two menus to the item; a missing last label gives null.
		Component[] items = bar.getComponents();
		AbstractButton item = null;
		for (String label : path) {
			item = null;
			for (Component c : items) {
				if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText())) {
					item = (AbstractButton) c;
				}
			}
			if (item instanceof JMenu) {
				items = ((JMenu) item).getMenuComponents();
			}
		}
		return item;
	}

	private static void click(AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick(0);
			return null;
		});
	}

	/** Clicks a button whose action shows a modal dialog, and waits until the action is over. */
	private static void clickAndWait(AbstractButton b) throws Exception {
		// Posted with invokeLater, and done is set only after doClick returns, once any modal
		// dialog it opened has closed; waitFor keeps polling on the event thread, which the modal
		// loop still serves.
		AtomicReference<Boolean> done = new AtomicReference<>();
		SwingUtilities.invokeLater(() -> {
			b.doClick(0);
			done.set(Boolean.TRUE);
		});
		waitFor(done::get);
	}

	private static JFreeChart chart(VSI_mainPanel panel) throws Exception {
		return onEdt(() -> find(panel, ChartPanel.class, p -> true).getChart());
	}

	private static Object[] row(TableModel model, int r) {
		return new Object[] {model.getValueAt(r, 0), model.getValueAt(r, 1), model.getValueAt(r, 2)};
	}

	/**
	 * Exceptions from the callable are caught on the event thread and rethrown here, so a test
	 * fails with the original exception; errors such as AssertionError are not caught and come
	 * back wrapped by invokeAndWait.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	private static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	/** Polls on the event thread until the value is not null. */
	private static <T> T waitFor(Callable<T> value) throws Exception {
		// No limit of its own: a value that never arrives is stopped only by the test's 30 second
		// timeout. The sleep runs off the event thread so the UI keeps working between polls.
		while (true) {
			T t = onEdt(value);
			if (t != null) {
				return t;
			}
			Thread.sleep(25);
		}
	}
}
