/*
 * Sends one request down each of the app's two request paths and waits for the reply: a
 * BusinessInfoHttp thread that delivers a Message to a RequestHandler, and HttpRequestClient.post
 * with an xUtils RequestCallBack. Each test writes the reply into a one-element array from its
 * callback and polls that array with TestHost.waitFor.
 */
package com.ixrodor.b2bhd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.threadhttp.BusinessInfoHttp;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both of the app's request paths reach the server stand-in and come back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	@Test
	public void threadRequestComesBackToItsHandler() {
		TestHost.server();
		System.setProperty("http.proxyPort", "1"); // plain HTTP closed: the request goes over HTTPS
		// One-element arrays let the anonymous handler hand values back to the test method, since
		// captured locals must be effectively final.
		final Message[] got = new Message[1];
		final String[] reply = new String[1];
		RequestHandler handler = new RequestHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles a dispatched Message once handleMessage
				// returns, and its fields would then be cleared.
				got[0] = Message.obtain(msg);
				reply[0] = returnString;
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Action", "GETGUIDEIMGFORPAD");
		params.put("Version", 0);
		params.put("Type", 1);
		new BusinessInfoHttp(handler, params).start();
		assertTrue(TestHost.waitFor(() -> got[0] != null, 10000));
		assertEquals(22, got[0].what);
		// The reply is also the assertion message, so a failure shows what actually came back.
		assertTrue(reply[0], reply[0].contains("\"code\":\"0\""));
	}

	@Test
	public void clientPostComesBackToItsCallBack() {
		TestHost.server();
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "USERLOGINEX");
		params.addBodyParameter("account", "demo");
		params.addBodyParameter("password", "123456");
		HttpRequestClient.post("http://b2b.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				reply[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure fills reply too, so the wait ends at once and the assertion below prints
				// the error text instead of timing out.
				reply[0] = "failure: " + msg;
			}
		});
		assertTrue(TestHost.waitFor(() -> reply[0] != null, 10000));
		assertTrue(reply[0], reply[0].contains("\"userinfo\""));
	}
}
