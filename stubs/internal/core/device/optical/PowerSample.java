package internal.core.device.optical;

/** Stand-in for one sample of the platform SDK's optical power meter: wavelength and dBm. */
public final class PowerSample {
	private final WaveSource source;
	private final double power;

	PowerSample(WaveSource source, double power) {
		this.source = source;
		this.power = power;
	}

	public WaveSource getSource() {
		return source;
	}

	public double getPower() {
		return power;
	}
}
