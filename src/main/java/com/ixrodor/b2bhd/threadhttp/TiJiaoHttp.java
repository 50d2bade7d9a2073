/*
 * Submits a JSON body to the service's SUBMITORDERNew action on a background thread and reports
 * through a RequestHandler. The constructor builds the URL with the stored user id; run calls
 * callHttp, which stores the reply on the handler, then sends the message tagged HTTP_TiJiaoOrder
 * or EXCEPTION.
 */
package com.ixrodor.b2bhd.threadhttp;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequest;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

import java.util.Date;
import java.util.HashMap;

public class TiJiaoHttp extends Thread{
	private RequestHandler handle = null;
	String url = null;
	HashMap<String, Object> params = null;
	String resMsg="";
	private Message message = null;
	private String string = "";
	
	public TiJiaoHttp(RequestHandler handler ,Context context , String jsonString) {
		super();
		if (handler != null) {
			this.handle = handler;
			this.message = handle.obtainMessage();
			// With no stored user the default empty string is used, so the URL ends in an empty
			// UserId parameter.
			String UserId = SharePrefUtil.getString(context, Constants.USER_ID, "");
			this.url = "https://b2b.shop.example/AppInterface/DataSyncService.aspx?Action=SUBMITORDERNew"+"&UserId="+UserId;
			this.string = jsonString ;
		}
	}
	
	public void run() {
		super.run();
		try {
			this.callHttp();
			this.message.what = Constants.HTTP_TiJiaoOrder;//TiJiaoHttp代表提交订单数据的请求
		} catch (Exception ex) {
			this.message.what = Constants.EXCEPTION;
			this.resMsg = ex.getMessage();
		} finally {
			this.handle.sendMessage(this.message);
		}			
	}
	
	private void callHttp() {
		Log.d("Time", "Callstart:"+new Date());
		// Unlike the parameter-map threads, the JSON string itself is the request body.
		String returnCodeMsg =  HttpRequest.HttpPostData(this.url, this.string);
		handle.setReturnString(returnCodeMsg);
		Log.d("Time", "CallEnd:"+new Date());
	}
}
