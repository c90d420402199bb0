/*
 * Shared plumbing for a device connection. The subclass opens inputStream and outputStream, then
 * onStreamsOpened starts a daemon thread that copies every read into dataQueue for the receiving
 * side. Events (created, opened, sent, idle, error, closed) fan out over a copy-on-write list, so
 * listeners can be added or removed while an event is being delivered. The closed flag, set by
 * release before the streams close, keeps the reader's exit from being reported as an error.
 */
package app.core.support.connection;

import sdk.device.comm.channel.ConnectionListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Streams, the queue of received chunks filled by a reader thread, and the listener events.
 */
public abstract class BaseConnection implements Connection {
	/** The reply ends at the shell prompt when a command names no end markers. */
	private static final String PROMPT = System.getProperty("watermelon.onu.prompt", "# ");
	protected final LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
	protected volatile InputStream inputStream;
	protected volatile OutputStream outputStream;
	protected volatile boolean closed;
	private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private Thread reader;

	@Override
	public void setListener(ConnectionListener listener) {
		// Null and already registered listeners are ignored, so each listener gets one call per
		// event.
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	@Override
	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	@Override
	public String sendAndReceive(String request, int timeoutMs, String[] ends) throws IOException, InterruptedException {
		send(request);
		return receive(timeoutMs, ends == null || ends.length == 0 ? new String[]{PROMPT} : ends);
	}

	protected void clearCache() {
		dataQueue.clear();
	}

	/** The network is set up once, when the client is first created. */
	protected void onClientCreated() throws IOException {
		setup();
		for (ConnectionListener l : listeners) l.onCreated();
	}

	/** Starts the reader thread that moves received bytes into dataQueue. */
	protected void onStreamsOpened() {
		closed = false;
		// Captures this session's stream, so the thread keeps reading it even if the field is
		// later replaced.
		final InputStream in = inputStream;
		reader = new Thread("onu-reader") {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						// buf is reused by the next read, so each chunk gets its own exact-length
						// copy.
						byte[] chunk = new byte[n];
						System.arraycopy(buf, 0, chunk, 0, n);
						dataQueue.offer(chunk);
					}
				} catch (IOException e) {
					if (!closed) onError(e);
					return;
				}
				// End of stream without a release counts as a lost link and is reported to
				// listeners.
				if (!closed) onError(new IOException("连接已断开"));
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	protected void onConnected() {
		for (ConnectionListener l : listeners) l.onOpened();
	}

	protected void onCommandSent(String msg) {
		for (ConnectionListener l : listeners) l.onSent(msg);
	}

	protected void onIdle() {
		for (ConnectionListener l : listeners) l.onIdle();
	}

	protected void onError(Exception e) {
		for (ConnectionListener l : listeners) l.onError(e);
	}

	protected void onReleased() {
		for (ConnectionListener l : listeners) l.onClosed();
	}

	@Override
	public void close() {
		disconnect();
		release();
	}

	/** Closes the session's streams; the reader thread ends with them. */
	@Override
	public synchronized void release() {
		// Set first, so the reader, whose read fails or ends once the stream closes, reports
		// nothing.
		closed = true;
		try {
			if (inputStream != null) inputStream.close();
			if (outputStream != null) outputStream.close();
		} catch (IOException ignored) {
			// already closed
		}
		// Drops chunks not yet consumed, so a later session does not see this one's replies.
		dataQueue.clear();
	}
}
