/*
 * Runs the slope screen against a queued level reply and a stored maximum slope, then checks the
 * slope text and the pass or fail mark. runSlope sets up both inputs before the screen starts and
 * waits on the main-thread text until the reading is finished.
 */
package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.XielvActivity;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XielvActivityTest {

	/**
	 * The reply for 0100 and the maxSlope preference are both put in place before setup(), and the
	 * loop polls until the value ends in " dB", which marks the reading as shown.
	 */
	private TextView[] runSlope(String maxSlope) throws Exception {
		FsmTestSupport.openMenu();
		FsmModule.answer("0100", "80;82;90;92"); // dBuV of the sample table's four slope channels
		AppConfig.savePreference(org.robolectric.RuntimeEnvironment.getApplication(), AppConfig.maxSlopeKey, maxSlope);
		XielvActivity activity = Robolectric.buildActivity(XielvActivity.class).setup().get();
		final TextView value = (TextView) activity.findViewById(R.id.text_slopevalue);
		FsmTestSupport.waitFor(() -> value.getText().toString().endsWith(" dB"));
		return new TextView[]{value, (TextView) activity.findViewById(R.id.text_slopeflag)};
	}

	@Test
	public void slopeWithinTheLimitPasses() throws Exception {
		TextView[] views = runSlope("15.0");
		// With the levels 80, 82, 90 and 92 the expected slope is 12.0 dB, which is below the 15.0
		// limit, so the flag is U+221A.
		assertEquals("12.0 dB", views[0].getText().toString());
		assertEquals("\u221a", views[1].getText().toString());
	}

	@Test
	public void slopeAboveTheLimitFails() throws Exception {
		// The same readings give 12.0 dB, above a 10.0 limit, so the flag is U+00D7.
		assertEquals("\u00d7", runSlope("10.0")[1].getText().toString());
	}
}
