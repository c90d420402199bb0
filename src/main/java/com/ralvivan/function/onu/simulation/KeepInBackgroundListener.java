/*
 * Only finishes the activity and makes no ONU call, so the ONU's state stays as it was.
 */
package com.ralvivan.function.onu.simulation;

import android.content.DialogInterface;

/** Leaves the simulation screen with the ONU still running (the ONU service keeps it). */
class KeepInBackgroundListener implements DialogInterface.OnClickListener {
	private final ActOnuSimulation activity;

	KeepInBackgroundListener(ActOnuSimulation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
