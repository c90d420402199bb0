/*
 * Checks whether a host answers.
 */
package com.ralvivan.support.util;

import java.io.IOException;
import java.net.InetAddress;

public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** Whether host answers within timeout ms. */
	public static boolean isReachable(String host, int timeout) {
		try {
			// The name lookup is not bounded by timeout. An unknown host throws
			// UnknownHostException, which is an IOException, so it gives false.
			return InetAddress.getByName(host).isReachable(timeout);
		} catch (IOException e) {
			return false;
		}
	}
}
