/*
 * Rebuilds the first channel table in ChannelTableCreateActivity using only the moni box, with
 * FsmModule giving one level for each of the nine base channels, then reads user table 10 back
 * through ContextSettings. A channel whose level clears the 40 dBuV floor is stored with rating 1,
 * and one below it with rating 0. Every stored channel carries the ticked box's data type.
 */
package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;

import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.fieldstrengthmeter.ChannelTableCreateActivity;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTableCreateActivityTest {

	@Test
	public void rebuiltAnalogTableMarksTheChannelsWithSignal() throws Exception {
		FsmTestSupport.openMenu();
		// level dBuV of the nine base channels, by image carrier; 40 dBuV is the lowest valid level
		FsmModule.answer("0703", "60;30;55;50;45;20;20;20;20");
		final ChannelTableCreateActivity activity = Robolectric.buildActivity(ChannelTableCreateActivity.class).setup().get();
		ListView tables = (ListView) activity.findViewById(R.id.listView_table);
		shadowOf(tables).populateItems();
		// Clicking position 0 chooses the first table before the boxes are set.
		shadowOf(tables).performItemClick(0);
		((CheckBox) activity.findViewById(R.id.checkBox_suzi)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.CheckBox_moni)).setChecked(true);
		activity.findViewById(R.id.button_save).performClick();
		// The rebuild runs off the main thread; its completion toast ChannelTableCreatOver is the
		// signal to read the table.
		FsmTestSupport.waitFor(() -> activity.getString(R.string.ChannelTableCreatOver).equals(ShadowToast.getTextOfLatestToast()));

		List<ReportRecord> channels = new ContextSettings(activity).listUserChannels(10);
		assertEquals(9, channels.size());
		assertEquals(1, channels.get(0).getRating());
		// 60 dBuV for the first channel gives rating 1, and 30 dBuV for the second gives 0.
		assertEquals(0, channels.get(1).getRating());
		// Index 8, the last of the nine channels, carries "moni" because only that box was ticked.
		assertEquals("moni", channels.get(8).getDataType());
	}
}
