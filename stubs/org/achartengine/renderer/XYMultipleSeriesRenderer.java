// Stand-in for AChartEngine (not served by any registry): axes, labels and the per-series renderers of
// an XY chart. Setters keep their values; GraphicalView draws with the axis range, colours and grid.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	/**
	 * The range stays at 0 to 100 unless it is set, while AChartEngine fits an unset axis range to
	 * the series' data.
	 */
	private double xMin, xMax = 100, yMin, yMax = 100;
	private double[] panLimits;
	private int[] margins = {20, 30, 10, 20};
	private int axesColor = 0xffcccccc, labelsColor = 0xffcccccc, gridColor = 0xff444444, marginsColor;
	private int xLabels = 5, yLabels = 5, selectableBuffer = 15;
	/**
	 * Grid, legend, labels, titles, text sizes, bar sizes, pan and zoom settings are only stored,
	 * and GraphicalView here draws or handles none of them, while AChartEngine's chart uses them
	 * all.
	 */
	private boolean showGrid, showLegend = true, showLabels = true, panEnabled = true, clickEnabled, zoomButtonsVisible;
	private float axisTitleTextSize = 10, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12, pointSize = 3;
	private double barSpacing, barWidth;
	private String chartTitle = "", xTitle = "", yTitle = "";
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
		renderers.add(index, renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setXAxisMin(double v) { xMin = v; }
	public double getXAxisMin() { return xMin; }
	public void setXAxisMax(double v) { xMax = v; }
	public double getXAxisMax() { return xMax; }
	public void setYAxisMin(double v) { yMin = v; }
	public double getYAxisMin() { return yMin; }
	public void setYAxisMax(double v) { yMax = v; }
	public double getYAxisMax() { return yMax; }
	public void setPanLimits(double[] v) { panLimits = v; }
	public void setMargins(int[] v) { margins = v; }
	public int[] getMargins() { return margins; }
	public void setAxesColor(int v) { axesColor = v; }
	public int getAxesColor() { return axesColor; }
	public void setLabelsColor(int v) { labelsColor = v; }
	public void setGridColor(int v) { gridColor = v; }
	public void setMarginsColor(int v) { marginsColor = v; }
	public void setXLabels(int v) { xLabels = v; }
	public void setYLabels(int v) { yLabels = v; }
	public void setSelectableBuffer(int v) { selectableBuffer = v; }
	public int getSelectableBuffer() { return selectableBuffer; }
	public void setShowGrid(boolean v) { showGrid = v; }
	public void setShowLegend(boolean v) { showLegend = v; }
	public void setShowLabels(boolean v) { showLabels = v; }
	public void setPanEnabled(boolean v) { panEnabled = v; }
	public void setClickEnabled(boolean v) { clickEnabled = v; }
	public boolean isClickEnabled() { return clickEnabled; }
	public void setZoomButtonsVisible(boolean v) { zoomButtonsVisible = v; }
	public void setAxisTitleTextSize(float v) { axisTitleTextSize = v; }
	public void setChartTitleTextSize(float v) { chartTitleTextSize = v; }
	public void setLabelsTextSize(float v) { labelsTextSize = v; }
	public void setLegendTextSize(float v) { legendTextSize = v; }
	public void setPointSize(float v) { pointSize = v; }
	public float getPointSize() { return pointSize; }
	public void setBarSpacing(double v) { barSpacing = v; }
	public void setBarWidth(float v) { barWidth = v; }
	public void setChartTitle(String v) { chartTitle = v; }
	public void setXTitle(String v) { xTitle = v; }
	public void setYTitle(String v) { yTitle = v; }
	public void setYLabelsAlign(Paint.Align v) { yLabelsAlign = v; }
}
