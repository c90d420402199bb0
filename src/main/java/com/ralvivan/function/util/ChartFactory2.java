package com.ralvivan.function.util;

import android.graphics.Color;

import j.f.f.a_2;
import j.f.f.b_2;
import j.f.g.c_2;

import java.util.List;
import java.util.Map;

public class ChartFactory2 {

	/**
	 * Entry 0 is skipped, and each later entry's "Value" string becomes one point, so n entries
	 * give n-1 points. An empty list makes the array size negative and throws.
	 */
	public static b_2 createValueData(List<Map<String, Object>> listCpuUsedPercent) {
		final b_2 data = new b_2();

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

		a_2 series1 = new a_2("values");
		for (int i = 0; i < count - 1; ++i) {
			series1.a(values[i]);
		}

		data.a(series1.c());

		return data;
	}

	public static c_2 createDefaultStyle() {
		final c_2 style = new c_2();
		style.d(16.0F);
		style.e(20.0F);
		style.a(15.0F);
		style.b(15.0F);
		style.a(true);

		final j.f.g.b_2 line = new j.f.g.b_2();
		line.a(Color.BLUE);
		style.a(line);

		return style;
	}

	public static void applyDefaultChartStyle(c_2 style) {

		style.c(0.0);
		style.b(100.0);
		style.e(0.0);
		style.d(16.0);
		style.u(8);
		style.v(8);
		style.a(new int[] { 0, 18, 0, 0 });
	}

	public static b_2 createValueDataWithDefault120(List<Map<String, Object>> listCpuUsedPercent) {
		final b_2 data = new b_2();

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

		a_2 series1 = new a_2("values");
		// With at most one point (count of 2 or less), a single -120 placeholder is plotted
		// instead.
		if (count <= 2) {
			series1.a(-120.0);
		} else {
			for (int i = 0; i < count - 1; ++i) {
				series1.a(values[i]);
			}
		}

		data.a(series1.c());

		return data;
	}

	public static c_2 createBaseStyle() {
		final c_2 style = new c_2();
		style.d(16.0F);
		style.e(20.0F);
		style.a(15.0F);
		style.b(15.0F);
		style.a(true);

		final j.f.g.b_2 line = new j.f.g.b_2();
		line.a(Color.BLUE);
		style.a(line);

		return style;
	}

	public static void applyChartStyleRange120(c_2 style) {

		style.c(0.0);
		style.b(100.0);
		style.u(10);
		// The same -120.0 as the placeholder in createValueDataWithDefault120.
		style.e(-120.0);
		style.d(0.0);
		style.v(6);

		style.a(new int[] { 0, 18, 0, 0 });

	}

	public static b_2 createValueDataWithDefault200(List<Map<String, Object>> listCpuUsedPercent) {
		final b_2 data = new b_2();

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

		a_2 series1 = new a_2("values");
		// With at most one point, a single -200 placeholder is plotted instead.
		if (count <= 2) {
			series1.a(-200.0);
		} else {
			for (int i = 0; i < count - 1; ++i) {
				series1.a(values[i]);
			}
		}

		data.a(series1.c());

		return data;
	}

	public static void applyChartStyleRange200(c_2 style) {

		style.c(0.0);
		style.b(100.0);
		style.u(10);
		// The same -200.0 as the placeholder in createValueDataWithDefault200.
		style.e(-200.0);
		style.d(0.0);
		style.v(5);

		style.a(new int[] { 0, 18, 0, 0 });

	}

	/**
	 * Same parsing as createValueData, with no placeholder.
	 */
	public static b_2 createRawValueData(List<Map<String, Object>> listCpuUsedPercent) {
		final b_2 data = new b_2();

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

		a_2 series1 = new a_2("values");
		for (int i = 0; i < count - 1; ++i) {
			series1.a(values[i]);
		}

		data.a(series1.c());

		return data;
	}

	public static void applyLargeChartStyle(c_2 style) {

		style.c(0.0);
		style.b(100.0);
		style.e(0.0);
		style.d(64.0);
		style.u(8);
		style.v(8);
		style.a(new int[] { 0, 18, 0, 0 });
	}

}
