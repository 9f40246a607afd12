package de.braretro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows every row of a table of an ODBC data source (SELECT * FROM table) in a table window of
 * the given width and height. The password is handed to the data source (the CSV source of
 * the PLP results needs none).
 */
public class DBReadTableFrame extends JFrame {

   public DBReadTableFrame(String dsn, String title, String table, int width, int height, String password) {
      super(title);
      DefaultTableModel model = new DefaultTableModel() {
         public boolean isCellEditable(int row, int column) {
            return false;
         }
      };
      try {
         Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
         try (Connection con = DriverManager.getConnection("jdbc:odbc:" + dsn, "", password);
              Statement s = con.createStatement();
              ResultSet r = s.executeQuery("SELECT * FROM " + table)) {
            // the CSV source knows its column types only once the first row is read
            boolean more = r.next();
            ResultSetMetaData md = r.getMetaData();
            int columns = md.getColumnCount();
            for (int i = 1; i <= columns; i++)
               model.addColumn(md.getColumnName(i));
            while (more) {
               Vector<Object> row = new Vector<Object>();
               for (int i = 1; i <= columns; i++)
                  row.add(r.getObject(i));
               model.addRow(row);
               more = r.next();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         String DlgButtons[] = {"OK"};
         new SimpleDialog(DeepEdit.frame, "Reading table " + table, e.toString(), DlgButtons, 1, 0, 0, 1);
         dispose();
         return;
      }
      JTable grid = new JTable(model);
      grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      add(new JScrollPane(grid));
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(width, height);
      setVisible(true);
   }
}
