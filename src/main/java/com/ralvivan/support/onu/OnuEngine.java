/*
 * Eager singleton that fans events out to registered listeners. addListener also hands the ONU
 * helper an error callback that fires ONU_HEART_STOP with the exception as data, ignoring the
 * error code.
 */
package com.ralvivan.support.onu;

import com.ralvivan.support.openapi.onucontrol.OnuHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ONU event source of the older screens, fed by the current ONU layer: a lost ONU channel
 * (its heartbeat failed) is told to the listeners as ONU_HEART_STOP.
 */
public final class OnuEngine {
	private static final OnuEngine instance = new OnuEngine();
	/**
	 * Copy-on-write, so fire walks a snapshot, and listeners may add or remove themselves while
	 * being called; a listener added twice is called twice.
	 */
	private final List<OnuListener> listeners = new CopyOnWriteArrayList<>();

	public static OnuEngine getInstance() {
		return instance;
	}

	public void addListener(OnuListener listener) {
		listeners.add(listener);
		OnuManager.getInstance().getHelper().setErrorListener(new OnuHelper.ErrorCallback() {
			@Override
			public void onError(Exception e, int code) {
				fire(OnuEvent.ONU_HEART_STOP, e);
			}
		});
	}

	public void removeListener(OnuListener listener) {
		listeners.remove(listener);
	}

	public void fire(OnuEvent evt, Object data) {
		for (OnuListener l : listeners) {
			l.handleOnuEvent(evt, data);
		}
	}
}
