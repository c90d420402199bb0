/*
 * Holds the view state an x/y chart is drawn from: the x window counted in point indexes, the y
 * range values are clamped to, label counts, the number of points, the selected index and the
 * marker pixel. It extends ChartSeries, so one object also carries text sizes, margins, background
 * and the per-series styles that SeriesRenderer reads. Every value is a plain field with no
 * checks; the renderer itself skips drawing when the window or y range is empty.
 */
package app.chart.config;

/**
 * Settings of an x/y chart: the visible x window, the y range, label counts, the point count, the
 * selected point and the screen width.
 */
public class ChartConfig extends ChartSeries {
    /**
     * In point indexes, since a value's x is its index; the window 0..100 spreads points 0 to 100
     * across the plot width.
     */
    private double windowStart = 0;
    private double windowEnd = 100;
    private double yMin = 0;
    private double yMax = 10;
    private int xLabels = 5;
    private int yLabels = 5;
    private int pointCount = 0;
    private int currentIndex = 0;
    /**
     * -1 lies left of any plot whose left edge and margin are not negative, so no marker is drawn
     * until the renderer sets a pixel.
     */
    private float barCenter = -1;
    private int width = 240;

    /** First visible x value. */
    public double getWindowStart() {
        return windowStart;
    }

    public void setWindowStart(double start) {
        windowStart = start;
    }

    /** Last visible x value. */
    public double getWindowEnd() {
        return windowEnd;
    }

    public void setWindowEnd(double end) {
        windowEnd = end;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int count) {
        pointCount = count;
    }

    /** The selected point, marked on the chart. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** x pixel of the selected point's bar, set by the renderer. */
    public float getBarCenter() {
        return barCenter;
    }

    public void setBarCenter(float x) {
        barCenter = x;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
