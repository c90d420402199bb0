/*
 * Drives ActivityXDSL through ActivityXdslHome. enter opens the home screen, takes the intent it
 * started, checks that it carries ENV_VALUE_GET_IN and opens the session screen with it. Tests
 * then wait on DeviceInfo's modem power, toasts, the ExitPrefs flag and run.modem's commands. The
 * failure tests stop run.modem to reach the init failure dialog and the aborted-test notification.
 */
package com.ralvivan.function.xDSL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceInfo;

import com.ralvivan.function.xDSL.service.XdslServiceRun;
import com.ralvivan.watermelon.R;

/** xDSL home, the enter/exit state machine and a modem lost while running, against the xDSL service and the stand-in modem. */
@RunWith(RobolectricTestRunner.class)
public class XdslSessionTest extends XdslTestBase {
	/** The home screen asks the session screen to get in, as the launcher entry does. */
	ActivityXDSL enter() {
		ActivityXdslHome home = open(Robolectric.buildActivity(ActivityXdslHome.class));
		// getNextStartedActivity removes the intent it returns, so each home screen yields it only
		// once.
		Intent getIn = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityXDSL.ENV_VALUE_GET_IN, getIn.getStringExtra(ActivityXDSL.ENV_COMMAND_KEY));
		return open(Robolectric.buildActivity(ActivityXDSL.class, getIn));
	}


	@Test
	public void enteringPowersTheModemAndInitializesTheLine() throws Exception {
		final ActivityXDSL session = enter();
		await(() -> "Modem initialized".equals(ShadowToast.getTextOfLatestToast()));
		await(DeviceInfo.getInstance()::isModemPowered);
		assertTrue(run.modem.commands.contains("adsl info --stats"));
		assertTrue(new ActivityXDSL.ExitPrefs(session).isAdTestActive());
		// The session screen finishes by itself after init, so the test waits for isFinishing
		// instead of closing it.
		await(session::isFinishing);
	}

	@Test
	public void exitingEntirelyPowersTheModemOff() throws Exception {
		ActivityXDSL in = enter();
		await(DeviceInfo.getInstance()::isModemPowered);
		await(in::isFinishing);
		close(in);
		// getInstance must return the home screen opened by enter; its back press starts the
		// get-out intent.
		ActivityXdslHome home = ActivityXdslHome.getInstance();
		home.onBackPressed();
		Intent getOut = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityXDSL.ENV_VALUE_GET_OUT, getOut.getStringExtra(ActivityXDSL.ENV_COMMAND_KEY));
		final ActivityXDSL out = open(Robolectric.buildActivity(ActivityXDSL.class, getOut));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive choice must power the modem off and clear the ExitPrefs flag.
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> !DeviceInfo.getInstance().isModemPowered());
		await(out::isFinishing);
		assertFalse(new ActivityXDSL.ExitPrefs(out).isAdTestActive());
	}

	@Test
	public void modemThatDoesNotAnswerEndsInTheInitFailure() throws Exception {
		// Stopped before entering, so the modem never answers during init.
		run.modem.stop();
		ActivityXDSL session = enter();
		ShadowLooper.idleMainLooper();
		// The shared timer is cancelled so its task cannot run alongside the manual tick. A
		// ProgressTimerTask on the init hooks is run once with i at 61000, which must show the
		// failure dialog.
		ActivityXDSL.timer.cancel();
		ProgressTimerTask progress = new ProgressTimerTask((InitFullHooks) session.stateInitFull.currentHooks);
		progress.i = 61 * 1000;
		progress.run();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("The modem could not be initialized"));
	}

	@Test
	public void modemLostWhileRunningAbortsTheTestWithANotification() throws Exception {
		run.modem.banner = "BCM96338 ADSL Router";
		XdslServiceRun.session();
		ActivityPhyData phy = open(Robolectric.buildActivity(ActivityPhyData.class));
		await(() -> "Showtime".equals(PhyDataTest.text(phy, R.id.xDSl_PhyCurrentState)));
		// Stopped only after Showtime, so the running test fails mid-way and a notification with
		// the aborted ticker text must appear.
		run.modem.stop();
		NotificationManager notifications = (NotificationManager) phy.getSystemService(Context.NOTIFICATION_SERVICE);
		String aborted = phy.getString(R.string.idXdslTestAbortedByException_PleaseTryAgainLater);
		await(() -> Shadows.shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> aborted.equals(n.tickerText)));
	}
}
