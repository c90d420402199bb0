/*
 * Process-wide mutable flags and screen size, read and written directly as static fields with no
 * synchronization.
 */
package com.ralvivan.function.util;

import com.ralvivan.support.util.Logger;

/**
 * Shared state of the built-in browser screens.
 */
public final class Globals {

	/**
	 * Both debug flags start from Logger.isDebug when the class loads and may differ afterwards.
	 */
	public static boolean debugEnabled = Logger.isDebug();
	public static boolean debugMode = Logger.isDebug();
	/** Suppresses the browser's toasts. */
	public static boolean silent = false;
	public static boolean quitDialog = false;
	public static boolean loadHomeOnError = false;
	public static boolean isEnabled = true;
	public static int screenWidth;
	public static int screenHeight;

	private Globals() {
	}
}
