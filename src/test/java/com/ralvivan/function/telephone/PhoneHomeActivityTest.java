/*
 * Checks the telephone line screen against a PhoneBoard started for each test, which answers the
 * screen's requests and records them as strings. setUp clears running device functions, sets a
 * ringtone for the media player shadow, and then builds the activity. tearDown destroys whichever
 * activity is current before closing the board. The tests cover three cases: dialing after going
 * off hook, with the number kept in the history across a restart; the hook key's animation while
 * ringing; and the toast shown when the board stays silent.
 */
package com.ralvivan.function.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import app.device.DeviceInfo;

import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.PhoneBoard;

/** The telephone line check against the stand-in phone board. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeActivityTest {
	private PhoneBoard board;
	private ActivityController<PhoneHomeActivity> controller;
	private PhoneHomeActivity activity;

	@Before
	public void setUp() {
		// Stops every function left by an earlier test, so isPhonePowered reflects only what this
		// screen turned on.
		DeviceInfo.getInstance().stopAll();
		board = new PhoneBoard();
		board.start();
		// Registers a default ringtone and gives the media player shadow a 1000 ms length with
		// zero preparation delay for any source.
		Uri ringtone = Uri.parse("content://media/ringtone/1");
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(PhoneHomeActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// controller may have been replaced during the test, and the board is closed only after
		// that activity is gone.
		controller.pause().stop().destroy();
		board.close();
	}

	/**
	 * Clicks, then drains the main looper so the click's handling has finished before the next
	 * assertion.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each round checks the condition, idles the looper and sleeps 10 ms. After about 300 rounds
	 * (around 3 s) it fails.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > 300) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void dialsOffHookAndKeepsTheCallHistory() {
		assertTrue(DeviceInfo.getInstance().isPhonePowered());
		// A digit pressed while on hook is refused with needOffHook. After the hook key, the
		// digits 5, * and 0 build the number 5*0.
		click(R.id.cklkey5);
		assertEquals(activity.getString(R.string.needOffHook), ShadowToast.getTextOfLatestToast());
		click(R.id.cklkeyHook);
		click(R.id.cklkey5);
		click(R.id.cklkeyStar);
		click(R.id.cklkey0);
		assertEquals("5*0", ((TextView) activity.findViewById(R.id.tvChecklineCall)).getText().toString());
		click(R.id.cklkeyHook);
		// The board must have seen exactly these six requests in this order, so an extra or
		// reordered request fails the test.
		assertEquals(Arrays.asList("daca", "dbcb", "ef35", "ef2a", "ef30", "dccc"), board.requests());
		ListView history = activity.findViewById(R.id.lvPhoneHis);
		assertEquals("5*0", history.getAdapter().getItem(0));

		// A freshly built activity still lists 5*0 first, which shows the history outlives the
		// activity.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(PhoneHomeActivity.class).setup();
		activity = controller.get();
		assertEquals("5*0", ((ListView) activity.findViewById(R.id.lvPhoneHis)).getAdapter().getItem(0));
	}

	@Test
	public void showsAndAcknowledgesTheRinging() throws Exception {
		// Ringing must start the hook key's animation. Once ringing ends, the screen must send
		// deae and clear the animation.
		board.ring();
		waitFor(() -> activity.findViewById(R.id.cklkeyHook).getAnimation() != null);
		board.ringEnd();
		waitFor(() -> board.requests().contains("deae") && activity.findViewById(R.id.cklkeyHook).getAnimation() == null);
	}

	@Test
	public void reportsAMissingBoard() {
		// The board from setUp keeps running but gives no answers. A newly built screen must still
		// have sent requests, and it must show notFoundPhone.
		controller.pause().stop().destroy();
		board.setSilent(true);
		controller = Robolectric.buildActivity(PhoneHomeActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.notFoundPhone), ShadowToast.getTextOfLatestToast());
		assertFalse(board.requests().isEmpty());
	}
}
