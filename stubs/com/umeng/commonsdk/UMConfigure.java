package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which no registry serves: it accepts the calls and sends nothing.
 */
public class UMConfigure {
	public static final int DEVICE_TYPE_PHONE = 1;

	/**
	 * Reads no argument, unlike Umeng's init, which starts the SDK.
	 */
	public static void init(Context context, int deviceType, String pushSecret) {
	}
}
