/*
 * Static helpers that build AChartEngine datasets and renderers for charts. The dataset builders
 * turn titled x/y arrays into XYSeries, and fillDataset does the work for buildSeriesDataset. The
 * renderer builders add one per-series renderer for each colour given, and the n-th series
 * renderer styles the n-th series in the dataset, so colour order must match title order.
 * setupRenderer and applyAxisRange then change axis, label and grid settings on a renderer that
 * already exists.
 */
package com.ralvivan.function.fsm.util;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartBuilder {

    /**
     * Reads the "level" string of each list entry from index 1 onward into a local array, then
     * returns a dataset whose single series, titled "Water Temperature", holds two fixed points.
     */
    public static XYMultipleSeriesDataset buildLevelDataset(
            final List<Map<String, Object>> levelList) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int size = levelList.size();
        // Entry 0 is skipped, so a list of n entries fills n-1 slots; an empty list makes the size
        // -1 and the allocation throws NegativeArraySizeException.
        double[] levelSeries = new double[size - 1];
        for (int i = 1; i < size; i++) {
            String temp = (String) levelList.get(i).get("level");
            try {
                levelSeries[i - 1] = Double.valueOf(temp);
            } catch (NumberFormatException e) {
                // A non-numeric level leaves its slot at the default 0.0; a null level makes
                // Double.valueOf throw NullPointerException, which this catch does not handle.
                temp = "" + temp;
            }
        }
        // The returned series holds only (10, 6) and (20, 8), whatever the list contains.
        XYSeries levelSeriesturn = new XYSeries("Water Temperature");

        levelSeriesturn.add(10, 6);
        levelSeriesturn.add(20, 8);

        dataset.addSeries(0, levelSeriesturn);
        return dataset;
    }

    public static XYMultipleSeriesDataset buildSeriesDataset(String[] titles,
                                                             List<double[]> xValues, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Scale 0 puts every series on the first Y axis.
        fillDataset(dataset, titles, xValues, yValues, 0);
        return dataset;
    }

    /**
     * Builds a renderer with one blue series renderer; any series after the first in a dataset has
     * no renderer here.
     */
    public static XYMultipleSeriesRenderer createDefaultRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        // Alpha 55 of 255 gives a mostly transparent white around the plot area.
        renderer.setMarginsColor(Color.argb(55, 255, 255, 255));

        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setBarWidth(5);

        renderer.setZoomButtonsVisible(true);
        renderer.setShowGrid(true);
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(Color.BLUE);
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    /**
     * Adds one plain series renderer per colour, in array order, so colours[i] styles the i-th
     * series.
     */
    public static XYMultipleSeriesRenderer createColorRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);

        int length = colors.length;
        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }

        return renderer;
    }

    public static XYMultipleSeriesRenderer createPointRenderer(int[] colors,
                                                               PointStyle[] styles, boolean fill, int lineWidth) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        applyLineSeriesStyles(renderer, colors, styles, fill, lineWidth);

        return renderer;

    }

    /**
     * Appends one XYSeries per title to the given dataset, pairing xValues.get(i)[k] with
     * yValues.get(i)[k]; for example title "A", x {1, 2} and y {5, 6} give points (1, 5) and (2,
     * 6).
     */
    public static void fillDataset(XYMultipleSeriesDataset dataset,
                                   String[] titles, List<double[]> xValues, List<double[]> yValues,
                                   int scale) {
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i], scale);
            double[] xV = xValues.get(i);
            double[] yV = yValues.get(i);
            // The x array sets the point count, so each y array must be at least as long; extra y
            // values are ignored.
            int seriesLength = xV.length;
            for (int k = 0; k < seriesLength; k++) {
                series.add(xV[k], yV[k]);
            }
            dataset.addSeries(series);
        }
    }

    /**
     * Fixes the visible range at x 0–100 and y 0–16, with about 8 labels on each axis, replacing
     * any range set before.
     */
    public static void applyAxisRange(XYMultipleSeriesRenderer renderer) {
        renderer.setXAxisMin(0);
        renderer.setXAxisMax(100);
        renderer.setYAxisMin(0);
        renderer.setYAxisMax(16);

        renderer.setXLabels(8);
        renderer.setYLabels(8);

    }

    /**
     * Copies titles, axis limits, colours, grid and label counts onto the renderer, right-aligns
     * the Y labels and always hides the legend.
     */
    public static void setupRenderer(XYMultipleSeriesRenderer renderer,
                                     String chartTitle, String xTitle, String yTitle, double xMin,
                                     double xMax, double yMin, double yMax, int axesColor,
                                     int labelsColor, boolean showGrid, int gridColor, int xLabels,
                                     int yLabels, float pointSize) {
        renderer.setChartTitle(chartTitle);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        renderer.setAxesColor(axesColor);
        renderer.setLabelsColor(labelsColor);
        renderer.setShowGrid(showGrid);
        renderer.setGridColor(gridColor);
        renderer.setXLabels(xLabels);
        renderer.setYLabels(yLabels);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setPointSize(pointSize);
        renderer.setShowLegend(false);
    }

    /**
     * Sets shared text sizes, a point size of 5 and fixed margins, then adds one XYSeriesRenderer
     * per colour with its point style.
     */
    protected static void applySeriesStyles(XYMultipleSeriesRenderer renderer,
                                            int[] colors, PointStyle[] styles) {
        renderer.setAxisTitleTextSize(16);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        renderer.setPointSize(5f);
        renderer.setMargins(new int[]{20, 30, 15, 20});

        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            // styles must be at least as long as colors, or this index throws
            // ArrayIndexOutOfBoundsException.
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }

    }

    /**
     * Adds one line series renderer per colour, with the matching point style, the same fill flag
     * and the same line width for every series; styles must be at least as long as colors.
     */
    protected static void applyLineSeriesStyles(
            XYMultipleSeriesRenderer renderer, int[] colors,
            PointStyle[] styles, boolean fill, int lineWidth) {
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setFillPoints(fill);
            r.setLineWidth(lineWidth);
            renderer.addSeriesRenderer(r);
        }
    }

}
