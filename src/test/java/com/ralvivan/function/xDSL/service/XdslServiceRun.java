/*
 * Runs XdslService inside Robolectric against a StandInModem on loopback. run() starts the modem,
 * publishes its port and host as system properties and registers LazyBinder for XdslService binds.
 * The service is held in the static field and built by stub() on the first binder call, whether
 * that call comes through LazyBinder or session(). stop() must run between tests, or the next run
 * reuses the threads, records and service left behind.
 */
package com.ralvivan.function.xDSL.service;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.ralvivan.function.testFrame.Features;
import com.ralvivan.function.xDSL.ActivityXDSL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.device.DeviceInfo;
import app.modem.StandInModem;
import io.text.util.config.DeviceConfig;

/**
 * For runs (-Dwith=com.ralvivan.function.xDSL.service.XdslServiceRun) and tests: the stand-in modem on
 * loopback (-Dwatermelon.modem.port, else a free port), a configuration with the xDSL feature saved as a
 * test saves it (before the screen opens), and the app's XdslService bound in-process, created on its first call.
 */
public class XdslServiceRun implements Runnable {
	/**
	 * Public so tests can set line values before a session and inspect the recorded commands after
	 * it.
	 */
	public final StandInModem modem = new StandInModem();
	/**
	 * Null until the first stub() call and again after stop(); shared by every instance and by
	 * LazyBinder.
	 */
	static XdslService service;

	public XdslServiceRun() {
		Features.enable("A");
	}

	@Override
	public void run() {
		try {
			// An unset property parses as 0, so the modem picks a free port, and the port it
			// actually bound is written back for readers of the property. A non-numeric value
			// throws NumberFormatException, which is wrapped like a bind failure.
			int port = modem.start(Integer.parseInt(System.getProperty("watermelon.modem.port", "0")));
			System.setProperty("watermelon.modem.port", String.valueOf(port));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("watermelon.modem.host", "127.0.0.1");
		new ActivityXDSL.ExitPrefs(RuntimeEnvironment.getApplication()).setAdStatusOut();
		// Robolectric hands this binder to every bindService call for the XdslService component
		// instead of creating the service, so LazyBinder has to create it.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), XdslService.class), new LazyBinder());
	}

	/**
	 * Ends a test: the modem off, the service's and managers' handler threads ended (destroying the
	 * service would end the process), the service's static client records and the saved configuration cleared.
	 */
	public void stop() throws java.io.IOException {
		modem.stop();
		// Quits every live HandlerThread in the JVM, not only those the service started.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread) {
				((HandlerThread) t).quit();
			}
		}
		// Static, so without this the client registrations of one test would remain in the next.
		XdslService.CmdRecorder.clientStates.clear();
		DeviceInfo.getInstance().stopAll();
		DeviceConfig.clear();
		System.clearProperty("watermelon.modem.port");
		// With the property cleared, the next run() asks for a free port again, and a null service
		// makes the next stub() build a new one.
		service = null;
	}

	/** Starts the xDSL session as its screen does (client ActivityXDSL sends Start). */
	public static void session() throws RemoteException {
		stub().setParam("ActivityXDSL", XdslService.ACTION_START);
	}

	/**
	 * Synchronized so that two threads making a first call together build only one service; later
	 * calls reuse it and fetch its binder through onBind.
	 */
	static synchronized IXdslService stub() {
		if (service == null) {
			service = Robolectric.buildService(XdslService.class).create().get();
		}
		return (IXdslService) service.onBind(null);
	}

	/**
	 * Each method forwards to stub(), so the first call creates the service, and a call after
	 * stop() creates a fresh one.
	 */
	static class LazyBinder extends IXdslService.Stub {
		public void setParam(String client, String param) throws RemoteException {
			stub().setParam(client, param);
		}

		public boolean setBundle(String client, Bundle value) throws RemoteException {
			return stub().setBundle(client, value);
		}

		public void setLongParam(String client, long codes) throws RemoteException {
			stub().setLongParam(client, codes);
		}

		public Bundle getBundle(String client) throws RemoteException {
			return stub().getBundle(client);
		}

		public void register(String client, IXdslClientLisener listener) throws RemoteException {
			stub().register(client, listener);
		}

		public void stop(String client) throws RemoteException {
			stub().stop(client);
		}

		public long[] getStatusCodes() throws RemoteException {
			return stub().getStatusCodes();
		}

		public boolean setModem(boolean autoBoot, long code) throws RemoteException {
			return stub().setModem(autoBoot, code);
		}
	}
}
