/*
 * Each run sends exactly one CODE_1 message, whether saveSettings returns or throws.
 */
package com.ralvivan.function.onu;

import android.os.Message;

/**
 * Checks and writes the manufacture form off the main thread; CODE_1 tells the handler the
 * outcome (obj null when all was written, else the message).
 */
class SettingThread extends Thread {
	private final ActOnuManufactureSetting activity;

	SettingThread(ActOnuManufactureSetting activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String error = null;
		try {
			activity.saveSettings();
		} catch (Exception e) {
			// An exception without a message falls back to its toString, so a failure is never
			// reported as a null obj, which would read as success.
			error = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		Message.obtain(activity.handler, ActOnuManufactureSetting.CODE_1, error).sendToTarget();
	}
}
