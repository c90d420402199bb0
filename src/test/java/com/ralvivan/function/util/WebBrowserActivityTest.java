/*
 * Tests WebBrowserActivity against a LocalHttpServer started on a free port before each test and
 * stopped after it. FetchingWebView makes page loads reach that server. Downloads are started by
 * calling the WebView's recorded download listener directly. Results are read from dialogs,
 * toasts, NetSpeedStats.SpeedDisplay and lastRequest, while Wait.until keeps the main looper
 * running for work on other threads.
 */
package com.ralvivan.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvivan.watermelon.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchingWebView.class)
public class WebBrowserActivityTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = LocalHttpServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// stop(0) closes at once without waiting for exchanges still running.
		server.stop(0);
	}

	@Test
	public void loadsHomePageAndMetersADownloadFromBytesReceived() {
		// Wi-Fi has to be off for a download to be accepted, as the refusal test below shows.
		Networks.wiredOnly();
		// The homepage is stored before the activity is built, so its first load goes to the local
		// server.
		StorageUtils.putConfigString(RuntimeEnvironment.getApplication(), "webConfigHomepage", base + "/home");
		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
		// lastRequest is the failure message, so a failure prints what the server actually
		// received.
		assertTrue(LocalHttpServer.lastRequest, LocalHttpServer.lastRequest.startsWith("GET /home"));

		WebView page = browser.findViewById(R.id.WebBrowserView);
		// 8000000 bytes spans many 65536-byte writes from the server, so the meter sees many
		// chunks.
		shadowOf(page).getDownloadListener().onDownloadStart(base + "/file/big.bin?size=8000000", "", "",
				"application/octet-stream", 8000000);
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals("Download statistics"), 30000);
		// rxBytes must equal the full size exactly.
		assertEquals(8000000, NetSpeedStats.SpeedDisplay.rxBytes);
		assertTrue(NetSpeedStats.SpeedDisplay.rxRate > 0);
		String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(report, report.contains("Average speed: " + NetSpeedStats.SpeedDisplay.rxText));
		// Draws the progress view into a 480x800 bitmap with the final statistics. No assertion
		// follows, so only an exception would fail here.
		browser.progressView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// Cleared first so the assertion below shows that the negative button sent a new GET for
		// the same file.
		LocalHttpServer.lastRequest = null;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GET /file/big.bin?size=8000000", LocalHttpServer.lastRequest);
	}

	@Test
	public void downloadIsRefusedWhileWifiIsOn() {
		// Networks.wiredOnly is not called here, so Wi-Fi is not turned off. The download must be
		// refused with a toast while the page stays shown.
		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
		WebView page = browser.findViewById(R.id.WebBrowserView);
		shadowOf(page).getDownloadListener().onDownloadStart(base + "/file/small.bin?size=1000", "", "", "", 1000);
		Wait.until(() -> ShadowToast.getLatestToast() != null, 30000);
		assertEquals("Please turn off the wireless network and turn on the wired one.", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isShown());
	}

	@Test
	public void addressBarShowsAfterAPageFailsToLoad() {
		WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
		WebView page = browser.findViewById(R.id.WebBrowserView);
		// The recorded WebViewClient is called directly, as if a host lookup had failed.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://nowhere.invalid/");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, browser.findViewById(R.id.WebBrowserTop).getVisibility());
	}
}
