/*
 * Runs on the main thread; a null obj from SettingThread means everything was written, and a fixed
 * success text is shown instead.
 */
package com.ralvivan.function.onu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Ends the manufacture screen's progress dialog and shows how the writing went. */
class SettingHandler extends Handler {
	private final ActOnuManufactureSetting activity;

	SettingHandler(ActOnuManufactureSetting activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ActOnuManufactureSetting.CODE_1) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				// Cleared so that a later message does not dismiss the same dialog twice.
				activity.progressDialog = null;
			}
			activity.showMessage(msg.obj == null ? "设置成功" : (String) msg.obj);
		}
	}
}
