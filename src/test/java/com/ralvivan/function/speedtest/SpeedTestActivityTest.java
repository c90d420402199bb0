package com.ralvivan.function.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;


import com.cardiomood.android.controls.gauge.SpeedometerGauge;
import com.ralvivan.function.util.LocalHttpServer;
import com.ralvivan.function.util.Networks;
import com.ralvivan.function.util.Wait;
import com.ralvivan.watermelon.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

	private static String text(SpeedTestActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void gaugeShowsSpeedOfBytesReceivedFromTheServer() throws Exception {
		HttpServer server = LocalHttpServer.start(0);
		try {
			final SpeedTestActivity screen = startTest("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
			Wait.until(() -> !"-".equals(text(screen, R.id.idSpeedTestMainActivity_Head_Speed_tvAverage)), 30000);
			assertTrue(Float.parseFloat(text(screen, R.id.idSpeedTestMainActivity_Head_Speed_tvAverage)) > 0);
			assertTrue(Float.parseFloat(text(screen, R.id.idSpeedTestMainActivity_Head_Speed_tvMax)) > 0);
			assertTrue(((SpeedometerGauge) screen.findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer)).getSpeed() > 0);

			screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).performClick();
			Wait.until(() -> screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled(), 30000);
			assertEquals("Test finished", text(screen, R.id.idSpeedTestMainActivity_tip_tvTip));
		} finally {
			server.stop(0);
		}
	}

	private static SpeedTestActivity startTest(String url) {
		Networks.wiredOnly();
		SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.idSpeedTestMainActivity_settings_url_etUrlOfDestination)).setText(url);
		screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).performClick();
		return screen;
	}

	@Test
	public void failureStaysShownAfterTheTestEnds() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final SpeedTestActivity screen = startTest("http://127.0.0.1:" + port + "/stream");
		Wait.until(() -> screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled()
				&& text(screen, R.id.idSpeedTestMainActivity_tip_tvTip).startsWith("Failed: "), 30000);
	}

	@Test
	public void stopEndsConnectionsTheServerNeverAnswers() throws Exception {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final List<Socket> held = new CopyOnWriteArrayList<Socket>();
		// Set when the server lets the connections go, so that a stop waiting on them returns at last.
		final AtomicBoolean freed = new AtomicBoolean();
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					held.add(s);
					if (freed.get()) {
						s.close();
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
		Thread freer = new Thread(() -> {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				return;
			}
			freed.set(true);
			try {
				server.close();
				for (Socket s : held) {
					s.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		acceptor.start();
		try {
			final SpeedTestActivity screen = startTest("http://127.0.0.1:" + server.getLocalPort() + "/stream");
			Wait.until(() -> held.size() == 4, 30000);
			freer.start();
			screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).performClick();
			assertFalse(freed.get());
			Wait.until(() -> screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled(), 30000);
			assertEquals("Test finished", text(screen, R.id.idSpeedTestMainActivity_tip_tvTip));
		} finally {
			freer.interrupt();
			server.close();
			for (Socket s : held) {
				s.close();
			}
		}
	}

	@Test
	public void refusesWithWifiOnAndBadUrls() {
		SpeedTestActivity screen = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
		TextView url = screen.findViewById(R.id.idSpeedTestMainActivity_settings_url_etUrlOfDestination);
		assertTrue(url.getText().toString().startsWith("http://"));
		((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).performClick();
		assertEquals(screen.getString(R.string.idPleaseTurnOffWifi), ShadowToast.getTextOfLatestToast());

		Networks.wiredOnly();
		url.setText("file:/x");
		screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).performClick();
		assertEquals("Bad URL", ShadowToast.getTextOfLatestToast());
		url.setText("no url");
		screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).performClick();
		assertEquals("Bad URL", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
	}
}
