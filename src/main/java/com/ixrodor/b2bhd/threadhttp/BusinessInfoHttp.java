/*
 * Same background POST as the other request threads, tagged HTTP_BusinessInfo: the parameter map
 * goes to HttpRequest.sendPostRequest, the reply string is handed to the RequestHandler, and one
 * Message tells the handler whether to read it.
 */
package com.ixrodor.b2bhd.threadhttp;

import android.os.Message;
import android.util.Log;

import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequest;
import com.ixrodor.b2bhd.config.RequestHandler;

import java.util.Date;
import java.util.HashMap;

public class BusinessInfoHttp extends Thread{
	private RequestHandler handle = null;
	String url = null;
	HashMap<String, Object> params = null;
	String resMsg="";
	private Message message = null;
	
	public BusinessInfoHttp(RequestHandler handler, HashMap<String, Object> params) {
		super();
		if (handler != null) {
			this.handle = handler;
			this.message = handle.obtainMessage();
			this.url = "https://b2b.shop.example/AppInterface/DataSyncService.aspx?";
			this.params = params;
		}
	}
	
	public void run() {
		super.run();
		try {
			this.callHttp();
			this.message.what = Constants.HTTP_BusinessInfo;//BusinessInfoHttp代表商家信息请求
		} catch (Exception ex) {
			this.message.what = Constants.EXCEPTION;
			this.resMsg = ex.getMessage();
		} finally {
			this.handle.sendMessage(this.message);
		}			
	}
	
	private void callHttp() {
		Log.d("Time", "Callstart:"+new Date());
		String returnCodeMsg = HttpRequest.sendPostRequest(this.params, this.url, 1);
		// Stored on the handler before run posts the message, so the string is in place by the
		// time the handler sees it.
		handle.setReturnString(returnCodeMsg);
		Log.d("Time", "CallEnd:"+new Date());
	}
}
