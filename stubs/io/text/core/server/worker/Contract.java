package io.text.core.server.worker;

import com.ralvivan.support.openapi.ResultCallback;
import com.ralvivan.support.openapi.TrafficStats;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the platform SDK's traffic-test server worker: a thread that listens on the given
 * TCP port, takes one client and counts the bytes it sends, reporting each step to the callback.
 * An accept that times out is retried the given number of times.
 */
public class Contract extends Thread {

	/** True once the last worker has ended. */
	public static volatile boolean stopped = false;

	private final ResultCallback callback;
	private int timeoutSeconds;
	private int port;
	private int retryCount;
	private int bufferSize;
	private volatile ServerSocket server;
	private volatile Socket client;
	private volatile boolean shutdown;

	public Contract(ResultCallback callback, String apBssid) {
		super("TrafficWorker");
		this.callback = callback;
		stopped = false;
	}

	public void setTimeoutAndPort(int timeoutSeconds, int port) {
		this.timeoutSeconds = timeoutSeconds;
		this.port = port;
	}

	public void setLimits(int retryCount, int priority, int maxSize, int bufferSize) {
		this.retryCount = retryCount;
		this.bufferSize = bufferSize;
	}

	public void shutdown() {
		shutdown = true;
		closeQuietly();
	}

	@Override
	public void run() {
		try {
			server = new ServerSocket(port);
			server.setSoTimeout(timeoutSeconds * 1000);
			Socket socket = null;
			for (int tries = 0; socket == null && !shutdown; tries++) {
				try {
					socket = server.accept();
				} catch (SocketTimeoutException e) {
					callback.onEvent(ResultCallback.EVENT_TIMEOUT, TrafficStats.STATE_CONNECTING, tries + 1, null);
					if (tries + 1 >= retryCount) {
						return;
					}
				}
			}
			if (socket == null) {
				return;
			}
			client = socket;
			callback.onEvent(ResultCallback.EVENT_OPENED, TrafficStats.STATE_ACTIVE, TrafficStats.KIND_ONE,
					socket.getRemoteSocketAddress());
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[Math.max(bufferSize, 1)];
			long total = 0;
			int n;
			while (!shutdown && (n = in.read(buffer)) > 0) {
				total += n;
				callback.onEvent(ResultCallback.EVENT_DATA, TrafficStats.STATE_ACTIVE, n, total);
			}
		} catch (IOException e) {
			if (!shutdown) {
				callback.onEvent(ResultCallback.EVENT_ERROR, TrafficStats.STATE_CLOSED, TrafficStats.KIND_ONE, e);
			}
		} finally {
			closeQuietly();
			stopped = true;
			callback.onEvent(ResultCallback.EVENT_CLOSED, TrafficStats.STATE_CLOSED, TrafficStats.KIND_ONE, null);
		}
	}

	private void closeQuietly() {
		try {
			if (client != null) {
				client.close();
			}
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
