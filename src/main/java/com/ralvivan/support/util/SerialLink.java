/*
 * Subclass of SerialCommander with the names the board driver uses (create, FrameDecoder,
 * setFrameDecoder), plus the Frame base class that all frames here extend. It also carries small
 * helpers: Empty for tasks with no parameter or result, and Bytes for hex text and for building
 * byte arrays.
 */
package com.ralvivan.support.util;

import java.util.List;

/**
 * The SerialCommander under the names the phone board's driver uses: create() leaves the port
 * closed until open(), and close() throws nothing.
 */
public class SerialLink<Q, R, F extends SerialLink.Frame<R>> extends SerialCommander<Q, R, F> {

	protected SerialLink(String path, int baudRate) {
		super(path, baudRate);
	}

	public static <Q, R, F extends Frame<R>> SerialLink<Q, R, F> create(String path, int baudRate) {
		// Unlike SerialCommander.open, nothing is opened here; the first write opens the port.
		return new SerialLink<Q, R, F>(path, baudRate);
	}

	public void setFrameDecoder(FrameDecoder<F> decoder) {
		setFrameParser(decoder);
	}

	@Override
	public void close() {
		closePort();
	}

	/** A decoded reply, known by its code. */
	public static abstract class Frame<C> {
		public abstract C getCode();
	}

	/** Takes whole frames from the front of the buffer, leaving an unfinished tail. */
	public static abstract class FrameDecoder<F> extends FrameParser<F> {
		public abstract void decode(List<Byte> buffer, List<F> frames);

		@Override
		public final void splitFrames(List<Byte> buffer, List<F> frames) {
			// Final, so the commander's call always reaches decode.
			decode(buffer, frames);
		}
	}

	/** The parameter and result type of tasks that take or give nothing. */
	public static final class Empty {
		private Empty() {
		}
	}

	/** Byte helpers for frames and logs. */
	public static final class Bytes {
		private Bytes() {
		}

		public static String toHex(byte b) {
			// Two lower-case hex digits; masking with 0xff keeps negative bytes to two digits.
			return String.format("%02x", b & 0xff);
		}

		/**
		 * Spaces go only between bytes: {0x0D, 0xA5} gives "0d a5", without the trailing space
		 * that HexUtil.toHex adds.
		 */
		public static String toHex(byte[] bytes) {
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(toHex(b));
			}
			return sb.toString();
		}

		public static String listToHex(List<Byte> bytes) {
			return toHex(toArray(bytes, 0, bytes.size()));
		}

		public static byte[] toArray(List<Byte> bytes, int from, int to) {
			// from is inclusive and to exclusive; from greater than to throws
			// NegativeArraySizeException.
			byte[] result = new byte[to - from];
			for (int i = from; i < to; i++)
				result[i - from] = bytes.get(i);
			return result;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();

			public Builder append(byte b) {
				bytes.write(b);
				return this;
			}

			public Builder append(byte[] b) {
				bytes.write(b, 0, b.length);
				return this;
			}

			public byte[] build() {
				return bytes.toByteArray();
			}
		}
	}
}
