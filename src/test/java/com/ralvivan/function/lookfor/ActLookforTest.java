/*
 * Exercises the fault finder screen's start and stop buttons against the DeviceInfo registry and
 * the Contract singleton, and the path where ExclusionChecker asks the user to close it for
 * another function. Both singletons outlive a single test, so setUp and tearDown call stopAll and
 * every test starts with no active functions. The main looper is idled after each click, because
 * the effects of a click can arrive as posted tasks.
 */
package com.ralvivan.function.lookfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import app.device.DeviceInfo;
import app.device.DeviceInfo.DeviceType;

import com.ralvivan.function.util.ExclusionChecker;
import com.ralvivan.watermelon.R;

import io.text.device.control.Contract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The fault finder, and the exclusion check that closes it for another function. */
@RunWith(RobolectricTestRunner.class)
public class ActLookforTest {
	/**
	 * Kept so that tests can drive pause, stop and destroy themselves.
	 */
	private ActivityController<ActLookfor> controller;

	@Before
	public void setUp() {
		// Clears any function an earlier test left registered before this screen is created.
		DeviceInfo.getInstance().stopAll();
		controller = Robolectric.buildActivity(ActLookfor.class).setup();
		// Runs the tasks posted during creation, so the buttons are settled before a test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		DeviceInfo.getInstance().stopAll();
	}

	@Test
	public void startsAndStopsTheFunction() {
		ActLookfor activity = controller.get();
		assertTrue(activity.findViewById(R.id.btnOpenLF).isEnabled());
		activity.findViewById(R.id.btnOpenLF).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Starting registers Lookfor as active under Dmm and starts Contract, and stopping must
		// undo both.
		assertTrue(DeviceInfo.getInstance().getActiveFunctions(DeviceType.Dmm).contains(DeviceType.Lookfor));
		assertTrue(Contract.getInstance().isRunning());
		activity.findViewById(R.id.btnCloseLF).performClick();
		assertFalse(DeviceInfo.getInstance().getActiveFunctions(DeviceType.Dmm).contains(DeviceType.Lookfor));
		assertFalse(Contract.getInstance().isRunning());

		// Menu item id 1 must close the screen.
		activity.onOptionsItemSelected(new RoboMenuItem(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSecondStartKeepsItRunningWithoutAskingUntilItsScreenIsGone() {
		ActLookfor activity = controller.get();
		activity.findViewById(R.id.btnOpenLF).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second start while running must not open a dialog and must not stop the function.
		activity.findViewById(R.id.btnOpenLF).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(Contract.getInstance().isRunning());
		// Destroying the screen alone ends the function, even though stop was never clicked.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DeviceInfo.getInstance().getActiveFunctions(DeviceType.Dmm).contains(DeviceType.Lookfor));
		assertFalse(Contract.getInstance().isRunning());
	}

	@Test
	public void anotherFunctionClosesItThroughItsBroadcast() throws InterruptedException {
		ActLookfor activity = controller.get();
		activity.findViewById(R.id.btnOpenLF).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> results = new ArrayList<>();
		// Records every message the checker sends, so the result can be read after the dialog is
		// answered.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				results.add(msg.what);
			}
		};
		// Checking Dmm while Lookfor runs on it must show the dialog that asks for the fault
		// finder to be closed.
		new ExclusionChecker(activity, handler).checkExclusion(DeviceType.Dmm,
				new ExclusionChecker.ActiveFunctionSource.SingleFunctionSource(DeviceType.Dmm));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exclusion_please_close_trance), shadowOf(dialog).getMessage());
		// Confirming finishes the screen, and the function is released only once the screen is
		// destroyed.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Waits up to about 3 seconds (300 rounds of 10 ms), idling the looper each round, because
		// the pass result comes only after the function is released.
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ExclusionChecker.MSG_PASS, (int) results.get(0));
	}
}
