/*
 * Inherits the refresh handling unchanged, bound to the simulation activity.
 */
package com.ralvivan.function.onu.simulation;

import com.ralvivan.function.onu.status.StatusHandler;

/** Refreshes the simulation screen's shown ONU page. */
class SimulationHandler extends StatusHandler {
	SimulationHandler(ActOnuSimulation activity) {
		super(activity);
	}
}
