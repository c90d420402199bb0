package io.text.core.meter;

import com.ralvivan.support.openapi.MultimeterManager.MeasureResult;
import com.ralvivan.support.openapi.MultimeterManager.MeasureState;
import com.ralvivan.support.openapi.MultimeterManager.MeasureType;

/**
 * Stand-in for the platform SDK's multimeter driver (named ChartView in the SDK): a meter with
 * open leads. It reads 0 in every range, in the range's unit; an unknown range reads abnormal.
 */
public final class ChartView {

	private boolean connected;

	ChartView() {
	}

	public boolean isLoaded() {
		return true;
	}

	public synchronized boolean connect() {
		connected = true;
		return true;
	}

	public synchronized boolean close() {
		connected = false;
		return true;
	}

	public boolean isIdle() {
		return true;
	}

	public synchronized boolean isOff() {
		return !connected;
	}

	public MeasureResult measure(int type) {
		MeasureType[] types = MeasureType.values();
		if (type < 0 || type >= types.length) {
			MeasureResult result = new MeasureResult();
			result.state = MeasureState.abnormal;
			result.abnormalInfo = "unknown range " + type;
			return result;
		}
		return read(types[type]);
	}

	public MeasureResult readDc() {
		return read(MeasureType.dc);
	}

	public MeasureResult readAc() {
		return read(MeasureType.ac);
	}

	public MeasureResult readLr() {
		return read(MeasureType.lr);
	}

	public MeasureResult readIs() {
		return read(MeasureType.is);
	}

	public MeasureResult readCp() {
		return read(MeasureType.cp);
	}

	private static MeasureResult read(MeasureType type) {
		MeasureResult result = new MeasureResult();
		result.type = type;
		result.state = MeasureState.normal;
		result.value = 0;
		switch (type) {
		case dc:
		case ac:
			result.unit = "V";
			break;
		case cp:
			result.unit = "nF";
			break;
		case is:
			result.unit = "MΩ";
			break;
		default:
			result.unit = "Ω";
			break;
		}
		return result;
	}
}
