/*
 * The destroy runs on a new thread while the activity finishes at once, so the screen closes
 * without waiting for the ONU to power off.
 */
package com.ralvivan.function.onu.simulation;

import android.content.DialogInterface;

import com.ralvivan.support.onu.OnuManager;

/** Leaves the simulation screen and powers the ONU off (off the main thread). */
class PowerOffListener implements DialogInterface.OnClickListener {
	private final ActOnuSimulation activity;

	PowerOffListener(ActOnuSimulation activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new Thread() {
			@Override
			public void run() {
				OnuManager.getInstance().destroy();
			}
		}.start();
		activity.finish();
	}
}
