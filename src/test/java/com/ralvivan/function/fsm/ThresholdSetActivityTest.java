/*
 * Checks that the threshold screen writes its limits to the preferences the QAM level test loads,
 * and that it refuses the whole save when any limit is blank or unreadable. Each test opens the
 * menu, builds the screen with setup(), types into fields by id, clicks the set button and reads
 * the latest toast. The failure tests then read minMerKey back through AppConfig.loadPreference to
 * show that the stored 20.0 survived even though 30 was typed.
 */
package com.ralvivan.function.fsm;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralvivan.function.fsm.fieldstrengthmeter.QamLevelTestActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.ThresholdSetActivity;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThresholdSetActivityTest {

	/**
	 * Replaces the field's whole text; the id must name an EditText in the screen's layout, or the
	 * cast fails.
	 */
	private static void type(ThresholdSetActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void savedLimitsAreTheOnesTheSignalTestChecksAgainst() {
		FsmTestSupport.openMenu();
		ThresholdSetActivity activity = Robolectric.buildActivity(ThresholdSetActivity.class).setup().get();
		// A fresh screen shows the stored minimum MER of 20.0 before anything is typed.
		assertEquals("20.0", ((EditText) activity.findViewById(R.id.editText_MinMER)).getText().toString());
		type(activity, R.id.editText_MinMER, "25");
		type(activity, R.id.editText_MaxPingTandu, "2.5");
		type(activity, R.id.editText_MaxSlope, "12");
		activity.findViewById(R.id.button_set).performClick();
		assertEquals(activity.getString(R.string.setSuccess), ShadowToast.getTextOfLatestToast());

		// Only create() runs, and loadThresholds is then called directly, so the saved preferences
		// reach the static AppConfig fields without the rest of the signal screen's lifecycle.
		QamLevelTestActivity signal = Robolectric.buildActivity(QamLevelTestActivity.class).create().get();
		signal.loadThresholds();
		assertEquals(25.0, AppConfig.minMer, 0);
		assertEquals(2.5, AppConfig.maxFlt, 0);
	}

	@Test
	public void anEmptyLimitSavesNothing() {
		FsmTestSupport.openMenu();
		ThresholdSetActivity activity = Robolectric.buildActivity(ThresholdSetActivity.class).setup().get();
		type(activity, R.id.editText_MinMER, "30");
		// A lone space must count as empty, so the screen refuses the save and does not store the
		// MER typed alongside it.
		type(activity, R.id.editText_MaxBER, " ");
		activity.findViewById(R.id.button_set).performClick();
		assertEquals(activity.getString(R.string.thresholdCanntEmptySetFail), ShadowToast.getTextOfLatestToast());
		assertEquals("20.0", AppConfig.loadPreference(activity, AppConfig.minMerKey));
	}

	@Test
	public void anUnreadableBerSavesNothing() {
		FsmTestSupport.openMenu();
		ThresholdSetActivity activity = Robolectric.buildActivity(ThresholdSetActivity.class).setup().get();
		type(activity, R.id.editText_MinMER, "30");
		// The trailing x makes the BER unreadable as a number, which must give the set error
		// rather than the empty-field message.
		type(activity, R.id.editText_MaxBER, "1.0E-5x");
		activity.findViewById(R.id.button_set).performClick();
		assertEquals(activity.getString(R.string.seterror), ShadowToast.getTextOfLatestToast());
		assertEquals("20.0", AppConfig.loadPreference(activity, AppConfig.minMerKey));
	}
}
