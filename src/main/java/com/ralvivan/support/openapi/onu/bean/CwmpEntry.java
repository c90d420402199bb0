/*
 * Immutable value set once in the constructor, with one getter per string; nothing here parses or
 * checks the strings, and a null passed in comes back as null.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * TR-069 (CWMP) state of the ONU: the inform/connection info, the device account, the detail.
 */
public class CwmpEntry {
	private final String cwmpInfo;
	private final String deviceAccount;
	private final String cwmpDetail;

	public CwmpEntry(String cwmpInfo, String deviceAccount, String cwmpDetail) {
		this.cwmpInfo = cwmpInfo;
		this.deviceAccount = deviceAccount;
		this.cwmpDetail = cwmpDetail;
	}

	public String getCwmpInfo() {
		return cwmpInfo;
	}

	public String getDeviceAccount() {
		return deviceAccount;
	}

	public String getCwmpDetail() {
		return cwmpDetail;
	}
}
