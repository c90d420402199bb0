/*
 * Plain mutable record with public fields and no behavior.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * A terminal attached to the ONU.
 */
public class TnDevice {
	public String ip;
	public String mac;
	public String vendor;
	public String model;
	public String url;
	public boolean wireless;
}
