package com.ixrodor.b2bhd.config;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * One static HttpUtils shared by all callers, so every request goes through the same client and
 * its settings.
 */
public class HttpRequestClient {
	private static HttpUtils http = new HttpUtils();

	public static void get(String url, RequestParams params, RequestCallBack<String> handler) {
		// Runs asynchronously; the result or failure comes back through the handler.
		http.send(HttpMethod.GET, url, params, handler);
	}

	public static void post(String url, RequestParams params, RequestCallBack<String> handler) {
		http.send(HttpMethod.POST, url, params, handler);
	}
}
