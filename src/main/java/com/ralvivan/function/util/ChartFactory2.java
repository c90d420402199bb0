/*
 * Builds chart data series and axis styles for line charts from lists of maps whose "Value"
 * entries are numeric strings. Each create*Data method skips the list's first entry and turns the
 * rest into one series named "values". The 120 and 200 data variants pair with
 * applyChartStyleRange120 and applyChartStyleRange200, whose Y axes end at the same negative floor
 * their data methods use as a placeholder point. createDefaultStyle or createBaseStyle builds the
 * base config with one blue line, and an apply* method then sets the visible window and axis
 * ranges on it.
 */
package com.ralvivan.function.util;

import android.graphics.Color;

import app.chart.config.ChartConfig;
import app.chart.config.LineStyle;
import app.chart.data.ChartData;
import app.chart.data.ChartDataPoint;

import java.util.List;
import java.util.Map;

public class ChartFactory2 {

	/**
	 * Reads entries 1 to size-1, so a list of n maps yields n-1 points, and the list must hold at
	 * least one entry for the array size to be valid.
	 */
	public static ChartData createValueData(List<Map<String, Object>> listCpuUsedPercent) {
		final ChartData data = new ChartData();

		final int count = listCpuUsedPercent.size();

		final double[] values = new double[count - 1];
		{
			for (int i = 1; i < count; ++i) {
				String StrPercentValue = (String) listCpuUsedPercent.get(i).get("Value");
				try {
					// A string that fails to parse leaves its slot at 0.0, so the series still
					// keeps one point per entry.
					values[i - 1] = Double.valueOf(StrPercentValue).doubleValue();
				} catch (NumberFormatException e) {
					String errorPrompt = "数据转换出错，数据为：" + StrPercentValue;
				}
			}
		}
		;

		ChartDataPoint series1 = new ChartDataPoint("values");
		for (int i = 0; i < count - 1; ++i) {
			series1.add(values[i]);
		}

		data.addSeries(series1);

		return data;
	}

	/**
	 * Sets text sizes, turns on the grid and adds a single blue line style, matching the one
	 * series each data method adds.
	 */
	public static ChartConfig createDefaultStyle() {
		final ChartConfig style = new ChartConfig();
		style.setAxisTitleTextSize(16.0F);
		style.setChartTitleTextSize(20.0F);
		style.setLabelsTextSize(15.0F);
		style.setTextSize(15.0F);
		style.setShowGrid(true);

		final LineStyle line = new LineStyle();
		line.setColor(Color.BLUE);
		style.addSeries(line);

		return style;
	}

	/**
	 * Shows X from 0 to 100 and Y from 0 to 16 with 8 labels on each axis; only the second margin
	 * value is nonzero, at 18.
	 */
	public static void applyDefaultChartStyle(ChartConfig style) {

		style.setWindowStart(0.0);
		style.setWindowEnd(100.0);
		style.setYAxisMin(0.0);
		style.setYAxisMax(16.0);
		style.setXLabels(8);
		style.setYLabels(8);
		style.setMargins(new int[] { 0, 18, 0, 0 });
	}

	public static ChartData createValueDataWithDefault120(List<Map<String, Object>> listCpuUsedPercent) {
		final ChartData data = new ChartData();

		final int count = listCpuUsedPercent.size();

		final double[] values = new double[count - 1];
		{
			for (int i = 1; i < count; ++i) {
				String StrPercentValue = (String) listCpuUsedPercent.get(i).get("Value");
				try {
					values[i - 1] = Double.valueOf(StrPercentValue).doubleValue();
				} catch (NumberFormatException e) {
					String errorPrompt = "数据转换出错，数据为：" + StrPercentValue;
				}
			}
		}
		;

		ChartDataPoint series1 = new ChartDataPoint("values");
		// Two entries or fewer leave at most one real value, so a single -120 point is drawn
		// instead, on the Y floor set by applyChartStyleRange120; for example, a list of two maps
		// gives one point at -120, not its parsed value.
		if (count <= 2) {
			series1.add(-120.0);
		} else {
			for (int i = 0; i < count - 1; ++i) {
				series1.add(values[i]);
			}
		}

		data.addSeries(series1);

		return data;
	}

