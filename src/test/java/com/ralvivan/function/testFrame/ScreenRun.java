/*
 * Runs as a single JUnit test, so the whole start command is one Robolectric run. Each class
 * listed in the with property is started on its own thread before the activity is built. The main
 * looper is then pumped until the wait period has passed. The activity's decor view is printed
 * through print, which recurses depth-first with one extra space of indent per level. The latest
 * dialog and toast are reported last.
 */
package com.ralvivan.function.testFrame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): opens the activity named by -Dscreen in Robolectric, with the app's own
 * Application and manifest, and prints the texts that the screen shows. -Dwith names stand-in classes
 * (Runnable, comma-separated) that are started first, on daemon threads, such as a stand-in device;
 * -Dwait gives the screen that many milliseconds to receive readings before its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRun {
	@Test
	public void open() throws Exception {
		// An unset property splits to one empty string, which the isEmpty check skips, so by
		// default nothing is started. Each listed class needs a no-argument constructor and must
		// implement Runnable, or the cast fails.
		for (String standIn : System.getProperty("with", "").split(",")) {
			if (!standIn.trim().isEmpty()) {
				Thread thread = new Thread((Runnable) Class.forName(standIn.trim()).getDeclaredConstructor().newInstance());
				// Daemon threads do not keep the JVM alive once the test method returns.
				thread.setDaemon(true);
				thread.start();
			}
		}
		String name = System.getProperty("screen", "com.ralvivan.function.testFrame.ActivityFrame");
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent()).setup();
		// Long.getLong gives 0 when wait is absent, so end is now and the do-while still idles the
		// looper once. With wait=2000 it loops about 40 times at 50 ms each.
		long end = System.currentTimeMillis() + Long.getLong("wait", 0);
		do {
			// Idling runs work posted to the main thread, including posts from the started
			// threads, so their readings are in the views before printing.
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		Activity activity = controller.get();
		System.out.println("== " + name + " (title: " + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "");
		// Only the most recent dialog is considered, and it is printed only while it is still
		// showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void print(View view, String indent) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped as a whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			// Empty text falls back to the hint in parentheses: an empty field with hint Name
			// prints (Name). With neither text nor hint, no line is written for the view, but its
			// children are still visited.
			String text = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() != null ? "(" + t.getHint() + ")" : "");
			if (!text.isEmpty()) {
				System.out.println(indent + "[" + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled") + "] " + text);
			}
		}
		// Only the adapter's item count is printed here; the item views that exist are reached
		// through the ViewGroup recursion below.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			System.out.println(indent + "[" + view.getClass().getSimpleName() + ": " + ((AdapterView<?>) view).getAdapter().getCount() + " items, the shown ones follow]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}
}
