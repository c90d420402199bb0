package com.ralvivan.function.xDSL;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvivan.function.xDSL.service.XdslServiceRun;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The xDSL service with the stand-in modem for each test; screens opened by a test are destroyed after it. */
public abstract class XdslTestBase {
	protected final XdslServiceRun run = new XdslServiceRun();
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void startService() {
		run.run();
	}

	@After
	public void stopService() throws Exception {
		for (ActivityController<?> screen : screens) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		run.stop();
	}

	/** Sets the screen up; it is destroyed after the test. */
	protected <T extends Activity> T open(ActivityController<T> screen) {
		screens.add(screen);
		return screen.setup().get();
	}

	/** Waits up to 10 s for the condition, running the main looper (and its clock) meanwhile. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}
}
