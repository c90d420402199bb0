// Stand-in for AChartEngine (not served by any registry): builds the chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		// No arguments are checked here, while AChartEngine throws IllegalArgumentException on
		// null arguments or when the series, renderer and type counts differ.
		return new GraphicalView(context, dataset, renderer, types);
	}
}
