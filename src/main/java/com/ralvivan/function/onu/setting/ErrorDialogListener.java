/*
 * Attached to an error dialog's button. With finish true the click also closes the activity; with
 * false only the dialog goes and the screen stays open for a retry.
 */
package com.ralvivan.function.onu.setting;

import android.app.Activity;
import android.content.DialogInterface;

/** OK on an error prompt; closes the screen when the error ends it. */
class ErrorDialogListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final boolean finish;

	ErrorDialogListener(Activity activity, boolean finish) {
		this.activity = activity;
		this.finish = finish;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (finish) activity.finish();
	}
}
