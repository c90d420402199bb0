/*
 * Plain data holder with public fields for one Wi-Fi client lease.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * A Wi-Fi client holding a DHCP lease from the ONU.
 */
public class WirelessDevice {
	public String ip;
	public String mac;
	public long expireTime;
}
