/*
 * Only dismisses the dialog, leaving the activity and the ONU as they are.
 */
package com.ralvivan.function.onu.simulation;

import android.content.DialogInterface;

/** Cancel on the exit dialog: the test goes on. */
class CancelListener implements DialogInterface.OnClickListener {
	CancelListener(ActOnuSimulation activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
