package io.text.device.optical;

/**
 * Stand-in for the platform optical power meter's wavelengths; type is the code a .pon record
 * keeps (0 = 850 ... 5 = 1625, 6 = 1577).
 */
public enum Globals {
	WL850nm(850, 0), WL1300nm(1300, 1), WL1310nm(1310, 2), WL1490nm(1490, 3), WL1550nm(1550, 4), WL1625nm(1625, 5), WL1577nm(1577, 6);

	private final int nanometer;
	private final int type;

	Globals(int nanometer, int type) {
		this.nanometer = nanometer;
		this.type = type;
	}

	public int getNanometer() {
		return nanometer;
	}

	public int getType() {
		return type;
	}

	/** Unknown lengths give 1310 nm. */
	public static Globals fromNanometer(int nanometer) {
		for (Globals g : values())
			if (g.nanometer == nanometer)
				return g;
		return WL1310nm;
	}
}
