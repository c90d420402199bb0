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
		ShadowLooper.idleMainLooper();
		return menu;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
