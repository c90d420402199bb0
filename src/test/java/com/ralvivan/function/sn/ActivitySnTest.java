/*
 * Tests ActivitySn, which offers the saved device addresses in a dialog at startup and opens the
 * chosen one in its web view. With the FetchingWebView shadow, the load reaches a local
 * HttpServer, which records the request, so the test can see that a GET for the root path arrived.
 * chooseFirstDevice stores the address under key_sn1, accepts the first dialog entry and idles the
 * looper. An address with an octet above 255 must be refused with a toast, and the activity must
 * finish.
 */
package com.ralvivan.function.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.ralvivan.function.util.FetchingWebView;
import com.ralvivan.function.util.LocalHttpServer;
import com.ralvivan.function.util.StorageUtils;
import com.ralvivan.function.util.Networks;
import com.ralvivan.watermelon.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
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
public class ActivitySnTest {

	@After
	public void restoreNetwork() {
		Networks.loopbackConfig();
	}

	private static ActivitySn chooseFirstDevice(String address) {
		// key_sn1 holds the first saved address, which the dialog lists as Equipment 1.
		StorageUtils.setConfigStringLiteral(RuntimeEnvironment.getApplication(), "key_sn1", address);
		ActivitySn sn = Robolectric.buildActivity(ActivitySn.class).setup().get();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Equipment 1:" + address, shadowOf(choice).getItems()[0].toString());
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return sn;
	}

	@Test
	public void opensTheChosenDeviceAddressInTheBrowser() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		HttpServer server = LocalHttpServer.start(0);
		try {
			String device = "127.0.0.1:" + server.getAddress().getPort();
			ActivitySn sn = chooseFirstDevice(device);
			assertEquals("http://" + device, shadowOf((WebView) sn.findViewById(R.id.WebBrowserView)).getLastLoadedUrl());
			assertTrue(LocalHttpServer.lastRequest, LocalHttpServer.lastRequest.startsWith("GET / "));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void invalidDeviceAddressIsRefused() {
		// 300 is outside 0 to 255, so this address fails validation.
		ActivitySn sn = chooseFirstDevice("300.1.1.1");
		assertEquals("The equipment address is invalid.", ShadowToast.getTextOfLatestToast());
		assertTrue(sn.isFinishing());
	}
}
