/*
 * Gives each ONU screen test a local ONU server on loopback, seeded with GPON identity values and
 * one TR069 WAN. It also offers helpers to power the ONU up, read the latest dialog message and
 * wait on the main looper. Before each test, system properties point the app at a fresh temp root
 * and at the server's host and port; after each test, the channel is destroyed and the server
 * stopped. Subclasses call initOnu when a screen needs a powered ONU, and tests that check a
 * refusal leave it out.
 */
package com.ralvivan.function.newonu;

import app.onu.standin.StandInOnu;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Screens against the stand-in ONU shell on loopback; files under a temporary platform root.
 */
public abstract class OnuScreenTestBase {
	/**
	 * Subclasses use this to change the server's values and to read back what a screen wrote.
	 */
	protected StandInOnu onu;

	@Before
	public void startOnu() throws Exception {
		// A new temp directory for each test keeps files written by one test out of the next.
		System.setProperty("watermelon.root", java.nio.file.Files.createTempDirectory("onu").toString());
		System.setProperty("watermelon.onu.host", "127.0.0.1");
		// Port 0 is set before the server is built; the port start() returns then replaces it, so
		// the app connects to the port the server actually bound.
		System.setProperty("watermelon.onu.port", "0");
		onu = new StandInOnu();
		System.setProperty("watermelon.onu.port", String.valueOf(onu.start()));
		// The server loop runs on a daemon thread, so a server left running does not keep the JVM
		// alive.
		Thread t = new Thread(onu);
		t.setDaemon(true);
		t.start();
		// These are the values the screens read from the ONU; loid01 is the LOID SettingScreenTest
		// expects.
		onu.set("GPON_ONU", "SerialNumber", "ABCD12345678");
		onu.set("GPON_ONU", "Password", "0123456789");
		onu.set("GPON_LOIDAuth", "LOID", "loid01");
		onu.set("DeviceInfo_devParaDynamic", "ManufacturerOUI", "00E0FC");
		onu.set("DeviceInfo_devParaDynamic", "SerialNum", "ABCD12345678");
		onu.set("DeviceInfo", "ExtendVersion", "V1.0.2");
		onu.set("prolinecmd", "xponmode_display", "gpon");
		// LinkedHashMap keeps the WAN's keys in insertion order.
		Map<String, String> wan = new LinkedHashMap<>();
		wan.put("ServiceList", "TR069");
		wan.put("ISP", "0");
		wan.put("VLANMode", "TAG");
		wan.put("VLANID", "46");
		onu.addWan(wan);
	}

	/** Powers up the ONU through the ONU layer, as the ONU home screen does before the others open. */
	protected static void initOnu() {
		com.ralvivan.support.openapi.onucontrol.OnuHelper helper =
				com.ralvivan.support.openapi.onucontrol.OnuHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// Each step is asserted, so a failed power-up stops the test here rather than showing
		// later as a timeout.
		org.junit.Assert.assertTrue(helper.createChannel());
		org.junit.Assert.assertTrue(helper.initTestChannel());
		org.junit.Assert.assertEquals(com.ralvivan.support.openapi.onucontrol.OnuEnums.InitResult.SUCCESS,
				helper.initOnu(com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType.GPON, false));
		OnuTestBase.setStopped(true);
	}

	/** The message of the dialog shown last; null while no dialog with a message has shown. */
	protected static String dialogMessage() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Returns null both when no dialog has shown and when the latest one has no
		// android.R.id.message view.
		android.widget.TextView m = d == null ? null : d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	@After
	public void stopOnu() throws Exception {
		// The channel is closed before the server stops.
		com.ralvivan.support.openapi.onucontrol.OnuHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).destroyChannel();
		onu.stop();
	}

	/** Runs main-looper tasks until cond holds (background work posts back to the main thread). */
	protected static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// Gives up with an AssertionError after 20 seconds; each round runs pending main-looper
		// tasks and then sleeps 20 ms.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while (!cond.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
