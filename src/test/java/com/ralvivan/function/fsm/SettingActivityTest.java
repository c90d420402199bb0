/*
 * Drives the field strength meter's settings and calibrator screens under Robolectric, and checks
 * the calibration table that a save writes and CalibratorLogic.findByFrequency reads. Every test
 * calls FsmTestSupport.openMenu first and builds its screen through the full lifecycle with
 * setup(). The key test sends presses straight to onKeyDown and reads the intents the screen
 * starts. The calibrator tests edit a row, save it, and read offsets back through the lookup, so a
 * save and a later lookup must see the same stored values.
 */
package com.ralvivan.function.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.function.fsm.calibrator.CalibratorLogic;
import com.ralvivan.function.fsm.calibrator.NewCalibratorActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.SettingActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.ThresholdSetActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Sends each code to onKeyDown as an ACTION_DOWN event, in the order given, without going
	 * through view focus, so the screen's key handling sees exactly this sequence.
	 */
	private static void keys(SettingActivity activity, int... codes) {
		for (int code : codes) {
			activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
	}

	@Test
	public void hiddenKeysOpenTheCalibratorOnlyAfterExactlyThreeFives() {
		FsmTestSupport.openMenu();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(settings);
		// Four fives before pound must start nothing; getNextStartedActivity also removes the
		// intent it returns, so each later check only sees activities started after it.
		keys(settings, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_POUND);
		assertNull(shadow.getNextStartedActivity());
		keys(settings, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_PERIOD);
		assertNull(shadow.getNextStartedActivity());
		// Only after this batch, ending in pound, must the calibrator be started; the check
		// compares class names taken from the intent's component.
		keys(settings, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_POUND);
		assertEquals(NewCalibratorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// The threshold button is checked on the same screen, and its intent is the next one
		// queued after the calibrator's.
		settings.findViewById(R.id.button_thresholdset).performClick();
		assertEquals(ThresholdSetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void calibratorSavesTheOffsetsTheLookupApplies() {
		FsmTestSupport.openMenu();
		NewCalibratorActivity calibrator = Robolectric.buildActivity(NewCalibratorActivity.class).setup().get();
		ListView list = (ListView) calibrator.findViewById(R.id.listView_Calibrator);
		// Clicking row 0 loads that row into the edit fields, and the test expects its centre
		// frequency to show as 52.5.
		shadowOf(list).performItemClick(0);
		assertEquals("52.5", ((TextView) calibrator.findViewById(R.id.item_centerfre)).getText().toString());
		((EditText) calibrator.findViewById(R.id.item_comp_power)).setText("1.5");
		calibrator.findViewById(R.id.button_save).performClick();
		// A 1.5 offset saved on the 52.5 row must come back from findByFrequency(50.0), so the
		// lookup maps 50.0 to that row; 1e-9 absorbs rounding in the stored double.
		assertEquals(1.5, CalibratorLogic.findByFrequency(50.0).getCaliPower(), 1e-9);
	}

	@Test
	public void lookupBelowTheBandLeavesTheStoredOffsetsAlone() {
		FsmTestSupport.openMenu();
		// The 50.0 offset is recorded before the 40.0 lookup, and must be read back unchanged
		// afterwards, so a lookup that finds no row must not overwrite stored offsets.
		double stored = CalibratorLogic.findByFrequency(50.0).getCaliPower();
		CalibratorLogic.findByFrequency(40.0);
		assertEquals(stored, CalibratorLogic.findByFrequency(50.0).getCaliPower(), 1e-9);
	}
}
