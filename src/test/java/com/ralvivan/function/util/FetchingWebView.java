/*
 * Replaces loadUrl on Robolectric's WebView shadow. It keeps the recording that ShadowWebView
 * does, then blocks the calling thread until the whole loopback response has been read.
 */
package com.ralvivan.function.util;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;

/**
 * Robolectric's WebView fetches nothing; this shadow also GETs the pages it is asked to load from
 * a loopback server, so that the page receives what the browser sent. Other hosts are not fetched.
 */
@Implements(WebView.class)
public class FetchingWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// The super call keeps the URL recorded, so tests can still ask the shadow for the last
		// loaded URL.
		super.loadUrl(url);
		if (url.startsWith("http://127.0.0.1")) {
			try (InputStream in = new URL(url).openStream()) {
				while (in.read() != -1) {
				}
			} catch (Exception e) {
				// A failed fetch surfaces as an unchecked exception from loadUrl and fails the
				// test instead of passing silently.
				throw new RuntimeException(e);
			}
		}
	}
}
