// Stand-in for xUtils 2's HttpUtils: async HTTP over HttpURLConnection, callback on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	private static final int TIME_OUT_MS = 15000;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Starts at 0 here, so without configRequestRetryCount a failed connection is not retried; the
	 * library's HttpUtils retries 3 times by default.
	 */
	private int retryCount = 0;

	/** IO出错时重试的次数 */
	public HttpUtils configRequestRetryCount(int count) {
		retryCount = count;
		return this;
	}

	/**
	 * Returns nothing and calls only onFailure or onSuccess; the library's send returns an
	 * HttpHandler and also reports onStart and onLoading.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final int retries = retryCount;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				for (int i = 0; i <= retries; i++) {
					try {
						body = request(method, url, params);
						error = null;
						break;
					} catch (HttpException e) {
						error = e; // 服务器已应答，不重试
						break;
					} catch (IOException e) {
						error = new HttpException(e.toString(), e);
					}
				}
				final String result = body;
				final HttpException failure = error;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (failure != null) callBack.onFailure(failure, failure.getMessage());
						else callBack.onSuccess(new ResponseInfo<T>((T) result));
					}
				});
			}
		});
	}

	private static String request(HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
		if (params == null) params = new RequestParams();
		if (method == HttpMethod.GET) {
			String query = params.toQuery();
			if (query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIME_OUT_MS);
			conn.setReadTimeout(TIME_OUT_MS);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				OutputStream out;
				if (params.hasFile()) {
					String boundary = "----HttpUtils2" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					out = conn.getOutputStream();
					params.writeMultipart(out, boundary);
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					out = conn.getOutputStream();
					out.write(params.toQuery().getBytes("UTF-8"));
				}
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) throw new HttpException(code + " " + conn.getResponseMessage(), null);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) reply.write(buf, 0, n);
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
