/*
 * Public string fields; only llid, gemPort and tconts have getters, so tcontCount and ponId are
 * read as fields.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * PON link ids: LLID (EPON), GEM port and T-CONTs (GPON).
 */
public class LlidInfo {
	public String llid;
	public String gemPort;
	public String tconts;
	public String tcontCount;
	public String ponId;

	public String getLlid() {
		return llid;
	}

	public String getGemPort() {
		return gemPort;
	}

	public String getTconts() {
		return tconts;
	}
}
