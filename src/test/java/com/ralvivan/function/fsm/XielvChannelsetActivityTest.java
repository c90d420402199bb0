package com.ralvivan.function.fsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralvivan.function.fsm.autotest.ContextSettings;
import com.ralvivan.function.fsm.fieldstrengthmeter.XielvChannelsetActivity;
import com.ralvivan.function.fsm.model.ReportRecord;
import com.ralvivan.watermelon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XielvChannelsetActivityTest {

	@Test
	public void slopeChannelsAreStoredOnlyFromFourOn() {
		FsmTestSupport.openMenu();
		XielvChannelsetActivity activity = Robolectric.buildActivity(XielvChannelsetActivity.class).setup().get();
		activity.findViewById(R.id.button_delet_selectall).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listView_ChannelSlopInfo);
		shadowOf(list).populateItems();
		for (int position : new int[]{0, 2, 4}) {
			shadowOf(list).performItemClick(position);
		}
		activity.findViewById(R.id.button_set).performClick();
		assertEquals(activity.getString(R.string.slopSetPrompt), ShadowToast.getTextOfLatestToast());

		shadowOf(list).performItemClick(8);
		activity.findViewById(R.id.button_set).performClick();
		assertEquals(activity.getString(R.string.slopchannelsetSuccessful), ShadowToast.getTextOfLatestToast());
		List<ReportRecord> channels = new ContextSettings(activity).listUserChannels(10);
		int[] expected = {1, 0, 1, 0, 1, 0, 0, 0, 1};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("channel " + channels.get(i).getState(), expected[i], channels.get(i).getSampleCount());
		}
	}

	@Test
	public void slopeChannelsChosenBeforeLeavingAreStoredOnReturn() {
		FsmTestSupport.openMenu();
		ActivityController<XielvChannelsetActivity> controller = Robolectric.buildActivity(XielvChannelsetActivity.class).setup();
		XielvChannelsetActivity activity = controller.get();
		activity.findViewById(R.id.button_delet_selectall).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listView_ChannelSlopInfo);
		shadowOf(list).populateItems();
		for (int position : new int[]{0, 1, 2, 3}) {
			shadowOf(list).performItemClick(position);
		}
		controller.pause().stop().restart().start().resume(); // e.g. the screen turned off and on
		activity.findViewById(R.id.button_set).performClick();
		assertEquals(activity.getString(R.string.slopchannelsetSuccessful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aThirteenthChannelStaysUncheckedWhenTheListRedraws() {
		FsmTestSupport.openMenu();
		// the table's nine channels again as 21 to 29, 18 in all
		new ContextSettings(RuntimeEnvironment.getApplication()).database.execSql("INSERT INTO UserChannelTable SELECT ChannelTableID,"
				+ " ChannelNo + 20, ChannelZiFu, ChannelName, ImageFre, RadioFre, CenterFre, ModemType, MaLv, ChannelType, BandWidth,"
				+ " IfValid, IsSloperSelect, IsAutoQamSelect, IsAutoLevelSelect FROM UserChannelTable WHERE ChannelTableID = 10");
		XielvChannelsetActivity activity = Robolectric.buildActivity(XielvChannelsetActivity.class).setup().get();
		activity.findViewById(R.id.button_delet_selectall).performClick();
		ListView list = (ListView) activity.findViewById(R.id.listView_ChannelSlopInfo);
		shadowOf(list).populateItems();
		for (int position = 0; position <= 12; position++) {
			shadowOf(list).performItemClick(position);
		}
		assertEquals(String.format(activity.getString(R.string.setChannelMaxNumber), 12), ShadowToast.getTextOfLatestToast());
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged(); // as when the list scrolls
		shadowOf(list).populateItems();
		assertFalse(((CheckBox) list.getChildAt(12 - list.getFirstVisiblePosition()).findViewById(R.id.item_cb)).isChecked());
	}
}
