package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.QamLevelTestActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QamLevelTestActivityTest {

	@Test
	public void channelLevelTabShowsTheAnalogReadings() throws Exception {
		FsmTestSupport.openMenu();
		// DS-2: TV 57.75 MHz at 75 dBuV, sound 65 dBuV, ratio 10 dB, C/N 45 dB, carrier 70 dBuV
		FsmModule.answer("0321", "0321:57.75,75,65,10,45,70");
		QamLevelTestActivity activity = Robolectric.buildActivity(QamLevelTestActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Robolectric's TabHost shows every tab, so the hidden tabs' spinners start too; the next
		// channel on the level tab asks for that channel again.
		activity.findViewById(R.id.button_next).performClick();
		final TextView tvLevel = (TextView) activity.findViewById(R.id.text_value_TVlevel);
		FsmTestSupport.waitFor(() -> tvLevel.getText().toString().equals("75.00 dBuV"));
		assertEquals("57.75 MHz", ((TextView) activity.findViewById(R.id.text_value_freqency)).getText().toString());
		assertEquals("\u221a", ((TextView) activity.findViewById(R.id.text_value_ChannelQue)).getText().toString());
	}
}
