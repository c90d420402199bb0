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
		// image carrier MHz and level dBuV of the nine base channels; 40 dBuV is the lowest valid level
		FsmModule.answer("0703", "0703:49.75,60,57.75,30,65.75,55,77.25,50,85.25,45,471.25,20,479.25,20,487.25,20,495.25,20;0703:");
		final ChannelTableCreateActivity activity = Robolectric.buildActivity(ChannelTableCreateActivity.class).setup().get();
		ListView tables = (ListView) activity.findViewById(R.id.listView_table);
		shadowOf(tables).populateItems();
		shadowOf(tables).performItemClick(0);
		((CheckBox) activity.findViewById(R.id.checkBox_suzi)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.CheckBox_moni)).setChecked(true);
		activity.findViewById(R.id.button_save).performClick();
		FsmTestSupport.waitFor(() -> activity.getString(R.string.ChannelTableCreatOver).equals(ShadowToast.getTextOfLatestToast()));

		List<ReportRecord> channels = new ContextSettings(activity).listUserChannels(10);
		assertEquals(9, channels.size());
		assertEquals(1, channels.get(0).getRating());
		assertEquals(0, channels.get(1).getRating());
		assertEquals("moni", channels.get(8).getDataType());
	}
}
