package com.ralvivan.function.newonu.home;

import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.function.testFrame.vo.FunctionListVo;

import java.util.Collections;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;

/**
 * For runs of the ONU screens (-Dwith=app.onu.standin.StandInOnu,com.ralvivan.function.newonu.home.OnuHomeRun):
 * a configuration with the ONU feature saved as a test saves it, and the launcher entries built again, before
 * the screen opens.
 */
public class OnuHomeRun implements Runnable {
	public OnuHomeRun() {
		FunctionListVo onu = new FunctionListVo();
		onu.setFunction_encode("O");
		ConfigResponse config = new ConfigResponse();
		config.setCode(1);
		config.setData(Collections.singletonList(onu));
		DeviceConfig.save(config);
		FuncRegistry.init();
	}

	@Override
	public void run() {
	}
}
