/*
 * Opens PinpuAnalyseActivity with three readings from FsmModule and checks the peak label and the
 * span sent to the module. The sweep frame is found among the frames the module received, and its
 * start and end are read as big-endian ints at bytes 7 and 11, in kHz. The set button is then
 * checked to open PipuCoordSet.
 */
package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.PinpuAnalyseActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.PipuCoordSet;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class PinpuAnalyseActivityTest {

	@Test
	public void sweepsTheSetSpanAndShowsThePeak() throws Exception {
		FsmTestSupport.openMenu();
		FsmModule.answer("0500", "61.5;72.25;65"); // dBuV of the points in turn
		final PinpuAnalyseActivity activity = Robolectric.buildActivity(PinpuAnalyseActivity.class).setup().get();
		final TextView peak = (TextView) activity.findViewById(R.id.pinpu_peak);
		FsmTestSupport.waitFor(() -> peak.getText().toString().contains("72.25"));
		// 72.25, the middle of the three readings, is the highest, so it is reported as the peak.
		assertEquals("Peak 234.01 MHz, 72.25 dBuV", peak.getText().toString());

		byte[] sweep = null;
		// The loop keeps the last frame with byte 4 equal to 5; if no such frame arrived, sweep
		// stays null.
		for (byte[] frame : FsmModule.received) {
			if (frame[4] == 5) {
				sweep = frame;
			}
		}
		// defaults: centre 235 MHz, span 2 MHz
		assertEquals(234000, ByteBuffer.wrap(sweep, 7, 4).getInt());
		// 235 + 1 MHz gives an end of 236000.
		assertEquals(236000, ByteBuffer.wrap(sweep, 11, 4).getInt());

		activity.findViewById(R.id.button_set).performClick();
		assertEquals(PipuCoordSet.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
