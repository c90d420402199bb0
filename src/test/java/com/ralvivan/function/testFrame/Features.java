/*
 * Turns on a single feature by saving a configuration whose only entry carries the given code,
 * then rebuilds the function registry so the new configuration takes effect.
 */
package com.ralvivan.function.testFrame;

import com.ralvivan.function.testFrame.vo.FunctionListVo;

import java.util.Collections;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;

/** Tests and runs begin behind the function check: a configuration with one feature saved, the entries built again. */
public final class Features {
	private Features() {
	}

	public static void enable(String code) {
		FunctionListVo feature = new FunctionListVo();
		feature.setFunction_encode(code);
		ConfigResponse config = new ConfigResponse();
		config.setCode(1);
		config.setData(Collections.singletonList(feature));
		DeviceConfig.save(config);
		FuncRegistry.init();
	}
}
