/*
 * Reads switches from the logger's debug flag and from a JVM system property.
 */
package com.ralvivan.support.util;

/**
 * Build and platform switches of the support library.
 */
public final class Utils {

	private Utils() {
	}

	/** Test builds map the LAN port to the PON port when an account is configured. */
	public static boolean isTestMode() {
		return Logger.isDebug();
	}

	/** Whether the ONU module wants its post-init step: setting {@code watermelon.onu.postInit}, default false. */
	public static boolean needsPostInit() {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		return Boolean.getBoolean("watermelon.onu.postInit");
	}
}
