/*
 * Null checks that return their argument, so a check fits inside an assignment or a constructor
 * call.
 */
package com.ralvivan.support.util;

/**
 * Argument checks for listeners, presenters and parameters handed to a component.
 */
public final class ListenerGuard {

	private ListenerGuard() {
	}

	/** Returns the argument; a null one throws NullPointerException. */
	public static <T> T checkNotNull(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return value;
	}

	/**
	 * guard and wrap are the same check under other names.
	 */
	public static <T> T guard(T value) {
		return checkNotNull(value);
	}

	public static <T> T wrap(T value) {
		return checkNotNull(value);
	}

	/** The parameter array must be given; callers check its length themselves. */
	public static String[] requireNonEmpty(String[] values) {
		return checkNotNull(values);
	}
}
