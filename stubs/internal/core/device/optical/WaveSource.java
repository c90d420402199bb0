package internal.core.device.optical;

import com.ralvivan.support.openapi.WaveLengthMonitor.WaveLength;

/** Stand-in for the platform SDK's optical wavelengths (the optical power meter's, under their SDK names). */
public enum WaveSource {
	WL850nm, WL1300nm, WL1310nm, WL1490nm, WL1550nm, WL1577nm, WL1625nm;

	/** null for a length the meter has not. */
	public static WaveSource fromNm(int nm) {
		for (WaveSource source : values())
			if (source.getWaveLength().getWavelengthNm() == nm)
				return source;
		return null;
	}

	public WaveLength getWaveLength() {
		return WaveLength.valueOf(name());
	}
}
