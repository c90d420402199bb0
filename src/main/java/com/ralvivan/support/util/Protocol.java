/*
 * Frames here are sequences of Field objects that subclasses set with setFields. parse walks the
 * fields in order over the received bytes, and encode joins their bytes in the same order. Task
 * adapts Tasks.CommandTask so that subclasses write parseResponse for a typed Frame. TaskConfig
 * supplies the abort enums that CommandTask's constructor takes.
 */
package com.ralvivan.support.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Frames built from fixed-length fields and the tasks that send a request and parse the reply,
 * for SerialCommander (on the SerialLink/Tasks framework).
 */
public final class Protocol {
	private Protocol() {
	}

	/** How a task may be aborted. */
	public interface TaskConfig {
		enum AbortMode {
			Unabort
		}

		enum Abortability {
			Unabortable
		}
	}

	/** A frame of consecutive fields; its code is its type. */
	public static abstract class Frame<T> extends SerialLink.Frame<T> {
		/**
		 * Starts empty, so a frame whose subclass never calls setFields parses any input as true
		 * and encodes to no bytes.
		 */
		private Field<?>[] fields = new Field<?>[0];

		public abstract T getType();

		public abstract int getLength();

		@Override
		public T getCode() {
			return getType();
		}

		/**
		 * The array is kept as given, not copied; field order is wire order.
		 */
		protected void setFields(Field<?>... fields) {
			this.fields = fields;
		}

		/** Parses the fields one after another from the front of the bytes. */
		public boolean parse(List<Byte> bytes) {
			// Take ConstantField 0x7E followed by BytesField(2). The bytes 7E 01 02 pass, at
			// offsets 0 and 1. The bytes 7E 01 fail, because the BytesField sees only one byte.
			int offset = 0;
			for (Field<?> field : fields) {
				// The offset check guards subList, which throws when its start is past the end.
				if (offset > bytes.size() || !field.parse(bytes.subList(offset, bytes.size())))
					return false;
				offset += field.getLength();
			}
			return true;
		}

		protected byte[] encode() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Field<?> field : fields) {
				byte[] b = field.toBytes();
				out.write(b, 0, b.length);
			}
			return out.toByteArray();
		}

		public static abstract class Field<V> {
			public abstract byte[] toBytes();

			public abstract int getLength();

			public abstract boolean parse(List<Byte> bytes);

			public abstract V getValue();
		}

		/** One byte that must have the given value. */
		public static class ConstantField extends Field<Byte> {
			private final byte value;

			public ConstantField(byte value) {
				this.value = value;
			}

			@Override
			public byte[] toBytes() {
				return new byte[]{value};
			}

			@Override
			public int getLength() {
				return 1;
			}

			@Override
			public boolean parse(List<Byte> bytes) {
				// Compares only the first byte; the bytes after it are left for the next field.
				return bytes.size() >= 1 && bytes.get(0) == value;
			}

			@Override
			public Byte getValue() {
				return value;
			}
		}

		/** A fixed number of bytes of any value. */
		public static class BytesField extends Field<byte[]> {
			private final byte[] value;

			public BytesField(int length) {
				this.value = new byte[length];
			}

			@Override
			public byte[] toBytes() {
				return value.clone();
			}

			@Override
			public int getLength() {
				return value.length;
			}

			@Override
			public boolean parse(List<Byte> bytes) {
				if (bytes.size() < value.length)
					return false;
				for (int i = 0; i < value.length; i++)
					value[i] = bytes.get(i);
				return true;
			}

			@Override
			public byte[] getValue() {
				return value;
			}
		}
	}

	/** Sends one request and parses the expected reply; null when none comes in time. */
	public static abstract class Task<R, F extends Frame<R>, S, T> extends Tasks.CommandTask<R, F, S, T> {
		@SafeVarargs
		protected Task(long timeoutMs, TaskConfig.AbortMode abortMode, TaskConfig.Abortability abortability, R... expected) {
			super(timeoutMs, abortMode, abortability, expected);
		}

		protected abstract T parseResponse(F frame);

		@Override
		protected final T parseResult(F reply) {
			return parseResponse(reply);
		}
	}
}
