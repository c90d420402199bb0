package com.ralvivan.function.xDSL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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

/** xDSL home and the enter/exit state machine against the xDSL service and the stand-in modem. */
@RunWith(RobolectricTestRunner.class)
public class XdslSessionTest extends XdslTestBase {
	/** The home screen asks the session screen to get in, as the launcher entry does. */
	ActivityXDSL enter() {
		ActivityXdslHome home = open(Robolectric.buildActivity(ActivityXdslHome.class));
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
		await(session::isFinishing);
	}

	@Test
	public void modemThatDoesNotAnswerEndsInTheInitFailure() throws Exception {
		run.modem.stop();
		ActivityXDSL session = enter();
		ShadowLooper.idleMainLooper();
		ActivityXDSL.timer.cancel();
		ProgressTimerTask progress = new ProgressTimerTask((InitFullHooks) session.stateInitFull.currentHooks);
		progress.i = 61 * 1000;
		progress.run();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("The modem could not be initialized"));
	}
}
