/*
 * Checks whether a host name can be shown: null, all-whitespace, or holding any ISO control
 * character (for example an embedded tab) makes it invalid.
 */
package com.ralvivan.function.util;

public final class HostNameUtil {

	private HostNameUtil() {
	}

	/** A host name that is missing, blank or holds control characters cannot be shown. */
	public static boolean isInvalidName(String name) {
		if (name == null || name.trim().length() == 0) {
			return true;
		}
		for (int i = 0; i < name.length(); i++) {
			if (Character.isISOControl(name.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
