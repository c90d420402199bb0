/*
 * Starts SenterServices under Robolectric and checks that it runs in the foreground with its
 * notification, and that removing the app's task shuts it down. Before removal, a function is
 * started and the light is switched on. Afterwards the static stopped flag must be set, and the
 * active-function list queried with Dmm must be empty. The light must also be off, and foreground
 * mode must have ended.
 */
package com.ralvivan.function.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import app.device.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The background service: its notification, and power off when the task is removed. */
@RunWith(RobolectricTestRunner.class)
public class SenterServicesTest {
	@Test
	public void runsInTheForegroundAndSwitchesFunctionsOffWithTheTask() {
		// create followed by startCommand with flags 0 and start id 1 takes the service through
		// the same calls a normal start would.
		ServiceController<SenterServices> controller = Robolectric.buildService(SenterServices.class).create().startCommand(0, 1);
		SenterServices service = controller.get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Watermelon", notification.extras.getString(Notification.EXTRA_TITLE));
		assertFalse(SenterServices.stopped);

		DeviceInfo.getInstance().startFunction(DeviceInfo.DeviceType.Lookfor);
		DeviceInfo.getInstance().lightOn();
		service.onTaskRemoved(new Intent());
		assertTrue(SenterServices.stopped);
		assertTrue(DeviceInfo.getInstance().getActiveFunctions(DeviceInfo.DeviceType.Dmm).isEmpty());
		assertFalse(DeviceInfo.getInstance().isLightOn());
		assertTrue(shadowOf(service).isForegroundStopped());
	}
}
