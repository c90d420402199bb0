/*
 * Wraps one OkHttp client to send form-encoded POST requests and return the reply body as text,
 * mapping every I/O failure to null.
 */
package com.ralvivan.function.util;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpPoster {
	private static final String logTag = "HttpUtil";
	private final OkHttpClient client;

	public HttpPoster() {
		client = createClient();
	}

	/**
	 * Entries with null values are left out, and a null map gives an empty form body.
	 */
	private static RequestBody buildFormBody(Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		if(params!=null){
			for (String key : params.keySet()) {
				String post_value = params.get(key);
				if (post_value != null) {
					builder.add(key, post_value);
				}
			}
		}
		return builder.build();
	}

	/**
	 * A call fails with an IOException if connecting takes over 8 seconds or if no data arrives
	 * for 20 seconds between reads.
	 */
	private OkHttpClient createClient() {
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		builder.readTimeout(20, TimeUnit.SECONDS);
		builder.connectTimeout(8, TimeUnit.SECONDS);
		return builder.build();
	}
	
	/**
	 * Blocks the calling thread until the reply arrives, so it must not run on Android's main
	 * thread. The HTTP status is not checked, so the body of an error reply is returned like any
	 * other text.
	 */
	public String post(String url, Map<String, String> extras) {
		RequestBody formBody = buildFormBody(extras);
		Request request = new Request.Builder()
				.post(formBody)
				.url(url)
				.build();

		try {
			ResponseBody response = client.newCall(request).execute().body();
			if(response != null){
				return  response.string();
			}
		} catch (IOException e) {
			// an unreachable server reads as no answer
		}
		return null;
	}
}
