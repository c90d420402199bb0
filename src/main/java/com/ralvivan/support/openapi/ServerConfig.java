/*
 * Keeps process-wide settings in static fields and hands them to a single worker Contract when
 * start builds one. Setters only change the stored values, which reach only workers built later,
 * so settings must be made before start. Every callback these methods make passes EVENT_CANCELLED
 * first, with a TrafficStats state and kind telling the cases apart.
 */
package com.ralvivan.support.openapi;

import io.text.core.server.worker.Contract;

/**
 * 配置服务端参数
 */
public class ServerConfig {
	public static final int DEFAULT_SCAN_TIMEOUT = 20;
	public static final int DEFAULT_PORT = 5555;
	public static final int DEFAULT_RETRY_COUNT = 10;
	public static final int DEFAULT_PRIORITY = 10;
	public static final int DEFAULT_MAX_SIZE = 10000;
	public static final int DEFAULT_BUFFER_SIZE = 10000;

	public static int scanInterval = 5;
	private static int scanTimeout = DEFAULT_SCAN_TIMEOUT;
	private static int scanPort = DEFAULT_PORT;
	private static int retryCount = DEFAULT_RETRY_COUNT;
	private static int priority = DEFAULT_PRIORITY;
	private static int maxSize = DEFAULT_MAX_SIZE;
	private static int bufferSize = DEFAULT_BUFFER_SIZE;
	private static Contract worker = null;

	/**
	 * 设置扫描间隔
	 * 
	 * @param interval
	 *            扫描间隔时间
	 */
	public static void setScanInterval(int interval) {
		scanInterval = interval;
	}

	/**
	 * 设置扫描超时时间和端口号
	 * 
	 * @param timeout
	 *            超时时间
	 * @param port
	 *            端口号
	 */
	public static void setScanPortAndTimeout(int timeout, int port) {
		scanTimeout = timeout;
		scanPort = port;
	}

	/**
	 * 设置缓存配置信息
	 * 
	 * @param priority
	 *            优先级
	 * @param maxSize
	 *            最大值
	 * @param bufferSize
	 *            缓存大小
	 */
	public static void setBufferConfig(int priority, int maxSize, int bufferSize) {
		ServerConfig.priority = priority;
		ServerConfig.maxSize = maxSize;
		ServerConfig.bufferSize = bufferSize;
	}

	/**
	 * 设置重试次数
	 * 
	 * @param cnt
	 *            连接次数
	 */
	public static void setRetryCount(int cnt) {
		retryCount = cnt;
	}

	public static void stop(ResultCallback cb) {
		// Shuts down only a worker that exists and whose class-wide stopped flag is false;
		// otherwise the callback, if any, gets STATE_CLOSED with KIND_TWO.
		if (worker != null && !Contract.stopped) {
			worker.shutdown();
		} else {
			if (cb != null) {
				cb.onEvent(ResultCallback.EVENT_CANCELLED, TrafficStats.STATE_CLOSED,
						TrafficStats.KIND_TWO, null);
			}
		}
	}

	public static void start(ResultCallback callback, String apBssid) {
		// A new worker is built when none exists or the previous one has stopped; with a null
		// callback nothing happens in either branch.
		if ((worker == null) || (Contract.stopped)) {
			if (callback != null) {
				worker = new Contract(callback, apBssid);
				// The settings are copied into the worker here, before start runs it.
				worker.setTimeoutAndPort(scanTimeout, scanPort);
				worker.setLimits(retryCount, priority, maxSize, bufferSize);
				worker.setPriority(Thread.MAX_PRIORITY);
				worker.start();
				// STATE_IDLE with KIND_ONE means a new worker was launched. STATE_CLOSED with
				// KIND_ONE below means one was already running.
				callback.onEvent(ResultCallback.EVENT_CANCELLED,
						TrafficStats.STATE_IDLE, TrafficStats.KIND_ONE, null);
			}
		} else {
			if (callback != null) {
				callback.onEvent(ResultCallback.EVENT_CANCELLED,
						TrafficStats.STATE_CLOSED, TrafficStats.KIND_ONE, null);
			}
		}
	}
}
