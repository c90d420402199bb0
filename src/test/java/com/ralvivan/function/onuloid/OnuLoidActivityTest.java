/*
 * Checks the ONU LOID form screen under Robolectric. Once the form has finished loading, typing a
 * LOID and a password must build the page address in the URL field. Confirming must then hand that
 * address to the browser activity, which loads it in its web view. An empty LOID must start
 * nothing. Every test first waits for the confirm button to become enabled, and the network setup
 * is put back after each test.
 */
package com.ralvivan.function.onuloid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralvivan.function.util.WebBrowserActivity;
import com.ralvivan.function.util.Wait;
import com.ralvivan.function.util.Networks;
import com.ralvivan.watermelon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OnuLoidActivityTest {

	/**
	 * Resets the network setup through Networks after every test, so a change made by one test
	 * does not carry into the next.
	 */
	@After
	public void restoreNetwork() {
		Networks.loopbackConfig();
	}

	/**
	 * Builds and starts the activity, then blocks for up to 30000 ms until the confirm button is
	 * enabled, because the tests type and click only after that point.
	 */
	private static OnuLoidActivity ready() {
		final OnuLoidActivity form = Robolectric.buildActivity(OnuLoidActivity.class).setup().get();
		Wait.until(() -> form.findViewById(R.id.onu_button_confirm).isEnabled(), 30000);
		return form;
	}

	@Test
	public void typedLoidAndPasswordGoToTheOnuPage() {
		OnuLoidActivity form = ready();
		((EditText) form.findViewById(R.id.onu_edit_loid)).setText("LOID123");
		((EditText) form.findViewById(R.id.onu_edit_passwd)).setText("pw456");
		// The password goes into passwd and the LOID into sn, so typing LOID123 and pw456 must
		// give exactly this string in the URL field.
		String url = "http://192.168.1.1/cgi-bin/itms?username=useradmin&passwd=pw456&sn=LOID123";
		assertEquals(url, ((EditText) form.findViewById(R.id.onu_edit_url)).getText().toString());

		form.findViewById(R.id.onu_button_confirm).performClick();
		// Moves the main looper's clock on by one second, so any posted or delayed work behind the
		// click has run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent browser = shadowOf(form).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(url, browser.getStringExtra("url"));
		// Starting the browser with the same intent checks the far end: the url extra must reach
		// the web view as its last loaded address.
		WebBrowserActivity page = Robolectric.buildActivity(WebBrowserActivity.class, browser).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.WebBrowserView)).getLastLoadedUrl());
	}

	@Test
	public void incompleteFormIsRefused() {
		OnuLoidActivity form = ready();
		((EditText) form.findViewById(R.id.onu_edit_loid)).setText("");
		form.findViewById(R.id.onu_button_confirm).performClick();
		// Two seconds of idling gives any delayed start time to happen, so a null next activity
		// means the click started nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
