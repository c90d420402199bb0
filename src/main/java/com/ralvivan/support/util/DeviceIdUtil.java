/*
 * Reads the phone's telephony device id using the context stored by SupportUtil.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceIdUtil {

	private DeviceIdUtil() {
	}

	/** The device's MEID (telephony device id) through the context given to SupportUtil.init. */
	@SuppressWarnings("deprecation")
	public static String getMeid() {
		// SupportUtil.init must have run first, or getContext returns null and this line throws
		// NullPointerException.
		TelephonyManager tm = (TelephonyManager) SupportUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
