package io.text.core.service.control;

import android.content.Context;

import app.device.DeviceInfo;

/**
 * Stand-in for the platform SDK's service control: it starts and stops the platform service
 * recorded by DeviceInfo (the same one ServiceControl drives).
 */
public final class Globals {

	private static final Globals instance = new Globals();

	private Globals() {
	}

	public static Globals getInstance(Context context) {
		return instance;
	}

	public void start() {
		DeviceInfo.getInstance().startService();
	}

	public void stop() {
		DeviceInfo.getInstance().stopService();
	}
}
