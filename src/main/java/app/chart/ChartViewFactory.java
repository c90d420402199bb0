/*
 * Builds a GraphicalView2 that draws its chart with a new BarRenderer made from the given data,
 * config and bar style, passing the Handler and flag through.
 */
package app.chart;

import android.content.Context;
import android.os.Handler;

import app.chart.data.ChartData;
import app.chart.config.ChartConfig;
import app.chart.renderer.BarRenderer;

public class ChartViewFactory {
    public final static GraphicalView2 create(Context context, ChartData dataset, ChartConfig config, BarRenderer.BarStyle barStyle, Handler handle, String flag)
    {
        BarRenderer barRenderer = new BarRenderer(dataset, config, barStyle);
        GraphicalView2 view = new GraphicalView2(context, barRenderer, handle, flag);
        return view;
    }
}
