/*
 * Immutable holder of one launcher activity's package, activity name, label and icon, which
 * ShortcutItemHolder shows and passes to installShortcut when its button is pressed.
 */
package com.ralvivan.function.testFrame;

import android.graphics.drawable.Drawable;

/**
 * A launcher activity that ShortcutIconPreference can put on the home screen.
 */
class ShortcutInfo {
	final String packageName;
	final String activityName;
	final String label;
	final Drawable icon;

	ShortcutInfo(String packageName, String activityName, String label, Drawable icon) {
		this.packageName = packageName;
		this.activityName = activityName;
		this.label = label;
		this.icon = icon;
	}
}
