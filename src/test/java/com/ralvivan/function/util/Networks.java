/*
 * Static helpers that tests call before opening screens. loopbackConfig resets the instrument's
 * Ethernet settings through NetworkUtils, and wiredOnly changes the Wi-Fi and connectivity
 * services of Robolectric's application.
 */
package com.ralvivan.function.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.StNetCfgInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Puts Robolectric's network state the way the wired-only tests need it. */
public final class Networks {
	private Networks() {
	}

	/** The instrument's Ethernet configuration back on loopback (screens that set an address change it). */
	public static void loopbackConfig() {
		NetworkUtils.setNetConfig(new StNetCfgInfo("127.0.0.1", "255.0.0.0", "127.0.0.1", "127.0.0.1", "127.0.0.1"), null);
	}

	/** Wi-Fi off and mobile data disconnected. */
	public static void wiredOnly() {
		Context context = RuntimeEnvironment.getApplication();
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Only the TYPE_MOBILE entry is replaced, as available but DISCONNECTED with subtype 0.
		// Other network types keep whatever the shadow already holds.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}
}
