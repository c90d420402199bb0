/*
 * Each method builds a StNetCfgInfo or a named lease string and hands it to NetworkUtils, with a
 * callback that forwards the event code to the Handler. configure is another name for setStaticIp.
 */
package io.text.net.config;

import android.os.Handler;

import com.ralvivan.support.openapi.NetworkUtils;
import com.ralvivan.support.openapi.ResultCallback;
import com.ralvivan.support.openapi.StNetCfgInfo;

/**
 * Sets the Ethernet address for a screen through NetworkUtils and reports to its Handler (may be
 * null): what 0 when done, -1 when it failed.
 */
public final class NetConfigHelper {

	private NetConfigHelper() {
	}

	private static ResultCallback reportTo(final Handler handler) {
		// A null handler gives a null callback, so NetworkUtils has no one to report to.
		return handler == null ? null : new ResultCallback() {
			@Override
			public void onEvent(int status, int event, int extra, Object object) {
				// Only event becomes the message's what; status, extra and object are dropped.
				handler.sendEmptyMessage(event);
			}
		};
	}

	public static void setStaticIp(String ip, String netmask, String gateway, String dns1, String dns2, Handler handler) {
		NetworkUtils.setNetConfig(new StNetCfgInfo(ip, netmask, gateway, dns1, dns2), reportTo(handler));
	}

	public static void configure(String ip, String netmask, String gateway, String dns1, String dns2, Handler handler) {
		setStaticIp(ip, netmask, gateway, dns1, dns2, handler);
	}

	/**
	 * Takes the lease of this machine's DHCP stand-in, the setting {@code watermelon.dhcp.lease}
	 * "ip|netmask|gateway|dns1|dns2" (default a loopback lease with gateway 127.0.0.1).
	 */
	public static void startDhcp(Handler handler) {
		// System.getProperty reads a JVM property, not an Android system property.
		String lease = System.getProperty("watermelon.dhcp.lease", "127.0.0.2|255.0.0.0|127.0.0.1|127.0.0.1|127.0.0.1");
		NetworkUtils.setNetConfigByName("dhcp", lease, reportTo(handler));
	}
}
