/*
 * Holds a device's model code and its list of function entries, read from a server reply, next to
 * what BaseResponse holds, through plain getters and setters.
 */
package io.text.util.config.bean;

import com.ralvivan.function.testFrame.vo.BaseResponse;
import com.ralvivan.function.testFrame.vo.FunctionListVo;

import java.util.List;

/**
 * The function configuration the update server returns for a device: its model code and the
 * functions it may use (each function's English name is a DeviceFeature name).
 */
public class ConfigResponse extends BaseResponse {

	private String modelCode;
	/**
	 * Null until setData is called; getData hands back this same list object.
	 */
	private List<FunctionListVo> data;

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public List<FunctionListVo> getData() {
		return data;
	}

	public void setData(List<FunctionListVo> data) {
		this.data = data;
	}
}
