package com.ralvivan.function.fsm;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for the stand-in module's replies, which reach the screens through the main looper. */
public final class FsmTestSupport {
	private FsmTestSupport() {
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
