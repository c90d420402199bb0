/*
 * Static holder for the application context, set by init once the Application exists; getContext
 * returns null before that.
 */
package com.ralvivan.support.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for support helpers that are called without one.
 */
public final class SupportUtil {

	private static Context context;

	private SupportUtil() {
	}

	public static void init(Application application) {
		context = application.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
