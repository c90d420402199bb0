/*
 * Value object for one function-list entry, with getters and setters that expose each field;
 * getFunction_code derives a combined code rather than returning the stored one.
 */
package com.ralvivan.function.testFrame.vo;

public class FunctionListVo extends BaseResponse {

	/**
	 * 功能码
	 */
	private int function_code;
	/**
	 * 特殊码
	 */
	private String functionspecial_code;
	/**
	 * 功能英文名称
	 */
	private String function_encode;
	/**
	 * 功能中文名称
	 */
	private String function_name;

	/**
	 * Stays -1 unless setProtocol_version is called.
	 */
	private int protocol_version = -1;

	public int getFunction_code() {
		// Scales the stored code by 100 and adds the parsed special code, e.g. code 12 with
		// special "03" gives 1203; a null or non-numeric special code makes Integer.parseInt throw
		// NumberFormatException.
		return function_code * 100 + Integer.parseInt(getFunctionspecial_code());
	}

	public String getFunction_encode() {
		return function_encode;
	}

	public String getFunction_name() {
		return function_name;
	}

	public String getFunctionspecial_code() {
		return functionspecial_code;
	}

	public int getProtocol_version() {
		return protocol_version;
	}

	public void setFunction_code(int function_code) {
		this.function_code = function_code;
	}

	public void setFunction_encode(String function_encode) {
		this.function_encode = function_encode;
	}

	public void setFunction_name(String function_name) {
		this.function_name = function_name;
	}

	public void setFunctionspecial_code(String functionspecial_code) {
		this.functionspecial_code = functionspecial_code;
	}

	public void setProtocol_version(int protocol_version) {
		this.protocol_version = protocol_version;
	}
}
