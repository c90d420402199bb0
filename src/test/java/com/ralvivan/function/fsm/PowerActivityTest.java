/*
 * Reaches PowerActivity through the main menu's tile 4 and checks the averaged voltage and its
 * unit. FsmModule first answers with two plain readings, which give a DC average. The answers are
 * then switched to "ac:" readings, and a pause and resume makes the screen measure again.
 */
package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.FsmMainActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.PowerActivity;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PowerActivityTest {

	@Test
	public void showsTheAverageOfTheReadingsWithTheUnitTheModuleNames() throws Exception {
		FsmMainActivity menu = FsmTestSupport.openMenu();
		FsmModule.answer("0200", "12;13");
		GridView grid = (GridView) menu.findViewById(R.id.MainActivityGrid);
		// The click goes to the grid itself, so the menu's listener starts PowerActivity for a
		// result; that intent is passed to the new screen.
		grid.performItemClick(null, 4, 4);
		ActivityController<PowerActivity> screen = Robolectric.buildActivity(PowerActivity.class,
				shadowOf(menu).getNextStartedActivityForResult().intent).setup();
		final TextView value = (TextView) screen.get().findViewById(R.id.textView_powerValue);
		final TextView unit = (TextView) screen.get().findViewById(R.id.textView_powerUnit);
		// (12 + 13) / 2 = 12.5, shown as "12.50 V" with DC because neither reading has the "ac:"
		// prefix.
		FsmTestSupport.waitFor(() -> value.getText().toString().equals("12.50 V"));
		assertEquals("DC", unit.getText().toString());

		// the line now carries AC: leaving and coming back measures again; the average is of the last ten readings
		FsmModule.answer("0200", "ac:221.5;ac:218.5");
		screen.pause().resume();
		// Waiting on the exact value lets the window of ten fill with AC readings only: five of
		// 221.5 and five of 218.5 average 220.00.
		FsmTestSupport.waitFor(() -> value.getText().toString().equals("220.00 V"));
		assertEquals("AC", unit.getText().toString());
	}
}
