/*
 * Sends blocking POST requests through HttpURLConnection and returns the reply body as UTF-8 text.
 * The two public methods differ only in how they build the body and which content type they send.
 * Both hand off to post, which turns a socket timeout into the TIMEOUT string and any other I/O
 * failure into a RuntimeException.
 */
package com.ixrodor.b2bhd.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 同步HTTP请求，在threadhttp的线程里调用；超时返回"连接超时！"
 */
public class HttpRequest {
	static final String TIMEOUT = "连接超时！";
	/**
	 * Used for both the connect timeout and the read timeout, so a slow server can take longer
	 * than 15 seconds in total.
	 */
	private static final int TIME_OUT_MS = 15000;

	/**
	 * 以表单方式POST参数，返回应答内容
	 */
	public static String sendPostRequest(HashMap<String, Object> params, String url, int type) {
		StringBuilder body = new StringBuilder();
		try {
			// Pairs follow HashMap iteration order, not insertion order. Each key and value is
			// URL-encoded, so {"name": "a b"} becomes "name=a+b", and a null value is sent as the
			// text "null".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return post(url, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * 以JSON文本为请求体POST，返回应答内容
	 */
	public static String HttpPostData(String url, String json) {
		return post(url, json, "application/json; charset=UTF-8");
	}

	private static String post(String url, String body, String contentType) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// An error status makes getInputStream throw an IOException, which reaches the caller
			// as a RuntimeException.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) reply.write(buf, 0, n);
			in.close();
			conn.disconnect();
			return reply.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return TIMEOUT;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
