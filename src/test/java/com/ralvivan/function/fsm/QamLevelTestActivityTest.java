package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.QamLevelTestActivity;
import com.ralvivan.watermelon.R;

import java.nio.ByteBuffer;
import java.util.Locale;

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
		// TV 75 dBuV, sound 65 dBuV, ratio 10 dB, C/N 45 dB, carrier 70 dBuV
		FsmModule.answer("0321", "75,65,10,45,70");
		QamLevelTestActivity activity = Robolectric.buildActivity(QamLevelTestActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// The next channel on the level tab asks the module for that channel's readings.
		activity.findViewById(R.id.button_next).performClick();
		final TextView tvLevel = (TextView) activity.findViewById(R.id.text_value_TVlevel);
		FsmTestSupport.waitFor(() -> tvLevel.getText().toString().equals("75.00 dBuV"));
		assertEquals("57.75 MHz", ((TextView) activity.findViewById(R.id.text_value_freqency)).getText().toString());
		assertEquals("\u221a", ((TextView) activity.findViewById(R.id.text_value_ChannelQue)).getText().toString());
	}

	@Test
	public void frequencyLevelButtonMeasuresTheTypedFrequencyAndStops() throws Exception {
		FsmTestSupport.openMenu();
		FsmModule.answer("0310", "62.5");
		QamLevelTestActivity activity = Robolectric.buildActivity(QamLevelTestActivity.class).setup().get();
		((TabHost) activity.findViewById(R.id.TabHost01)).setCurrentTab(QamLevelTestActivity.TAB_FREQ_LEVEL);
		Button button = (Button) activity.findViewById(R.id.btn_touch);
		button.performClick(); // stops the measurement the tab started
		((EditText) activity.findViewById(R.id.freqSet_tab2)).setText("303.25");
		button.performClick();
		FsmTestSupport.waitFor(() -> FsmModule.received.stream()
				.anyMatch(frame -> frame[5] == 0x10 && ByteBuffer.wrap(frame, 7, 4).getInt() == 303250));
		final TextView level = (TextView) activity.findViewById(R.id.text_value_level_tab2);
		FsmTestSupport.waitFor(() -> level.getText().toString().equals("62.50 dBuV"));
		button.performClick();
		assertEquals(activity.getString(R.string.fms_touch), button.getText().toString());
		FsmTestSupport.waitFor(() -> FsmModule.received.get(FsmModule.received.size() - 1)[4] == 8);
	}

	@Test
	public void frequencyStepsAgainUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			FsmTestSupport.openMenu();
			QamLevelTestActivity activity = Robolectric.buildActivity(QamLevelTestActivity.class).setup().get();
			((TabHost) activity.findViewById(R.id.TabHost01)).setCurrentTab(QamLevelTestActivity.TAB_FREQ_LEVEL);
			ShadowLooper.idleMainLooper(); // the step spinner sets its step
			EditText frequency = (EditText) activity.findViewById(R.id.freqSet_tab2);
			frequency.setText("303.25");
			activity.findViewById(R.id.button_next_tab2).performClick();
			activity.findViewById(R.id.button_next_tab2).performClick();
			assertEquals("303.27", frequency.getText().toString()); // two steps of 0.01 MHz
		} finally {
			Locale.setDefault(locale);
		}
	}
}
