/*
 * Checks that a DeviceConfig with nothing saved enables none of the DeviceFeature values, reports
 * an empty model code, and gets null from loadLocal. tearDown clears the saved configuration so
 * the tests stay independent.
 */
package io.text.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvivan.support.openapi.DeviceFactory.Device.DeviceFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {

	@After
	public void tearDown() {
		DeviceConfig.clear();
	}

	@Test
	public void enablesNoFeatureWithoutASavedConfiguration() {
		DeviceConfig config = new DeviceConfig();
		for (DeviceFeature feature : DeviceFeature.values()) {
			assertFalse(feature.name(), config.hasFeature(feature));
		}
		assertEquals("", config.getModelCode());
		assertNull(DeviceConfig.loadLocal());
	}
}
