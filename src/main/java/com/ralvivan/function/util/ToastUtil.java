/*
 * Shows short toasts from a resource id or text; showToast and showText are aliases of show, and
 * only showLong uses the long duration. Each call builds and shows a new Toast.
 */
package com.ralvivan.function.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

	private ToastUtil() {
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showToast(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showText(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showLong(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
