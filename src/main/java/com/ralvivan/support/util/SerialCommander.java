/*
 * Owns one serial port descriptor, the output stream that tasks write to, and a daemon reader
 * thread. Tasks register under a request key. Tasks.CommandTask.execute holds taskLock and calls
 * write, which reopens the port when it was closed but not stopped. The reader collects bytes and
 * lets the FrameParser cut frames from the front of its buffer. It then offers every frame to
 * every registered task, and each task decides by code whether to take it.
 */
package com.ralvivan.support.util;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A serial port carrying request/reply frames. Requests are keyed to tasks (see Tasks and
 * Protocol); a reader thread splits the incoming bytes into frames with the FrameParser and hands
 * each frame to the task waiting for its code and to the listening tasks. After close() the next
 * task reopens the port; stop() ends it for good.
 */
public class SerialCommander<Q, R, F extends SerialLink.Frame<R>> {

	private final String path;
	private final int baudRate;
	/**
	 * Looked up by request key; registering the same key again replaces the earlier task.
	 */
	private final Map<Q, Tasks.Task<R, F, ?, ?>> tasks = new HashMap<Q, Tasks.Task<R, F, ?, ?>>();
	/**
	 * Package-private lock taken by CommandTask.execute, so only one command runs on the port at a
	 * time.
	 */
	final Object taskLock = new Object();
	private FrameParser<F> parser;
	private FileDescriptor fd;
	private FileOutputStream out;
	private volatile Thread reader;

	private volatile boolean stopped;

	protected SerialCommander(String path, int baudRate) {
		this.path = path;
		this.baudRate = baudRate;
	}

	/** Opens the port now, or with the first task if it cannot be opened now. */
	public static <Q, R, F extends Protocol.Frame<R>> SerialCommander<Q, R, F> open(String path, int baudRate) {
		SerialCommander<Q, R, F> commander = new SerialCommander<Q, R, F>(path, baudRate);
		try {
			// A failed open is printed and ignored. fd stays null, so the first write tries to
			// open again.
			commander.open();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return commander;
	}

	public void register(Q request, Tasks.Task<R, F, ?, ?> task) {
		// The task must be linked here before it can execute, since execute writes through link.
		task.link = this;
		tasks.put(request, task);
	}

	public Tasks.Task<R, F, ?, ?> getTask(Q request) {
		return tasks.get(request);
	}

	public void setFrameParser(FrameParser<F> parser) {
		this.parser = parser;
	}

	public synchronized void open() throws IOException {
		// Returns at once while a port is open, so repeated calls never start a second reader.
		if (fd != null)
			return;
		fd = SerialPort.open(path, baudRate, 258);
		out = new FileOutputStream(fd);
		final FileInputStream in = new FileInputStream(fd);
		reader = new Thread("serial " + path) {
			@Override
			public void run() {
				// The thread passes itself so readLoop can tell when closePort has dropped it or a
				// later open has replaced it.
				readLoop(this, in);
			}
		};
		// A daemon thread, so the reader never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Closes the port; the next task opens it again. */
	public void close() throws IOException {
		closePort();
	}

	/** Closes the port for good. */
	public void stop() {
		stopped = true;
		closePort();
	}

	synchronized void closePort() {
		if (fd == null)
			return;
		// Setting reader to null makes the loop test fail even while the thread is busy. The
		// interrupt wakes it from its 10 ms sleep.
		reader.interrupt();
		reader = null;
		SerialPort.close(fd);
		fd = null;
		out = null;
	}

	synchronized void write(byte[] bytes) throws IOException {
		// After stop() no reopen happens, so out stays null and the next check throws.
		if (!stopped && fd == null)
			open();
		if (out == null)
			throw new IOException("serial port closed: " + path);
		out.write(bytes);
		out.flush();
	}

	private void readLoop(Thread self, FileInputStream in) {
		List<Byte> buffer = new ArrayList<Byte>();
		List<F> frames = new ArrayList<F>();
		byte[] chunk = new byte[256];
		while (reader == self && !self.isInterrupted()) {
			try {
				// Polls available() every 10 ms instead of blocking in read, so the loop keeps
				// seeing changes to the reader field.
				if (in.available() <= 0) {
					Thread.sleep(10);
					continue;
				}
				int n = in.read(chunk);
				for (int i = 0; i < n; i++)
					buffer.add(chunk[i]);
			} catch (IOException e) {
				return;
			} catch (InterruptedException e) {
				return;
			}
			// Without a parser, incoming bytes are dropped rather than buffered.
			if (parser == null) {
				buffer.clear();
				continue;
			}
			// Bytes the parser leaves in buffer are joined by the next chunk, so a frame split
			// across reads is decoded once it is complete.
			parser.splitFrames(buffer, frames);
			for (F frame : frames)
				dispatch(frame);
			frames.clear();
		}
	}

	private void dispatch(F frame) {
		List<Tasks.Task<R, F, ?, ?>> all;
		synchronized (tasks) {
			// The copy is taken under the map's monitor and the tasks are called outside it, so no
			// lock is held while tasks run.
			all = new ArrayList<Tasks.Task<R, F, ?, ?>>(tasks.values());
		}
		for (Tasks.Task<R, F, ?, ?> task : all)
			task.offer(frame);
	}

	/** A request's bytes. */
	public static abstract class Request {
		public abstract byte[] toBytes();
	}

	/** Where a request comes from; the DMM tasks take none. */
	public enum RequestSource {
		NULL
	}

	/** Takes whole frames from the front of the buffer, leaving an unfinished tail. */
	public static abstract class FrameParser<F> {
		public abstract void splitFrames(List<Byte> buffer, List<F> frames);
	}

	public static final class ByteFormat {
		private ByteFormat() {
		}

		public static String formatBytes(byte[] bytes) {
			return SerialLink.Bytes.toHex(bytes);
		}

		public static String formatByte(Byte b) {
			return SerialLink.Bytes.toHex(b);
		}
	}
}
