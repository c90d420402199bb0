/*
 * Static helpers that print byte arrays as hex and that cut and search them.
 */
package com.ralvivan.support.util;

import java.util.Arrays;

/**
 * Byte array helpers for serial frames.
 */
public final class HexUtil {

	private HexUtil() {
	}

	/** Two lower-case hex digits and a space per byte: {0x0D, 0xA5} gives "0d a5 ". */
	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				// Masking with 0xFF keeps negative bytes to two digits: (byte) 0xA5 gives "a5",
				// not "ffffffa5". A null array gives "".
				sb.append(String.format("%02x ", b & 0xFF));
			}
		}
		return sb.toString();
	}

	public static String toHexString(byte[] data) {
		return toHex(data);
	}

	/** The bytes from index from (inclusive) to index to (exclusive). */
	public static byte[] slice(byte[] data, int from, int to) {
		// copyOfRange pads with zero bytes when to is past the end and throws when from is greater
		// than to.
		return Arrays.copyOfRange(data, from, to);
	}

	/** The first index of pattern in data, or -1. */
	public static int indexOf(byte[] data, byte[] pattern) {
		outer:
		for (int i = 0; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
