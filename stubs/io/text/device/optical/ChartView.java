package io.text.device.optical;

/** Stand-in for one reading of the platform optical power meter: dBm and the power in its unit. */
public class ChartView {
	private final Globals waveLength;
	private final double dbm;
	private final double value;
	private final String unit;

	public ChartView(Globals waveLength, double dbm) {
		this.waveLength = waveLength;
		this.dbm = dbm;
		double nw = Math.pow(10, dbm / 10) * 1000000;
		unit = nw < 1000 ? "nW" : nw < 1000000 ? "uW" : "mW";
		value = nw < 1000 ? nw : nw < 1000000 ? nw / 1000 : nw / 1000000;
	}

	public Globals getWaveLength() {
		return waveLength;
	}

	public double getDbm() {
		return dbm;
	}

	public double getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}
}
