/*
 * Checks the ONU session service's low battery alert and its run-time watchdog. Battery levels
 * arrive as ACTION_BATTERY_CHANGED broadcasts, and the watchdog's time is driven by an RxJava
 * TestScheduler put in place through the plugin hooks. Dialogs are read with dialogMessage from
 * OnuScreenTestBase.
 */
package com.ralvivan.function.newonu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import com.ralvivan.function.newonu.service.OnuService;
import com.ralvivan.function.newonu.service.OnuWatchdog;
import com.ralvivan.watermelon.R;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The ONU session service: low battery alert once, and the run-time watchdog's quit-or-continue prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuServiceTest extends OnuScreenTestBase {
	@After
	public void resetRx() {
		// The hooks are global to RxJava, so they are reset after every test to keep the test
		// clock out of later tests.
		RxJavaPlugins.reset();
		RxAndroidPlugins.reset();
	}

	@Test
	public void lowBattery_alertsOnce() throws Exception {
		initOnu();
		OnuService service = Robolectric.buildService(OnuService.class).create().startCommand(0, 1).get();
		// A level of 15 on a scale of 100 is 15 percent, which must raise the low battery alert.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100);
		RuntimeEnvironment.getApplication().sendBroadcast(battery);
		ShadowLooper.idleMainLooper();
		assertEquals(service.getString(R.string.powerLowOnuWarning), dialogMessage());
		// After the alert is dismissed, a rise to 30 percent must not show it again.
		service.dismissAlert();
		RuntimeEnvironment.getApplication().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 30));
		ShadowLooper.idleMainLooper();
		assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void watchdog_asksQuitOrContinue_afterTheWorkingTime() throws Exception {
		TestScheduler clock = new TestScheduler();
		// The computation scheduler becomes the TestScheduler, so timers move only when the test
		// advances them, and main-thread work runs at once on the trampoline.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
		initOnu();
		// The watchdog limit is set before the service starts.
		OnuWatchdog.timeoutMinutes = 15;
		OnuService service = Robolectric.buildService(OnuService.class).create().startCommand(0, 1).get();
		// At 14 of the 15 minutes no dialog exists yet; the 15th minute makes the watchdog ask.
		clock.advanceTimeBy(14, TimeUnit.MINUTES);
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
		clock.advanceTimeBy(1, TimeUnit.MINUTES);
		assertEquals(service.getString(R.string.id_OnuRunTimeout_QuitOrContinue), dialogMessage());
	}
}
