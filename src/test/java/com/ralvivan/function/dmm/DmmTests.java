/*
 * Shared helpers for the DMM screen tests: waitFor polls a condition while idling the main looper,
 * so results posted from the meter threads reach the views; waitForText and click build on it, and
 * quitMeasureThreads ends those threads in tearDown.
 */
package com.ralvivan.function.dmm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Waits for the screens' meter threads, running the main looper meanwhile. */
final class DmmTests {
	private DmmTests() {
	}

	static void waitFor(BooleanSupplier condition) {
		// 15 s deadline; the condition is checked before each idle, so one already true returns at
		// once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than a swallowed exception.
				throw new AssertionError(e);
			}
		}
	}

	static void waitForText(Activity activity, int id, String text) {
		TextView view = activity.findViewById(id);
		waitFor(() -> text.equals(view.getText().toString()));
	}

	/** Ends the screens' measuring threads, which only a safe exit quits. */
	static void quitMeasureThreads() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only HandlerThreads whose names begin with DmmActivity are quit; other threads are
			// left running.
			if (thread instanceof HandlerThread && thread.getName().startsWith("DmmActivity")) {
				((HandlerThread) thread).quit();
			}
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted before the caller checks any views.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
