package com.ralvivan.function.cablecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageView;

import app.device.DeviceInfo;

import com.ralvivan.function.lookfor.ActLookfor;
import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;

import standin.LampBox;

/** The cable sequence check against the stand-in lamp box. */
@RunWith(RobolectricTestRunner.class)
public class CableCheckActivityTest {
	/**
	 * The eight lamp views; index i holds lamp i + 1.
	 */
	private static final int[] LAMPS = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5,
			R.id.imageView6, R.id.imageView7, R.id.imageView8};
	private LampBox box;
	private CableCheckActivity activity;

	@Before
	public void setUp() {
		// Clears power and active functions left in the singleton by an earlier test.
		DeviceInfo.getInstance().stopAll();
		box = new LampBox();
		box.start();
		activity = Robolectric.buildActivity(CableCheckActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// The close broadcast ends the check; any HandlerThread named handler_thread still running
		// is then quit so it does not outlive the test.
		activity.sendBroadcast(new Intent(CableCheckActivity.ACTION_CLOSE_CABLE));
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && "handler_thread".equals(thread.getName())) {
				((HandlerThread) thread).quit();
			}
		}
		box.close();
	}

	/**
	 * Returns the lit lamps as decimal digits in order: lamps 2 and 6 lit give 26, lamp 6 alone
	 * gives 6, none gives 0. A lamp counts as lit when its drawable was created from lamp_light3.
	 */
	private int lit() {
		int found = 0;
		for (int i = 0; i < LAMPS.length; i++) {
			ImageView lamp = activity.findViewById(LAMPS[i]);
			if (shadowOf(lamp.getDrawable()).getCreatedFromResId() == R.drawable.lamp_light3) {
				found = found * 10 + i + 1;
			}
		}
		return found;
	}

	/**
	 * Sleeps 10 ms between checks and fails after about 500 tries, roughly five seconds plus idle
	 * time.
	 */
	private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > 500) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void lightsTheLampTheBoxReports() throws InterruptedException {
		box.set("2,6");
		activity.findViewById(R.id.button1).performClick();
		assertFalse(activity.findViewById(R.id.button1).isEnabled());
		assertEquals(true, DeviceInfo.getInstance().isModulePowered());
		// A result of 6 can only mean lamp 6 alone is lit.
		waitFor(() -> lit() == 6);
		activity.findViewById(R.id.button2).performClick();
		// Stopping darkens every lamp and powers the module down.
		assertEquals(0, lit());
		assertFalse(DeviceInfo.getInstance().isModulePowered());
	}

	@Test
	public void lightsTheLampWhenItsFrameArrivesInTwoReads() throws InterruptedException {
		box.close();
		// This box sends the first two bytes of each reply, pauses 200 ms, then sends the rest, so
		// the screen must join a reply split across two reads.
		box = new LampBox() {
			@Override
			protected synchronized void send(byte... bytes) throws IOException {
				super.send(bytes[0], bytes[1]);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				super.send(Arrays.copyOfRange(bytes, 2, bytes.length));
			}
		};
		box.start();
		box.set("5");
		activity.findViewById(R.id.button1).performClick();
		waitFor(() -> lit() == 5);
	}

	@Test
	public void leavesEveryLampDarkWhenTheBoxDoesNotAnswer() throws InterruptedException {
		box.set("none");
		activity.findViewById(R.id.button1).performClick();
		// Waiting for the single probe and then 300 ms more gives the screen time to handle the
		// missing reply before the lamps are checked.
		waitFor(() -> box.probes() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lit());
	}

	@Test
	public void theFaultFinderClosesTheRunningCheckFirst() throws InterruptedException {
		activity.findViewById(R.id.button1).performClick();
		// Opening the fault finder while the check runs shows a dialog asking to close the cable
		// check; confirming it finishes the check activity and enables btnOpenLF.
		ActLookfor finder = Robolectric.buildActivity(ActLookfor.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(finder.getString(R.string.exclusion_please_close_cable), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> finder.findViewById(R.id.btnOpenLF).isEnabled());
		assertTrue(activity.isFinishing());
	}
}
