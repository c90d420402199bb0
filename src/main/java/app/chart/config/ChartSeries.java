/*
 * Chart-wide drawing settings that every chart gets through ChartConfig: text sizes, the grid
 * flag, background colour, margins, and a list of LineStyle objects matched to data series by
 * position. Values are stored as given, without validation.
 */
package app.chart.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart-wide settings: text sizes, background, margins and the style of each series.
 */
public class ChartSeries {
    /**
     * Index i styles data series i; SeriesRenderer falls back to a default LineStyle for series
     * past the end of this list.
     */
    private final List<LineStyle> series = new ArrayList<LineStyle>();
    private float axisTitleTextSize = 12;
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private float textSize = 12;
    private boolean showGrid = false;
    private int backgroundColor = 0;
    /** top, left, bottom, right */
    private int[] margins = {20, 30, 10, 20};

    public void addSeries(LineStyle style) {
        series.add(style);
    }

    public LineStyle getSeries(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    /** Legend text size. */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * Returns the live array, so changing an element changes the layout of the next draw.
     */
    public int[] getMargins() {
        return margins;
    }

    /**
     * Keeps the caller's array; the renderer reads indexes 0 to 3, so it needs four entries.
     */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }
}
