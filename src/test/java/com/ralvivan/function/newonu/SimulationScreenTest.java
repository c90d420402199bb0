/*
 * Relies on OnuScreenTestBase for the onu fixture and await, and calls no initOnu first, so the
 * activity has to bring the ONU up itself before its tabs appear and the LOID is read.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;
import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.function.newonu.simulation.SimulationActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ONU simulation: powers the ONU up in test mode, writes the default LOID, starts the service and shows the auth and WAN tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulationScreenTest extends OnuScreenTestBase {
	@Test
	public void bringsUpTheOnuThenShowsItsTabs() throws Exception {
		SimulationActivity a = Robolectric.buildActivity(SimulationActivity.class).setup().get();
		TabLayout tabs = a.findViewById(R.id.tab_page_indicator);
		// The tab count is not yet two right after setup, so await polls for it, and only then is
		// the fixture's LOID read.
		await(() -> tabs.getTabCount() == 2);
		assertEquals("10000100", onu.get("GPON_LOIDAuth", "LOID"));
		// getNextStartedService takes the first startService intent recorded on the shadow
		// application, so OnuService has to be the first service started.
		assertEquals(OnuService.class.getName(),
				shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
