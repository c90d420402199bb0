/*
 * A bean for JSON mapping: callList is null until it is set, and the getter returns the held list
 * itself.
 */
package com.ralvivan.function.telephone;

import java.util.List;

/**
 * The dialled-number history, stored as JSON in the phone screen's preferences.
 */
public class CallHisVo {
	private List<String> callList;

	public List<String> getCallList() {
		return callList;
	}

	public void setCallList(List<String> callList) {
		this.callList = callList;
	}
}