	/**
	 * Builds the same configuration as createDefaultStyle: same text sizes, grid and one blue
	 * line.
	 */
	public static ChartConfig createBaseStyle() {
		final ChartConfig style = new ChartConfig();
		style.setAxisTitleTextSize(16.0F);
		style.setChartTitleTextSize(20.0F);
		style.setLabelsTextSize(15.0F);
		style.setTextSize(15.0F);
		style.setShowGrid(true);

		final LineStyle line = new LineStyle();
		line.setColor(Color.BLUE);
		style.addSeries(line);

		return style;
	}

	/**
	 * Y runs from -120 up to 0 with 6 labels, and X from 0 to 100 with 10 labels.
	 */
	public static void applyChartStyleRange120(ChartConfig style) {

		style.setWindowStart(0.0);
		style.setWindowEnd(100.0);
		style.setXLabels(10);
		style.setYAxisMin(-120.0);
		style.setYAxisMax(0.0);
		style.setYLabels(6);

		style.setMargins(new int[] { 0, 18, 0, 0 });

	}

	public static ChartData createValueDataWithDefault200(List<Map<String, Object>> listCpuUsedPercent) {
		final ChartData data = new ChartData();

		final int count = listCpuUsedPercent.size();

		final double[] values = new double[count - 1];
		{
			for (int i = 1; i < count; ++i) {
				String StrPercentValue = (String) listCpuUsedPercent.get(i).get("Value");
				try {
					values[i - 1] = Double.valueOf(StrPercentValue).doubleValue();
				} catch (NumberFormatException e) {
					String errorPrompt = "数据转换出错，数据为：" + StrPercentValue;
				}
			}
		}
		;

		ChartDataPoint series1 = new ChartDataPoint("values");
		// As in the 120 variant, two entries or fewer yield a single point at -200, the Y floor of
		// applyChartStyleRange200.
		if (count <= 2) {
			series1.add(-200.0);
		} else {
			for (int i = 0; i < count - 1; ++i) {
				series1.add(values[i]);
			}
		}

		data.addSeries(series1);

		return data;
	}

	public static void applyChartStyleRange200(ChartConfig style) {

		style.setWindowStart(0.0);
		style.setWindowEnd(100.0);
		style.setXLabels(10);
		style.setYAxisMin(-200.0);
		style.setYAxisMax(0.0);
		style.setYLabels(5);

		style.setMargins(new int[] { 0, 18, 0, 0 });

	}

	/**
	 * Same conversion as createValueData: entry 0 is skipped and unparseable strings become 0.0.
	 */
	public static ChartData createRawValueData(List<Map<String, Object>> listCpuUsedPercent) {
		final ChartData data = new ChartData();

		final int count = listCpuUsedPercent.size();

		final double[] values = new double[count - 1];
		{
			for (int i = 1; i < count; ++i) {
				String StrPercentValue = (String) listCpuUsedPercent.get(i).get("Value");
				try {
					values[i - 1] = Double.valueOf(StrPercentValue).doubleValue();
				} catch (NumberFormatException e) {
					String errorPrompt = "数据转换出错，数据为：" + StrPercentValue;
				}
			}
		}
		;

		ChartDataPoint series1 = new ChartDataPoint("values");
		for (int i = 0; i < count - 1; ++i) {
			series1.add(values[i]);
		}

		data.addSeries(series1);

		return data;
	}

	/**
	 * Like applyDefaultChartStyle, but with a Y ceiling of 64 instead of 16.
	 */
	public static void applyLargeChartStyle(ChartConfig style) {

		style.setWindowStart(0.0);
		style.setWindowEnd(100.0);
		style.setYAxisMin(0.0);
		style.setYAxisMax(64.0);
		style.setXLabels(8);
		style.setYLabels(8);
		style.setMargins(new int[] { 0, 18, 0, 0 });
	}

}
