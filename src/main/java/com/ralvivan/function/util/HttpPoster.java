package com.ralvivan.function.util;

import h.c0;
import h.d0;
import h.f0;
import h.z;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpPoster {
	private static final String logTag = "HttpUtil";
	private final z client;

	public HttpPoster() {
		client = createClient();
	}

	private static d0 buildFormBody(Map<String, String> params) {
		h.s.a_2 builder = new h.s.a_2();
		if(params!=null){
			for (String key : params.keySet()) {
				String post_value = params.get(key);
				if (post_value != null) {
					builder.a(key, post_value);
				}
				String paramLine = "post_Params===" + key + "====" + params.get(key);
			}
		}
		return builder.a();
	}

	private z createClient() {
		z.b_2 builder = new z().r();
		builder.d(20, TimeUnit.SECONDS);
		builder.b(8, TimeUnit.SECONDS);
		return builder.a();
	}
	
	public String post(String url, Map<String, String> extras) {
		d0 formBody = buildFormBody(extras);
		c0 request = new c0.a_2()
				.c(formBody)
				.b(url)
				.a();

		f0 response = client.a(request).T().r();
		if(response != null){
			return  response.x();
		}
		return null;
	}
}
