/*
 * Static logging facade over android.util.Log with several names for each level: verbose; debug
 * and d; info, i and log; warn, w, warning and warnInvalid; error, e and logError. Every method
 * writes to Log whatever the debug flag is. The flag is only reported through isDebug and
 * isEnabled, and Utils.isTestMode reads it.
 */
package com.ralvivan.support.util;

import android.util.Log;

import app.baselib.common.AppConfig;

/**
 * Log output through android.util.Log. The debug flag is the support library's build flag
 * (AppConfig.DEBUG), overridable with the setting {@code watermelon.debug}.
 */
public final class Logger {

	/**
	 * Read once when the class loads, so a property set later has no effect until init() runs.
	 */
	private static boolean debug = readDebugSetting();

	private Logger() {
	}

	private static boolean readDebugSetting() {
		// With watermelon.debug unset, AppConfig.DEBUG decides. "TRUE" gives true, and any text
		// other than "true" in any case, such as "1", gives false.
		return Boolean.parseBoolean(System.getProperty("watermelon.debug", String.valueOf(AppConfig.DEBUG)));
	}

	/** Reads the debug setting again. */
	public static void init() {
		debug = readDebugSetting();
	}

	public static boolean isDebug() {
		return debug;
	}

	public static boolean isEnabled() {
		return debug;
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warning(String tag, String msg) {
		Log.w(tag, msg);
	}

	/** Warns about invalid data (a bad frame, a bad value). */
	public static void warnInvalid(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, Throwable tr) {
		// The throwable's toString, or "null", becomes the message, so the log line always has
		// text.
		Log.e(tag, String.valueOf(tr), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, String.valueOf(tr), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
