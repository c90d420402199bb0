/*
 * Shared setup and polling for the fsm tests. openMenu is the usual first step; it brings up
 * FsmModule and the main menu. waitFor repeatedly checks a condition while pumping the main
 * looper, because replies from FsmModule reach the screens only through that looper.
 */
package com.ralvivan.function.fsm;

import standin.FsmModule;
import com.ralvivan.function.fsm.fieldstrengthmeter.FsmMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for the stand-in module's replies, which reach the screens through the main looper. */
public final class FsmTestSupport {
	private FsmTestSupport() {
	}

	/** Starts the stand-in module and the FSM menu, which installs the channel database and opens the port. */
	public static FsmMainActivity openMenu() {
		FsmModule.start();
		FsmMainActivity menu = Robolectric.buildActivity(FsmMainActivity.class).setup().get();
		// The idle finishes the menu's start-up work before the caller builds the next screen.
		ShadowLooper.idleMainLooper();
		return menu;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The short form allows 60000 ms.
		waitFor(condition, 60000);
	}

	/** For runs that rewrite the auto-test workbook once a cell, slow on a loaded machine. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so a condition that becomes true on the
		// last check still passes; an exception thrown by the condition is passed on to the test.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			// Each miss idles the main looper and then sleeps 20 ms, giving background threads
			// time to post their replies.
			Thread.sleep(20);
		}
	}
}
