/*
 * Thin wrapper over the hidden android.os.SystemProperties.get for one key.
 */
package com.ralvivan.support.util;

import android.os.SystemProperties;

/**
 * Reads an Android system property ("" when it is not set).
 */
public final class SystemProperties2 {

	private SystemProperties2() {
	}

	public static String get(String key) {
		return SystemProperties.get(key);
	}
}
