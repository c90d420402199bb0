// Stand-in for AChartEngine (not served by any registry): how one series is drawn.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color = 0xff0000ff;
	/**
	 * This flag is only stored here, while AChartEngine draws each point's value when it is set.
	 */
	private boolean displayChartValues;
	private float chartValuesTextSize = 10;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

}
