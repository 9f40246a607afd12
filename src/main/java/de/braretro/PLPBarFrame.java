package de.braretro;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

import de.beldelix.DE_ChartFactory;

/** A bar chart of the first n values, one bar for each name, in its own window. */
public class PLPBarFrame extends JFrame {

   public PLPBarFrame(String title, int n, String label, String[] names, double[] values) {
      super(title);
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();
      for (int i = 0; i < n; i++)
         dataset.setValue(values[i], label, names[i]);
      JFreeChart chart = DE_ChartFactory.createCategoryChart(title, dataset, label, DE_ChartFactory.SERIES_TYPE_COLUMN,
            null, null, DE_ChartFactory.SERIES_TYPE_COLUMN, null);
      add(new ChartPanel(chart));
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(700, 450);
      setVisible(true);
   }
}
