package io.text.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvivan.function.testFrame.vo.FunctionListVo;
import com.ralvivan.support.openapi.DeviceFactory;
import com.ralvivan.support.openapi.DeviceFactory.Device.DeviceFeature;

import io.text.util.config.bean.ConfigResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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

	@Test
	public void enablesTheFeaturesOfTheSavedConfiguration() {
		FunctionListVo xdsl = new FunctionListVo();
		xdsl.setFunction_encode("A");
		ConfigResponse response = new ConfigResponse();
		response.setCode(1);
		response.setModelCode("03");
		response.setData(Collections.singletonList(xdsl));
		DeviceConfig.save(response);

		assertTrue(DeviceFactory.create().supports(DeviceFeature.A));
		assertFalse(DeviceFactory.create().supports(DeviceFeature.G));
		assertTrue(DeviceConfig.getInstance().hasFeature(DeviceFeature.A));
		assertEquals("03", DeviceConfig.getInstance().getModelCode());
		assertEquals(1, DeviceConfig.loadLocal().getCode());

		DeviceConfig.clear();
		assertFalse(new DeviceConfig().hasFeature(DeviceFeature.A));
		assertFalse(DeviceConfig.getInstance().hasFeature(DeviceFeature.A));
	}
}
