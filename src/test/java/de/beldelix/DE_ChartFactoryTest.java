/*
 * Unit tests of the JFreeChart charts that DE_ChartFactory builds. They check several things:
 * right-hand series stay on range axis 1 with their own renderer; missing x values and pie labels
 * are filled in; styling colours renderer 0, while the Native style leaves series paints null;
 * sortDataset orders a row in descending order and can rename the columns; and chart type names
 * map to their codes. The dataset helper names rows s0, s1 and so on, and columns c0, c1 and so
 * on.
 */
package de.beldelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.Test;

import de.lorronia.DE_GeneralEnums.ChartColorStyle;

public class DE_ChartFactoryTest {

	@Test
	public void xyChartSpreadsMissingXValuesAndKeepsRightSeriesOnRightAxis() {
		// One-row arrays with null entries; the factory fills xLeft[0] with spread x values, and
		// the assertion reads them.
		double[][] xLeft = new double[1][];
		double[][] xRight = new double[1][];
		JFreeChart chart = DE_ChartFactory.createXYChart("xy", DE_ChartFactory.SERIES_XY_LINE,
				new double[][] { { 1, 2, 3, 4 } }, xLeft, new String[] { "left" }, null, "MW",
				DE_ChartFactory.SERIES_XY_AREA, new double[][] { { 10, 20 } }, xRight, new String[] { "right" }, null, "$",
				"x");
		// Four points with no x values are spaced 25 apart starting at 0, so they end at 75, which
		// the domain axis's upper bound then matches.
		assertArrayEquals(new double[] { 0, 25, 50, 75 }, xLeft[0], 1e-9);
		XYPlot plot = chart.getXYPlot();
		assertEquals(75.0, plot.getDomainAxis().getUpperBound(), 1e-9);
		// The right-hand series must map to range axis 1, not share the left axis.
		assertSame(plot.getRangeAxis(1), plot.getRangeAxisForDataset(1));
	}

	@Test
	public void categoryChartKeepsSecondDatasetOnRangeAxisOne() {
		DefaultCategoryDataset left = dataset(new double[] { 1, 2 });
		DefaultCategoryDataset right = dataset(new double[] { 5, 6 });
		JFreeChart chart = DE_ChartFactory.createCategoryChart("c", left, "MW", DE_ChartFactory.SERIES_TYPE_LINE, right, "$",
				DE_ChartFactory.SERIES_TYPE_COLUMN, "h");
		CategoryPlot plot = chart.getCategoryPlot();
		assertSame(right, plot.getDataset(1));
		assertSame(plot.getRangeAxis(1), plot.getRangeAxisForDataset(1));
		// Renderer 1 follows the right-hand series' column type, while the left-hand series uses
		// the line type.
		assertTrue(plot.getRenderer(1) instanceof BarRenderer);
	}

	@Test
	public void lineChartFromArraysDrawsRightSeriesWithItsOwnRenderer() {
		JFreeChart chart = DE_ChartFactory.createLineChart("l", new double[][] { { 1, 2 } }, null, null, "MW",
				new double[][] { { 5, 6 } }, null, null, "$", null, "h");
		CategoryPlot plot = chart.getCategoryPlot();
		// without one, JFreeChart draws dataset 1 with renderer 0, in the left series' paints
		assertNotEquals(plot.getRenderer(0).getItemPaint(0, 0), plot.getRenderer(1).getItemPaint(0, 0));
	}

	@Test
	public void pieChartFromValuesNumbersMissingLabels() {
		JFreeChart chart = DE_ChartFactory.createPieChart("p", new double[] { 3, 7 }, null);
		PiePlot plot = (PiePlot) chart.getPlot();
		// With null labels, slices are named by their 1-based position, so the second value, 7,
		// sits under key "2".
		assertEquals(7.0, plot.getDataset().getValue("2").doubleValue(), 1e-9);
	}

	@Test
	public void styleColoursRendererZeroAndNativeLeavesNulls() {
		JFreeChart chart = DE_ChartFactory.createCategoryChart("c", dataset(new double[] { 1 }, new double[] { 2 }), "MW",
				DE_ChartFactory.SERIES_TYPE_LINE, null, null, 0, "h");
		DE_ChartFactory.applyChartStyle(ChartColorStyle.DarkBlue, chart);
		Color[] scale = DE_ChartFactory.getDefaultColorScale(ChartColorStyle.DarkBlue, 2);
		// After applyChartStyle, series 1 gets the second colour of the two-colour DarkBlue scale.
		assertEquals(scale[1], chart.getCategoryPlot().getRenderer().getSeriesPaint(1));
		DE_ChartFactory.changeCategoryChartType(chart, DE_ChartFactory.SERIES_TYPE_COLUMN, ChartColorStyle.Native);
		assertTrue(chart.getCategoryPlot().getRenderer() instanceof BarRenderer);
		// The Native style sets no series paint, leaving JFreeChart's own defaults in place.
		assertNull(chart.getCategoryPlot().getRenderer().getSeriesPaint(0));
	}

	@Test
	public void sortDatasetOrdersRowDescendingAndRenamesColumnsByPercentRank() {
		DefaultCategoryDataset set = dataset(new double[] { 1, 4, 2, 3 });
		DE_ChartFactory.sortDataset(set, true, true);
		// The values 1, 4, 2, 3 sorted in descending order become 4, 3, 2, 1. With renaming, the
		// column at rank i out of 4 is named 100*i/4, giving 0.0, 25.0, 50.0 and 75.0.
		assertEquals("[0.0, 25.0, 50.0, 75.0]", set.getColumnKeys().toString());
		assertEquals(4.0, set.getValue("s0", "0.0").doubleValue(), 1e-9);
		assertEquals(1.0, set.getValue("s0", "75.0").doubleValue(), 1e-9);

		// a row without a value in every column
		DefaultCategoryDataset gaps = dataset(new double[] { 1, 4 }, new double[] { 2 });
		// Without renaming, columns are named by position, 0 and 1. The single value 2 of row s1
		// ends up in column 0.
		DE_ChartFactory.sortDataset(gaps, true, false);
		assertEquals(4.0, gaps.getValue("s0", "0").doubleValue(), 1e-9);
		assertEquals(1.0, gaps.getValue("s0", "1").doubleValue(), 1e-9);
		assertEquals(2.0, gaps.getValue("s1", "0").doubleValue(), 1e-9);
	}

	@Test
	public void chartTypeNamesMapAndFallBackToLine() {
		// "Pie" shows that names match regardless of case. Unknown names and null give the line
		// type.
		assertEquals(DE_ChartFactory.SERIES_TYPE_COLUMNSTACK, DE_ChartFactory.chartTypeString2Integer("columnstack"));
		assertEquals(DE_ChartFactory.SERIES_TYPE_PIE, DE_ChartFactory.chartTypeString2Integer("Pie"));
		assertEquals(DE_ChartFactory.SERIES_TYPE_LINE, DE_ChartFactory.chartTypeString2Integer("Radar"));
		assertEquals(DE_ChartFactory.SERIES_TYPE_LINE, DE_ChartFactory.chartTypeString2Integer(null));
	}

	/**
	 * Row r becomes series "s"+r, and its value at c goes to column "c"+c. Rows may differ in
	 * length, which leaves gaps.
	 */
	private static DefaultCategoryDataset dataset(double[]... rows) {
		DefaultCategoryDataset set = new DefaultCategoryDataset();
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				set.addValue(rows[r][c], "s" + r, "c" + c);
		return set;
	}
}
