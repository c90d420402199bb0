/*
 * Static Wi-Fi helpers over WifiManager: reading the current SSID, adding a network with a
 * password and switching to it, and disabling saved networks by SSID. WifiManager keeps SSIDs and
 * text keys in double quotes, so every method adds or strips them.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins and leaves Wi-Fi networks through WifiManager.
 */
@SuppressWarnings("deprecation")
public final class WifiUtil {

	public enum WifiCipher {
		WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_INVALID
	}

	private WifiUtil() {
	}

	private static WifiManager manager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The SSID of the current connection without quotes, or null. */
	public static String getSsid(Context context) {
		WifiInfo info = manager(context).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// Strips quotes only when both ends have them; an unquoted value, such as a hex SSID, is
		// returned as is.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** Adds the network and switches to it; false when Wi-Fi refuses it. */
	public static boolean connect(Context context, String ssid, String password, WifiCipher cipher) {
		WifiManager wm = manager(context);
		if (!wm.isWifiEnabled()) {
			wm.setWifiEnabled(true);
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// WIFICIPHER_NOPASS and WIFICIPHER_INVALID both fall to default and add an open network.
		switch (cipher) {
			case WIFICIPHER_WEP:
				// Quoting makes WifiManager treat the password as ASCII text rather than as a hex
				// key.
				config.wepKeys[0] = "\"" + password + "\"";
				config.wepTxKeyIndex = 0;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				break;
			case WIFICIPHER_WPA:
				config.preSharedKey = "\"" + password + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				break;
			default:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
		}
		int networkId = wm.addNetwork(config);
		// Short-circuits: an addNetwork result of -1 means refused, and nothing is enabled.
		// enableNetwork with true disables the other networks.
		return networkId != -1 && wm.enableNetwork(networkId, true) && wm.reconnect();
	}

	/** Disables the saved network with this SSID. */
	public static void disableNetwork(Context context, String ssid) {
		WifiManager wm = manager(context);
		if (wm.getConfiguredNetworks() == null) {
			return;
		}
		for (WifiConfiguration config : wm.getConfiguredNetworks()) {
			// Every saved entry with that SSID is disabled, not only the first one.
			if (("\"" + ssid + "\"").equals(config.SSID)) {
				wm.disableNetwork(config.networkId);
			}
		}
	}
}
