/*
 * Plain holder for one SSID's settings, with enums that turn the ONU's text and numeric values
 * into constants.
 */
package com.ralvivan.support.openapi.onu.bean;

import onu.util.CmdUtils;

/**
 * One SSID of the ONU's Wi-Fi.
 */
public class WlanInfo {
	/** Values as the ONU shell writes them. */
	public enum AuthMode {
		OPEN("OPEN"), WEP64Bits("WEP-64Bits"), WPAPSK("WPAPSK"), WPA2PSK("WPA2PSK"), WPAPSKWPA2PSK("WPAPSKWPA2PSK");
		public final String value;

		AuthMode(String value) {
			this.value = value;
		}

		/**
		 * Matches case-insensitively against the shell text, so "wpa2psk" gives WPA2PSK. A null or
		 * unknown text matches nothing and gives OPEN.
		 */
		public static AuthMode fromValue(String value) {
			for (AuthMode m : values()) if (m.value.equalsIgnoreCase(value)) return m;
			return OPEN;
		}
	}

	public enum EncryptType {
		NONE, WEP, TKIP, AES, TKIPAES;

		public static EncryptType fromValue(String value) {
			// NONE is the default handed to CmdUtils.named.
			return CmdUtils.named(values(), value, NONE);
		}
	}

	/** Numbered as the ONU's WirelessMode values. */
	public enum WirelessMode {
		M80211bg, M80211b, M80211g, M80211n, M80211gn, M80211bgn;

		/**
		 * Only the codes 1, 4, 6, 7 and 9 have their own mode. Every other number, for example 0
		 * or 2, gives M80211bg.
		 */
		public static WirelessMode fromValue(int value) {
			switch (value) {
				case 1: return M80211b;
				case 4: return M80211g;
				case 6: return M80211n;
				case 7: return M80211gn;
				case 9: return M80211bgn;
				default: return M80211bg;
			}
		}
	}

	public String ssid;
	public String newSsid;
	public String password;
	public String wpaPsk;
	public int channel;
	public boolean enableSsid;
	public AuthMode authMode;
	public EncryptType encryptType;
	public WirelessMode wirelessMode;
}
