/*
 * Enables feature O as soon as the class is instantiated; run() is empty, so constructing the
 * class is its whole effect.
 */
package com.ralvivan.function.newonu.home;

import com.ralvivan.function.testFrame.Features;

/**
 * For runs of the ONU screens (-Dwith=app.onu.standin.StandInOnu,com.ralvivan.function.newonu.home.OnuHomeRun):
 * a configuration with the ONU feature saved as a test saves it, and the launcher entries built again, before
 * the screen opens.
 */
public class OnuHomeRun implements Runnable {
	public OnuHomeRun() {
		Features.enable("O");
	}

	@Override
	public void run() {
	}
}
