/*
 * Runs on the main looper. Any message first dismisses and clears the progress dialog, even codes
 * other than 2 and 3. On failure the error dialog opens with finish false, so the form stays open
 * for a retry.
 */
package com.ralvivan.function.onu.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.watermelon.R;

/** The WAN form's side of the create outcome: 2 created (the form returns), 3 failed. */
class WanHandler extends Handler {
	private final ActOnuWanDetail activity;

	WanHandler(ActOnuWanDetail activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
		if (msg.what == 2) {
			activity.finishWithResult();
		} else if (msg.what == 3) {
			activity.showErrorDialog(activity.getString(R.string.id_WanConn_ConnCreateFailed_Retry), false);
		}
	}
}
