/*
 * Uses the inherited 5-second refresh timer unchanged; the timer runs until release is called.
 */
package com.ralvivan.function.onu.simulation;

import android.app.Activity;
import android.os.Handler;

import com.ralvivan.function.onu.status.StatusTabController;

/** Keeps the simulation screen's ONU pages current while the initialised ONU runs. */
class SimulationController extends StatusTabController {
	SimulationController(Activity activity, Handler handler) {
		super(activity, handler);
	}
}
