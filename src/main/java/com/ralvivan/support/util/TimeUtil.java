/*
 * Formats the current time for display.
 */
package com.ralvivan.support.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

	private TimeUtil() {
	}

	/** The local time as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		// A new SimpleDateFormat is made per call because that class is not thread-safe; Locale.US
		// keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
