/*
 * Ordered list of data series; a series' position is also the index of its style in ChartSeries.
 */
package app.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The series a chart draws.
 */
public class ChartData {
    private final List<ChartDataPoint> series = new ArrayList<ChartDataPoint>();

    public void addSeries(ChartDataPoint points) {
        series.add(points);
    }

    public int getSeriesCount() {
        return series.size();
    }

    /**
     * Builds a new array on each call.
     */
    public ChartDataPoint[] getSeries() {
        return series.toArray(new ChartDataPoint[series.size()]);
    }
}
