/*
 * Reads hardware identifiers: the build serial and the Wi-Fi MAC address.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public final class DeviceUtils {

	private DeviceUtils() {
	}

	@SuppressWarnings("deprecation")
	public static String getDeviceSerial(Context context) {
		// The context is not used; the value comes from Build.SERIAL alone.
		return Build.SERIAL;
	}

	/** The Wi-Fi MAC address, "aa:bb:cc:dd:ee:ff". */
	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		// The service is taken from the application context, so the WifiManager is not tied to a
		// shorter-lived context.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}
