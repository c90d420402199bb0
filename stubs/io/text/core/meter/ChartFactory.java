package io.text.core.meter;

/**
 * Stand-in for the platform SDK's multimeter driver factory (named ChartFactory in the SDK).
 */
public final class ChartFactory {

	private ChartFactory() {
	}

	public static ChartView create() {
		return new ChartView();
	}
}
