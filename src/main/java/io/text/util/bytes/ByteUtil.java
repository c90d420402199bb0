/*
 * Static helpers for the meter's frames: joining arrays and checking a frame's form and checksum.
 */
package io.text.util.bytes;

/**
 * Byte-array helpers for the serial frames of the field-strength meter.
 */
public class ByteUtil {

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/**
	 * 7E ... CKh CKl 0D 0A, where CK is the two's complement of the 16-bit sum of every byte before
	 * it (the test FrameAnalyzer.verifyChecksum makes).
	 */
	public static boolean isValidFrame(byte[] frame) {
		int len = frame.length;
		// Five bytes is the smallest frame: the start byte, two checksum bytes, CR and LF.
		if (len < 5 || frame[0] != 0x7E || frame[len - 2] != 0x0D || frame[len - 1] != 0x0A) {
			return false;
		}
		int sum = 0;
		// Sums bytes 0 through len-5, the start byte included. For example, 7E 01 02 sums to 0x81,
		// and -0x81 & 0xFFFF is 0xFF7F, so the valid frame is 7E 01 02 FF 7F 0D 0A.
		for (int i = 0; i < len - 4; i++) {
			sum += frame[i] & 0xFF;
		}
		int check = -sum & 0xFFFF;
		return frame[len - 4] == (byte) (check >> 8) && frame[len - 3] == (byte) check;
	}
}
