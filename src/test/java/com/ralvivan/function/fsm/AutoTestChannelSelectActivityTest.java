/*
 * Checks that a choice made in AutoTestChannelSelectActivity, opened from AutoTestActivity's
 * level-select button, is stored in the channel table that ContextSettings reads back. The intent
 * the auto-test screen started for a result is passed unchanged to the select screen, so the
 * select screen receives the same extras.
 */
package com.ralvivan.function.fsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.fieldstrengthmeter.AutoTestActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.AutoTestChannelSelectActivity;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoTestChannelSelectActivityTest {

	@Test
	public void levelGroupChoiceIsStoredForTheTable() throws Exception {
		FsmTestSupport.openMenu();
		AutoTestActivity autoTest = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
		autoTest.findViewById(R.id.button_levelselect).performClick();
		Intent request = shadowOf(autoTest).getNextStartedActivityForResult().intent;
		// getIntExtra falls back to 0, so the assertion also fails when the extra is missing.
		assertEquals(30466, request.getIntExtra("whichButtonKey", 0));

		final AutoTestChannelSelectActivity select = Robolectric.buildActivity(AutoTestChannelSelectActivity.class, request).setup().get();
		ListView list = (ListView) select.findViewById(R.id.listView_ChannelInfo);
		shadowOf(list).populateItems();
		// Row 1 is clicked before set; set finishes the screen, and the wait for isFinishing
		// ensures the choice has been written.
		shadowOf(list).performItemClick(1);
		select.findViewById(R.id.button_set).performClick();
		FsmTestSupport.waitFor(select::isFinishing);

		List<ReportRecord> channels = new ContextSettings(select).listUserChannels(10);
		// The choice is kept in the timeout field: the first stored channel reads 1 and the second
		// reads 0.
		assertEquals(1, channels.get(0).getTimeout());
		assertEquals(0, channels.get(1).getTimeout());
	}
}
