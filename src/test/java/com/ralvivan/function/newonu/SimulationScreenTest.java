package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralvivan.function.newonu.simulation.SimulationActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SimulationScreenTest extends OnuScreenTestBase {
	@Test
	public void initShowsAuthTabWithDeviceLoid() throws Exception {
		ShadowLog.stream = System.out;
		SimulationActivity a = Robolectric.buildActivity(SimulationActivity.class).setup().get();
		await(() -> a.findViewById(R.id.et_frag_onusetting_loid) != null
				&& ((EditText) a.findViewById(R.id.et_frag_onusetting_loid)).length() > 0);
		assertEquals("loid01", ((EditText) a.findViewById(R.id.et_frag_onusetting_loid)).getText().toString());
	}
}
