/*
 * Lazily created singleton that owns at most one ResponseAnalyser session. start builds the
 * session with the given listener only when none exists, so a listener passed to a later start is
 * ignored until stop discards the session. resume sends a probe and does nothing without a
 * session.
 */
package com.ralvivan.support.openapi;

import app.analysis.serial.ResponseAnalyser;

public class ServiceController {
	public interface ServiceEventListener {
		int EVENT_CONNECTED = 0xAB;
		int EVENT_DISCONNECTED = 0xAC;

		void onEvent(int prop, int index, int service, Object obj);
	}

	public static ServiceController instance = null;
	private ResponseAnalyser session = null;

	public static ServiceController getInstance() {
		if (instance == null) {
			instance = new ServiceController();
		}
		return instance;
	}

	/**
	 * 停止服务
	 */
	public void stop() {
		if (session != null) {
			session.stop();
			session = null;
		}
	}

	/**
	 * 开启服务
	 *
	 * @param lis
	 *            监听对象
	 */

	public boolean start(ServiceEventListener lis) {
		if (session == null) {
			session = new ResponseAnalyser(lis);
		}
		return session.start();
	}

	/**
	 * 唤醒服务
	 */
	public void resume() {
		if (session != null) {
			session.sendProbe();
		}
	}
}
