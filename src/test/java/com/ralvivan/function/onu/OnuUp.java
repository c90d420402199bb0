/*
 * Starts StandInOnu on loopback in the constructor, serves it on a daemon thread and calls
 * OnuManager.init, printing its result. run() is empty, so constructing the class is the whole
 * effect.
 */
package com.ralvivan.function.onu;

import app.onu.standin.StandInOnu;

import com.ralvivan.support.onu.OnuManager;

/**
 * For runs of the older ONU screens (-Dwith=com.ralvivan.function.onu.OnuUp): the stand-in ONU on
 * loopback (-Dwatermelon.onu.port, else a free port), initialised through the ONU layer before the
 * screen opens, as the ONU init screen leaves it.
 */
public class OnuUp implements Runnable {
	public OnuUp() throws Exception {
		System.setProperty("watermelon.onu.host", "127.0.0.1");
		// Passes any chosen port on, defaulting to 0 for a free one; after start the property is
		// overwritten with the port actually bound so the ONU layer connects there.
		System.setProperty("watermelon.onu.port", System.getProperty("watermelon.onu.port", "0"));
		StandInOnu onu = new StandInOnu();
		System.setProperty("watermelon.onu.port", String.valueOf(onu.start()));
		Thread t = new Thread(onu, "stand-in-onu");
		// Daemon, so the serving loop does not keep the JVM alive when the run ends.
		t.setDaemon(true);
		t.start();
		// init is called only after the serving thread has started, so the ONU can answer it.
		System.out.println("ONU init: " + OnuManager.getInstance().init());
	}

	@Override
	public void run() {
	}
}
