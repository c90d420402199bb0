/*
 * Edits one channel in ChannelEditActivity and reads it back from user table 10 through
 * ContextSettings. The list holds the nine channels; clicking position 1 loads DS-2 into the
 * editor. After the name and frequency are changed, save shows the setOk toast, and the values
 * land in stored row 1 as its comment and mean.
 */
package com.ralvivan.function.fsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.fieldstrengthmeter.ChannelEditActivity;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelEditActivityTest {

	@Test
	public void editedChannelIsStoredInItsUserTable() {
		FsmTestSupport.openMenu();
		ChannelEditActivity activity = Robolectric.buildActivity(ChannelEditActivity.class).setup().get();
		// The main looper is idled so the list adapter is filled before it is counted.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.listView_channelInfo);
		assertEquals(9, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		EditText name = (EditText) activity.findViewById(R.id.editText_channelName);
		assertEquals("DS-2", name.getText().toString());
		name.setText("Local news");
		((EditText) activity.findViewById(R.id.editText_imageFre)).setText("57.5");
		activity.findViewById(R.id.button_save).performClick();
		// The toast already shows after the click returns, so the stored row is read back at once
		// without polling.
		assertEquals(activity.getString(R.string.setOk), ShadowToast.getTextOfLatestToast());

		ReportRecord stored = new ContextSettings(activity).listUserChannels(10).get(1);
		assertEquals("Local news", stored.getComment());
		// A delta of 0 works here because 57.5 is exact in binary floating point.
		assertEquals(57.5, stored.getMean(), 0);
	}
}
