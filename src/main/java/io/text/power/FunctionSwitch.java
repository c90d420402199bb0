/*
 * Singleton that maps each Function to calls on DeviceInfo.
 */
package io.text.power;

import app.device.DeviceInfo;

/**
 * Platform power switches of the test functions.
 */
public final class FunctionSwitch {

	public enum Function {
		ALL, RED_LIGHT
	}

	private static final FunctionSwitch instance = new FunctionSwitch();

	private FunctionSwitch() {
	}

	public static FunctionSwitch get() {
		return instance;
	}

	/** ALL off stops every function; RED_LIGHT switches the red light. */
	public void setEnabled(Function function, boolean enabled) {
		switch (function) {
			case ALL:
				// Only turning ALL off acts; setEnabled(ALL, true) changes nothing.
				if (!enabled) {
					DeviceInfo.getInstance().stopAll();
				}
				break;
			case RED_LIGHT:
				if (enabled) {
					DeviceInfo.getInstance().lightOn();
				} else {
					DeviceInfo.getInstance().lightOff();
				}
				break;
		}
	}
}
