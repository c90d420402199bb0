/*
 * Tests ExclusionChecker against the functions that the DeviceInfo singleton reports as running.
 * Each test starts functions in DeviceInfo and calls checkExclusion for one type, then clicks
 * buttons on the alert dialogs the checker shows. The checker answers through the Handler, whose
 * message codes are appended to results only when the main looper runs. The order that matters is:
 * start functions, check, click, then idle before asserting.
 */
package com.ralvivan.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.DeviceInfo;

import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExclusionCheckerTest {
	/**
	 * Written only on the main thread by the handler, so it grows only when the looper is idled.
	 */
	private final List<Integer> results = new ArrayList<>();
	private Activity activity;
	private Handler handler;

	@Before
	public void setUp() {
		// DeviceInfo is one instance for the whole JVM, so functions left running by an earlier
		// test would otherwise count as active here.
		DeviceInfo.getInstance().stopAll();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
	}

	@After
	public void tearDown() {
		DeviceInfo.getInstance().stopAll();
	}

	/**
	 * Uses a fresh checker on every call, with a SingleFunctionSource of the same type that is
	 * being checked.
	 */
	private void check(DeviceInfo.DeviceType type) {
		new ExclusionChecker(activity, handler).checkExclusion(type,
				new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(type));
	}

	/** Runs the main looper every 10 ms, at most the given number of times, until done holds. */
	private static void idleUntil(int tries, BooleanSupplier done) throws InterruptedException {
		// The condition is tested before each sleep, so no time is spent when it already holds.
		// With 800 tries the wait is bounded at roughly 8 seconds plus idling.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void refusesAFunctionThatConflictsWithTheActiveOne() {
		// Dmm running and Lookfor requested is a refused pair. The dialog appears at once, and its
		// negative button must yield exactly one MSG_BLOCKED.
		DeviceInfo.getInstance().startFunction(DeviceInfo.DeviceType.Dmm);
		check(DeviceInfo.DeviceType.Lookfor);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click only posts the message; idling delivers it to results.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(ExclusionChecker.MSG_BLOCKED), results);
	}

	@Test
	public void reportsBlockedWithItsMessageWhenTheOthersDoNotClose() throws InterruptedException {
		// Each of the three running functions gets its own dialog when Telephone is checked.
		for (DeviceInfo.DeviceType type : new DeviceInfo.DeviceType[]{DeviceInfo.DeviceType.Pon,
				DeviceInfo.DeviceType.Lookfor, DeviceInfo.DeviceType.CableTester}) {
			DeviceInfo.getInstance().startFunction(type);
		}
		check(DeviceInfo.DeviceType.Telephone);
		// A copy is iterated so that dialogs shown by the clicks do not change the list being
		// walked.
		for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// None of the functions is ever stopped, so every wait ends in MSG_BLOCKED and a toast
		// naming that function's close failure.
		idleUntil(800, () -> results.size() >= 3);
		assertEquals(Collections.nCopies(3, ExclusionChecker.MSG_BLOCKED), results);
		for (int id : new int[]{R.string.pon_closeFailure, R.string.lookfor_closefailure,
				R.string.cable_close_fault_please_manul_close}) {
			assertTrue(ShadowToast.showedToast(activity.getString(id)));
		}
	}

	@Test
	public void aClosedFunctionEndsItsOwnWaitAndTheOthersAreAskedAgain() throws InterruptedException {
		DeviceInfo.getInstance().startFunction(DeviceInfo.DeviceType.Pon);
		DeviceInfo.getInstance().startFunction(DeviceInfo.DeviceType.Lookfor);
		check(DeviceInfo.DeviceType.Telephone);
		// The ask dialogs are kept so that the wait dialogs shown after the clicks can be isolated
		// by removing them.
		List<Dialog> asks = new ArrayList<>(ShadowDialog.getShownDialogs());
		for (Dialog dialog : asks) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<Dialog> waits = new ArrayList<>(ShadowDialog.getShownDialogs());
		waits.removeAll(asks);
		// Stopping Pon ends only Pon's wait. The loop returns once the shown-dialog count changes,
		// then the first wait must be closed, the second still showing, and the latest dialog the
		// exclusion_please_close_trance ask.
		DeviceInfo.getInstance().stopFunction(DeviceInfo.DeviceType.Pon);
		idleUntil(300, () -> ShadowDialog.getShownDialogs().size() != asks.size() + waits.size());
		assertEquals(2, waits.size());
		assertFalse(waits.get(0).isShowing());
		assertTrue(waits.get(1).isShowing());
		assertEquals(activity.getString(R.string.exclusion_please_close_trance),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With Lookfor also stopped nothing conflicts, so a single MSG_PASS arrives and the
		// remaining wait dialog closes.
		DeviceInfo.getInstance().stopFunction(DeviceInfo.DeviceType.Lookfor);
		idleUntil(300, () -> !results.isEmpty());
		assertEquals(Collections.singletonList(ExclusionChecker.MSG_PASS), results);
		assertFalse(waits.get(1).isShowing());
	}

	@Test
	public void passesWhenNoFunctionIsActive() {
		// With nothing active, no dialog is created and MSG_PASS is posted straight away.
		check(DeviceInfo.DeviceType.Lookfor);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Collections.singletonList(ExclusionChecker.MSG_PASS), results);
	}
}
