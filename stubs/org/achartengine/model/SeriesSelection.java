// Stand-in for AChartEngine (not served by any registry): the point nearest a touch.
package org.achartengine.model;

public class SeriesSelection {
	/**
	 * There are no index getters here, while AChartEngine's SeriesSelection also has
	 * getSeriesIndex and getPointIndex.
	 */
	private final int seriesIndex;
	private final int pointIndex;
	private final double xValue;
	private final double value;

	public SeriesSelection(int seriesIndex, int pointIndex, double xValue, double value) {
		this.seriesIndex = seriesIndex;
		this.pointIndex = pointIndex;
		this.xValue = xValue;
		this.value = value;
	}

	public double getXValue() {
		return xValue;
	}

	public double getValue() {
		return value;
	}
}
