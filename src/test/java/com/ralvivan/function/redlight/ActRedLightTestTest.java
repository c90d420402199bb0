package com.ralvivan.function.redlight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ToggleButton;

import app.device.DeviceInfo;

import com.ralvivan.function.service.SenterServices;
import com.ralvivan.function.util.Wait;
import com.ralvivan.watermelon.R;

import io.text.device.control.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The red light: on, flash and off through the platform's light calls. */
@RunWith(RobolectricTestRunner.class)
public class ActRedLightTestTest {
	@Test
	public void switchesAndFlashesTheLight() throws InterruptedException {
		DeviceInfo light = DeviceInfo.getInstance();
		ActRedLightTest activity = Robolectric.buildActivity(ActRedLightTest.class).setup().get();
		ToggleButton state = activity.findViewById(R.id.led_switcher);
		activity.findViewById(R.id.btnOpenRL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(light.isLightOn());
		assertTrue(state.isChecked());
		assertTrue(Contract.getInstance().isLightOpened());

		activity.findViewById(R.id.btnCW2HZ).performClick();
		boolean sawOff = false;
		for (int i = 0; i < 150 && !sawOff; i++) {
			Thread.sleep(10);
			sawOff = !light.isLightOn();
		}
		boolean sawOn = false;
		for (int i = 0; i < 150 && !sawOn; i++) {
			Thread.sleep(10);
			sawOn = light.isLightOn();
		}
		if (!sawOff || !sawOn) {
			fail("the light does not flash");
		}

		activity.findViewById(R.id.btnCloseRL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(light.isLightOn());
		assertFalse(state.isChecked());
		assertFalse(Contract.getInstance().isLightOpened());
	}

	@Test
	public void flashStartsEveryTime() {
		RedLightController controller = new RedLightController(null);
		for (int i = 0; i < 1000; i++) {
			controller.startFlashing();
			while (controller.isRunning() && !DeviceInfo.getInstance().isLightOn()) {
				Thread.yield();
			}
			assertTrue("start " + i, DeviceInfo.getInstance().isLightOn());
			controller.stopFlashing();
			RedLightController.flashing = false;
		}
	}

	@Test
	public void flashRestartsAfterTheServiceEndedIt() {
		RedLightController controller = new RedLightController(null);
		controller.startFlashing();
		SenterServices.stopped = true;
		try {
			Wait.until(() -> !controller.isRunning(), 10000);
		} finally {
			SenterServices.stopped = false;
		}
		controller.startFlashing();
		assertTrue(controller.isRunning());
		controller.stopFlashing();
		RedLightController.flashing = false;
	}
}
