package com.ralvivan.function.fsm;

import standin.FsmModule;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.function.fsm.fieldstrengthmeter.ChannelQueListActivity;
import com.ralvivan.function.fsm.fieldstrengthmeter.ChannelScanActivity;
import com.ralvivan.watermelon.R;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;


@RunWith(RobolectricTestRunner.class)
public class ChannelScanActivityTest {

	@Test
	public void scanJudgesEachChannelAndListsTheQuality() throws Exception {
		ChannelScanActivity activity = scanToTheEnd();
		// DS-16 received the third, low record (30 dBuV TV level), so both its quality and its
		// image-level flag are ×.
		assertEquals("\u00d7", ((TextView) activity.findViewById(R.id.text_qua_scan)).getText().toString());
		assertEquals("\u00d7", ((TextView) activity.findViewById(R.id.text_ImageLevel_flag)).getText().toString());

		activity.findViewById(R.id.button_Qu).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		// The quality list is built from the intent the button started, so it sees exactly the
		// extras the scan passed.
		ChannelQueListActivity quality = Robolectric.buildActivity(ChannelQueListActivity.class, list).setup().get();
		ListView rows = (ListView) quality.findViewById(R.id.Channel_list1);
		// getView(0, null, rows) inflates the first row directly, so no layout pass is needed to
		// read it.
		View first = rows.getAdapter().getView(0, null, rows);
		// The first row lists 49.75, and the √ beside it reflects the first, strong record.
		assertEquals("49.75", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
		assertEquals("\u221a", ((TextView) first.findViewById(R.id.item_que)).getText().toString());
	}

	@Test
	public void cursorKeysAfterTheScreenWentOffMoveTheCursorAndKeepTheBarsInView() throws Exception {
		ChannelScanActivity activity = scanToTheEnd();
		TextView channelNo = (TextView) activity.findViewById(R.id.text_channelNo);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The idle lets the screen-off receiver run before the key arrives.
		ShadowLooper.idleMainLooper();
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// From the last channel, 16, one press to the right moves the cursor to channel number 1.
		assertEquals("1", channelNo.getText().toString());
		View chart = ((ViewGroup) activity.findViewById(R.id.pindao_scan_char)).getChildAt(0);
		// GraphicalView keeps its renderer in a private field, so reflection reads it; an X-axis
		// minimum of 0 shows the chart has scrolled back to the first bars.
		Field renderer = GraphicalView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		assertEquals(0, ((XYMultipleSeriesRenderer) renderer.get(chart)).getXAxisMin(), 0);
	}

	private static ChannelScanActivity scanToTheEnd() throws Exception {
		FsmTestSupport.openMenu();
		// per channel in turn: TV dBuV, sound dBuV, TV/sound dB, FLT, up and down adjacent difference
		// (the nine channels of the China plan, so the last, DS-16, gets the third record)
		FsmModule.answer("0400", "75,65,10,0.5,1,0.5;30,25,5,0.5,1,0.5;30,25,5,0.5,1,0.5");
		final ChannelScanActivity activity = Robolectric.buildActivity(ChannelScanActivity.class).setup().get();
		final TextView channelNo = (TextView) activity.findViewById(R.id.text_channelNo);
		// Both conditions are needed: the channel number reads 16 while the last channel is still
		// being measured, before the quality button becomes enabled.
		FsmTestSupport.waitFor(() -> channelNo.getText().toString().equals("16")
				&& activity.findViewById(R.id.button_Qu).isEnabled());
		return activity;
	}
}
