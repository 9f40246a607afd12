package de.braretro;

import java.util.Arrays;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

import de.beldelix.DE_ChartFactory;

/** A line chart of the first n values, one point for each name, in its own window. */
public class PLPLineGFrame extends JFrame {

   public PLPLineGFrame(String title, int n, String label, String[] names, double[] values) {
      super(title);
      JFreeChart chart = DE_ChartFactory.createLineChart(title, new double[][] {Arrays.copyOf(values, n)},
            new String[] {label}, null, label, null, null, null, null, Arrays.copyOf(names, n), null);
      add(new ChartPanel(chart));
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setSize(700, 450);
      setVisible(true);
   }
}
