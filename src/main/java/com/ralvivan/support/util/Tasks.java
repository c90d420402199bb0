/*
 * Tasks are registered on a SerialCommander, which sets their link and offers them every decoded
 * frame on its reader thread. A CommandTask builds a request in execute, writes it, and blocks the
 * caller until offer delivers an accepted frame or the timeout passes; it then turns that frame
 * into its result. A ListenTask instead forwards accepted frames to a Callback once listen has
 * been called.
 */
package com.ralvivan.support.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The tasks a SerialLink runs: a CommandTask sends one request and waits for a reply whose code it
 * expects; a ListenTask hands every frame with an expected code to its callback.
 */
public final class Tasks {
	private Tasks() {
	}

	public static abstract class Task<R, F extends SerialLink.Frame<R>, S, T> implements Protocol.TaskConfig {
		/**
		 * The codes this task takes; a frame is accepted only when its getCode is in this set.
		 */
		final Set<R> expected;
		/**
		 * Set by SerialCommander.register. CommandTask.execute writes through it, so a task must
		 * be registered before it executes.
		 */
		SerialCommander<?, R, F> link;

		@SafeVarargs
		protected Task(R... expected) {
			this.expected = new HashSet<R>(Arrays.asList(expected));
		}

		boolean accepts(F frame) {
			return expected.contains(frame.getCode());
		}

		/** Called on the link's reader thread for every decoded frame. */
		abstract void offer(F frame);

		public abstract T execute(S source);
	}

	public static abstract class CommandTask<R, F extends SerialLink.Frame<R>, S, T> extends Task<R, F, S, T> {
		private final long timeoutMs;
		/**
		 * waiting and reply are guarded by this task's monitor, which offer on the reader thread
		 * and execute on the caller's thread share.
		 */
		private boolean waiting;
		private F reply;

		@SafeVarargs
		protected CommandTask(long timeoutMs, AbortMode abortMode, Abortability abortability, R... expected) {
			super(expected);
			this.timeoutMs = timeoutMs;
		}

		protected abstract byte[] buildRequest(S source);

		protected abstract T parseResult(F reply);

		/** Ends one execution. */
		protected void finish() {
			synchronized (this) {
				waiting = false;
			}
		}

		/** Forgets the last reply. */
		protected void reset() {
			synchronized (this) {
				reply = null;
			}
		}

		@Override
		synchronized void offer(F frame) {
			// Only the first accepted frame while waiting is kept. Later frames, and frames that
			// arrive between executions, are dropped.
			if (waiting && reply == null && accepts(frame)) {
				reply = frame;
				notifyAll();
			}
		}

		/**
		 * Sends the request and waits for an expected reply. Null when none comes within the
		 * timeout or the port fails; a task that expects nothing returns at once.
		 */
		@Override
		public T execute(S source) {
			// Lock order is taskLock, then this. offer takes only this, so the reader can deliver
			// a frame while execute waits.
			synchronized (link.taskLock) {
				try {
					synchronized (this) {
						reply = null;
						// With no expected codes, waiting is false, the wait loop is skipped, and
						// parseResult gets null.
						waiting = !expected.isEmpty();
					}
					try {
						link.write(buildRequest(source));
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
					F result;
					synchronized (this) {
						long end = System.currentTimeMillis() + timeoutMs;
						// Say timeoutMs is 500 and a reply comes after 120 ms: wait returns on
						// notifyAll and the loop ends with reply set. A spurious wakeup recomputes
						// left from end, so the total wait stays near 500 ms at most.
						while (waiting && reply == null) {
							long left = end - System.currentTimeMillis();
							if (left <= 0)
								break;
							wait(left);
						}
						result = reply;
					}
					if (result == null && !expected.isEmpty())
						return null;
					return parseResult(result);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				} finally {
					// Clears waiting on every path, so frames that come after a timeout are not
					// stored.
					finish();
				}
			}
		}
	}

	public static abstract class ListenTask<R, F extends SerialLink.Frame<R>, S, T> extends Task<R, F, S, T> {
		private volatile Callback<F> callback;
		private volatile boolean listening;

		@SafeVarargs
		protected ListenTask(R... expected) {
			super(expected);
		}

		public void setCallback(Callback<F> callback) {
			this.callback = callback;
		}

		/** From now on every expected frame goes to the callback. */
		protected void listen() {
			listening = true;
		}

		@Override
		void offer(F frame) {
			Callback<F> c = callback;
			// callback is read once into c, so a concurrent setCallback(null) cannot lead to a
			// call on null. The callback runs on the reader thread.
			if (listening && c != null && accepts(frame))
				c.onReceive(frame);
		}

		public static abstract class Callback<F> {
			protected abstract void onReceive(F result);
		}
	}
}
