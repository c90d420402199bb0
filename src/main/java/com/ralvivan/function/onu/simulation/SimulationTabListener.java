/*
 * Adds nothing to StatusTabListener: it swaps the given page into the tab container when its tab
 * is selected.
 */
package com.ralvivan.function.onu.simulation;

import android.app.Activity;
import android.app.Fragment;

import com.ralvivan.function.onu.status.StatusTabListener;

/** A simulation screen tab: shows its ONU page. */
class SimulationTabListener extends StatusTabListener {
	SimulationTabListener(Activity activity, Fragment fragment) {
		super(activity, fragment);
	}
}
