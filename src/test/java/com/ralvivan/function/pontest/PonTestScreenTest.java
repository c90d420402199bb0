/*
 * Drives the optical power test screen with readings set through a system property as
 * wavelength:dBm pairs. Readings reach the screen asynchronously, so waitFor polls a text view
 * while draining the main looper. The first test checks several things: the dB and microwatt
 * display, switching wavelength, the relative reading against a captured reference, and the extras
 * sent to SaveFile. The second test checks that a wavelength with no reading shows LOW.
 */
package com.ralvivan.function.pontest;

import android.content.Intent;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The optical power test screen against the stand-in power meter. */
@RunWith(RobolectricTestRunner.class)
public class PonTestScreenTest {
	private ActivityController<ActivityPonTest> controller;

	@After
	public void tearDown() {
		// Runs the activity through to destroyed and clears the reading property, so neither
		// carries into the next test. Every test must set controller, or this line throws.
		controller.pause().stop().destroy();
		System.clearProperty("watermelon.standin.opm");
	}

	/**
	 * Polls up to 100 times, 20 ms apart (about two seconds), running queued main-thread work each
	 * round. It then asserts, so a timeout reports the last text seen.
	 */
	static void waitFor(ActivityPonTest a, int id, String text) throws InterruptedException {
		TextView view = a.findViewById(id);
		for (int i = 0; i < 100 && !text.equals(view.getText().toString()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, view.getText().toString());
	}

	@Test
	public void showsPowerPerWavelengthRelativeAndSaves() throws Exception {
		// 1310 reads -12.5 dBm and 1550 reads -20 dBm.
		System.setProperty("watermelon.standin.opm", "1310:-12.5,1550:-20");
		controller = Robolectric.buildActivity(ActivityPonTest.class).setup();
		ActivityPonTest a = controller.get();
		waitFor(a, R.id.txponvaluedb, "-12.50");
		// -12.5 dBm is 10^(-1.25) mW, about 0.05623 mW, which is shown as 56.23 with the unit uW.
		assertEquals("56.23", ((TextView) a.findViewById(R.id.txponvalueum)).getText().toString());
		assertEquals("uW", ((TextView) a.findViewById(R.id.labponunitum)).getText().toString());

		a.findViewById(R.id.button1550).performClick();
		waitFor(a, R.id.txponvaluedb, "-20.00");
		// Turning relative mode on captures the current -20.00 as the reference. Changing the 1550
		// reading to -21 then gives -21 minus -20 = -1.00.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.openRelative));
		waitFor(a, R.id.txreferponvaluedb, "-20.00");
		System.setProperty("watermelon.standin.opm", "1550:-21");
		waitFor(a, R.id.txrelativeponvaluedb, "-1.00");

		a.findViewById(R.id.buttonsave).performClick();
		Intent save = shadowOf(a).getNextStartedActivity();
		assertEquals(SaveFile.class.getName(), save.getComponent().getClassName());
		// pontype 4 matches the 1550 selection in use at save time, and pondb carries the latest
		// -21.00, not the reference.
		assertEquals("4", save.getStringExtra("pontype"));
		assertEquals("-21.00", save.getStringExtra("pondb"));
		assertEquals("-1.00", save.getStringExtra("ponrelative"));
	}

	@Test
	public void noLightShowsLow() throws Exception {
		controller = Robolectric.buildActivity(ActivityPonTest.class).setup();
		ActivityPonTest a = controller.get();
		a.findViewById(R.id.button850).performClick();
		waitFor(a, R.id.txponlength, "850");
		// No pair is set for 850, so once the wavelength is shown, a further 500 ms lets the
		// screen settle on LOW.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals("LOW", ((TextView) a.findViewById(R.id.txponvaluedb)).getText().toString());
	}
}
