package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.PowerActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerActivityTest {

	@Test
	public void showsTheAverageOfTheReadings() throws Exception {
		FsmModule.start();
		FsmModule.answer("0200", "12;13");
		final PowerActivity activity = Robolectric.buildActivity(PowerActivity.class).setup().get();
		final TextView value = (TextView) activity.findViewById(R.id.textView_powerValue);
		FsmTestSupport.waitFor(() -> value.getText().toString().equals("12.50 V"));
		assertEquals("DC", ((TextView) activity.findViewById(R.id.textView_powerUnit)).getText().toString());
	}
}
