/*
 * Stand-in for the LineChart bean of the commercial ObjectPlanet chart library, which no
 * registry serves. It keeps the members the power-exchange simulator calls: a number of series
 * over a fixed number of samples, values set per sample, labels, and drawing of each series as
 * lines through the samples that were set, scaled to the given maximum value.
 */
package com.objectplanet.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.Map;

public class LineChart extends java.awt.Canvas {

    private static final Color[] COLORS = { Color.blue, Color.red, Color.green.darker(), Color.magenta };

    private final double[][] values;
    private final boolean[][] set;
    private final boolean[] connected;
    private final String[] seriesLabels;
    private final Map<String, String> labels = new LinkedHashMap<>();
    private String[] sampleLabels = new String[0];
    private final double maxValue;
    private String title = "";
    private boolean titleOn, legendOn, valueLinesOn, gridLinesOn, sampleLabelsOn;

    public LineChart(int seriesCount, int sampleCount, double maxValue) {
        values = new double[seriesCount][sampleCount];
        set = new boolean[seriesCount][sampleCount];
        connected = new boolean[seriesCount];
        seriesLabels = new String[seriesCount];
        this.maxValue = maxValue;
    }

    public void setSampleValue(int serie, int sample, double value) {
        values[serie][sample] = value;
        set[serie][sample] = true;
        repaint();
    }

    public void setConnectedLinesOn(int serie, boolean on) {
        connected[serie] = on;
    }

    public void setSeriesLabel(int serie, String label) {
        seriesLabels[serie] = label;
    }

    public void setSampleLabels(String[] labels) {
        sampleLabels = labels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets a named label, e.g. the unit of an axis. */
    public void setLabel(String name, String label) {
        labels.put(name, label);
    }

    public void setTitleOn(boolean on) {
        titleOn = on;
    }

    public void setLegendOn(boolean on) {
        legendOn = on;
    }

    public void setValueLinesOn(boolean on) {
        valueLinesOn = on;
    }

    public void setGridLinesOn(boolean on) {
        gridLinesOn = on;
    }

    public void setSampleLabelsOn(boolean on) {
        sampleLabelsOn = on;
    }

    /** The range is fixed by the maximum value here; the switch is kept for the callers. */
    public void setRangeAdjusterOn(boolean on) {
    }

    /** All samples are drawn at once here; the switch is kept for the callers. */
    public void setSampleScrollerOn(boolean on) {
    }

    /** Labels are spaced by the text width here; the switch is kept for the callers. */
    public void setAutoLabelSpacingOn(boolean on) {
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(300, 300);
    }

    @Override
    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        FontMetrics fm = g.getFontMetrics();
        int top = titleOn ? fm.getHeight() + 6 : 6;
        int bottom = h - (sampleLabelsOn ? fm.getHeight() + 6 : 6) - (legendOn ? fm.getHeight() + 4 : 0);
        int left = fm.stringWidth(String.valueOf((long) maxValue)) + 8, right = w - 8;
        int samples = values.length == 0 ? 0 : values[0].length;
        if (titleOn)
            g.drawString(title, (w - fm.stringWidth(title)) / 2, fm.getAscent() + 2);
        g.setColor(Color.lightGray);
        for (int k = 0; (gridLinesOn || valueLinesOn) && k <= 4; k++) {
            int y = bottom - (bottom - top) * k / 4;
            g.drawLine(left, y, right, y);
        }
        g.setColor(Color.black);
        g.drawLine(left, top, left, bottom);
        g.drawLine(left, bottom, right, bottom);
        g.drawString(String.valueOf((long) maxValue), 2, top + fm.getAscent());
        int ly = top + fm.getAscent();
        for (Map.Entry<String, String> label : labels.entrySet()) {
            String text = label.getKey() + " " + label.getValue();
            g.drawString(text, right - fm.stringWidth(text), ly);
            ly += fm.getHeight();
        }
        if (sampleLabelsOn) {
            int lastEnd = Integer.MIN_VALUE;
            for (int i = 0; i < sampleLabels.length && i < samples; i++) {
                String text = sampleLabels[i];
                int x = x(i, samples, left, right);
                if (text == null || text.isEmpty() || x < lastEnd)
                    continue;
                g.drawString(text, x, bottom + fm.getAscent() + 2);
                lastEnd = x + fm.stringWidth(text) + 4;
            }
        }
        for (int s = 0; s < values.length; s++) {
            g.setColor(COLORS[s % COLORS.length]);
            int px = -1, py = -1;
            for (int i = 0; i < samples; i++) {
                if (!set[s][i])
                    continue;
                int x = x(i, samples, left, right);
                int y = bottom - (int) Math.round((bottom - top) * Math.max(0, Math.min(values[s][i], maxValue)) / maxValue);
                if (connected[s] && px >= 0)
                    g.drawLine(px, py, x, y);
                else
                    g.fillRect(x - 1, y - 1, 3, 3);
                px = x;
                py = y;
            }
            if (legendOn && seriesLabels[s] != null)
                g.drawString(seriesLabels[s], left + s * (right - left) / Math.max(1, values.length), h - 4);
        }
    }

    private static int x(int sample, int samples, int left, int right) {
        return left + (int) ((long) (right - left) * sample / Math.max(1, samples - 1));
    }
}
