/*
 * A test base for the PLP dialogs. Before each test it saves and deletes the PLP result files in
 * FOLDER, then starts the program on the event thread. After each test it disposes every window,
 * writes the saved bytes back, and deletes any file that did not exist before. Tests drive the AWT
 * windows by finding components recursively, queuing ActionEvents on the event thread, and polling
 * Window.getWindows until the expected window or message dialog shows. Presses are queued with
 * invokeLater, so callers wait for the resulting window instead of reading state straight away.
 */
package de.braretro;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.After;
import org.junit.Before;

/** Starts the program, opens a PLP dialog from its menu and works its windows; the result files are put back afterwards. */
public abstract class PLPTestSupport {

   /**
    * A relative path, resolved against the working directory.
    */
   static final File FOLDER = new File("PLPFiles/Resultados");
   /**
    * Maps each file to its former bytes, or to null when the file did not exist.
    */
   private final Map<File, byte[]> saved = new LinkedHashMap<File, byte[]>();

   @Before
   public void startProgram() throws Exception {
      for (String name : new String[] {"plpbar.csv", "plpemb.csv", "cotavol.csv", "tabla1.csv", "tabla1b.csv", "tabla2.csv", "tabla2b.csv"}) {
         File f = new File(FOLDER, name);
         saved.put(f, f.exists() ? Files.readAllBytes(f.toPath()) : null);
         // Deleted so each test starts without earlier results; for example, a test can then
         // assert that tabla1b.csv was not written.
         f.delete();
      }
      // main runs on the event thread, and the test waits for it to return.
      EventQueue.invokeAndWait(() -> DeepEdit.main(new String[0]));
   }

   @After
   public void closeAll() throws Exception {
      // Disposes every window, the program's main frame included, not only the dialogs the test
      // opened.
      EventQueue.invokeAndWait(() -> {
         for (Window w : Window.getWindows())
            w.dispose();
      });
      for (Map.Entry<File, byte[]> e : saved.entrySet()) {
         // null marks a file that did not exist before, so any such file the test created is
         // removed.
         if (e.getValue() == null)
            e.getKey().delete();
         else
            Files.write(e.getKey().toPath(), e.getValue());
      }
   }

   static void write(String name, List<String> lines) throws Exception {
      Files.write(new File(FOLDER, name).toPath(), lines);
   }

   static List<String> read(String name) throws Exception {
      return Files.readAllLines(new File(FOLDER, name).toPath());
   }

   /** PLP menu, then the button of MyPLPFrame; returns the dialog it opens. */
   static Frame openDialog(String button, String title) throws Exception {
      // The first item of the PLP menu opens the PLP results window. Its event is dispatched later
      // on the event thread, so this thread can go on to wait for that window.
      java.awt.MenuBar bar = DeepEdit.frame.getMenuBar();
      MenuItem item = null;
      for (int i = 0; i < bar.getMenuCount(); i++)
         if (bar.getMenu(i).getLabel().equals("PLP"))
            item = bar.getMenu(i).getItem(0);
      // Copied into an effectively final local so the lambda can use it.
      MenuItem plp = item;
      EventQueue.invokeLater(() -> plp.dispatchEvent(new ActionEvent(plp, ActionEvent.ACTION_PERFORMED, plp.getActionCommand())));
      press(waitWindow("PLP Resultados"), button);
      return (Frame) waitWindow(title);
   }

   /**
    * Depth-first over the whole component tree, each parent before its children; the root itself
    * is not included.
    */
   static <T extends Component> List<T> find(Container root, Class<T> type) {
      List<T> found = new ArrayList<T>();
      for (Component c : root.getComponents()) {
         if (type.isInstance(c))
            found.add(type.cast(c));
         if (c instanceof Container)
            found.addAll(find((Container) c, type));
      }
      return found;
   }

   /**
    * Queues a press of the first button with exactly that label, and fails at once when no button
    * matches.
    */
   static void press(Container root, String label) {
      for (Button b : find(root, Button.class))
         if (b.getLabel().equals(label)) {
            EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
            return;
         }
      throw new AssertionError("no button " + label);
   }

   /** Types the text into the n-th text field of the dialog (0 = stage, 1 = name, 2 = simulation). */
   static void type(Frame dialog, int n, String text) throws Exception {
      // Text fields are indexed in find's order, which is their depth-first order in the component
      // tree.
      EventQueue.invokeAndWait(() -> find(dialog, TextField.class).get(n).setText(text));
   }

   /**
    * Sets every checkbox that has exactly this label.
    */
   static void check(Frame dialog, String label, boolean state) throws Exception {
      EventQueue.invokeAndWait(() -> {
         for (Checkbox c : find(dialog, Checkbox.class))
            if (c.getLabel().equals(label))
               c.setState(state);
      });
   }

   /** The first showing window whose title contains the text, waiting for it. */
   static Window waitWindow(String title) throws InterruptedException {
      // Polls every 50 ms with no limit of its own; the calling test's JUnit timeout ends a wait
      // for a window that never appears.
      while (true) {
         for (Window w : Window.getWindows()) {
            // Only frames and dialogs have titles. Any other window gets an empty title and so
            // never matches a non-empty search text.
            String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "";
            if (w.isShowing() && t.contains(title))
               return w;
         }
         Thread.sleep(50);
      }
   }

   /** Waits for the message dialog, presses its button and returns its message. */
   static String answerDialog() throws InterruptedException {
      while (true) {
         for (Window w : Window.getWindows())
            if (w instanceof SimpleDialog && w.isShowing()) {
               StringBuilder text = new StringBuilder();
               for (Label l : find(w, Label.class))
                  text.append(l.getText());
               // Presses the dialog's first button and waits until the dialog is gone, so the
               // test's next step does not run while it is still closing.
               press(w, find(w, Button.class).get(0).getLabel());
               while (w.isShowing())
                  Thread.sleep(20);
               return text.toString();
            }
         Thread.sleep(50);
      }
   }

   /** The data of the chart window of that title; the window is closed. */
   static CategoryDataset chart(String title) throws Exception {
      JFrame f = (JFrame) waitWindow(title);
      // Takes the category dataset of the first chart panel in the window; the returned dataset
      // can still be read after the window is disposed.
      CategoryDataset data = find(f.getContentPane(), ChartPanel.class).get(0).getChart().getCategoryPlot().getDataset();
      EventQueue.invokeAndWait(f::dispose);
      return data;
   }

   /** The cells of the table window of that title, row by row; the window is closed. */
   static List<String> table(String title) throws Exception {
      JFrame f = (JFrame) waitWindow(title);
      JTable t = find(f.getContentPane(), JTable.class).get(0);
      List<String> rows = new ArrayList<String>();
      for (int r = 0; r < t.getRowCount(); r++) {
         StringBuilder row = new StringBuilder();
         for (int c = 0; c < t.getColumnCount(); c++)
            row.append(c == 0 ? "" : ",").append(t.getValueAt(r, c));
         rows.add(row.toString());
      }
      EventQueue.invokeAndWait(f::dispose);
      return rows;
   }
}
