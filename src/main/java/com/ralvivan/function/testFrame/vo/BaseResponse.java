/*
 * Holds the result code shared by the server's answers.
 */
package com.ralvivan.function.testFrame.vo;

/**
 * Common part of the update server's answers: the result code (1 registered, 0 not registered,
 * -1 failure).
 */
public class BaseResponse {

	/**
	 * An answer that never sets the code reads as failure.
	 */
	private int code = -1;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
