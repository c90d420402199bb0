/*
 * Process-wide singleton that creates the partial wake lock on the first acquire and then reuses
 * it.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock for the whole app.
 */
public final class WakeLockManager {

	private static final WakeLockManager instance = new WakeLockManager();

	private PowerManager.WakeLock wakeLock;

	private WakeLockManager() {
	}

	public static WakeLockManager getInstance() {
		return instance;
	}

	public synchronized void acquire(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "watermelon:support");
		}
		// Acquiring only when the lock is not held keeps the default reference count at one, so a
		// single release frees it however often acquire was called.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public synchronized void release() {
		// A release without a prior acquire does nothing rather than throwing.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
