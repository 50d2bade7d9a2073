/*
 * Handler that keeps a reply string for subclasses and stores an empty string in place of
 * HttpRequest.TIMEOUT; the argument must not be null, because equals is called on it.
 */
package com.ixrodor.b2bhd.config;

import android.os.Handler;
import android.os.Message;

/**
 * 处理返回handle
 */
public class RequestHandler extends Handler {
	/*** 
	 * 结果
	 */
	protected String returnString = null;
	
	public void setReturnString(String returnString) {
		if (returnString.equals(HttpRequest.TIMEOUT))this.returnString = "";
		else this.returnString = returnString;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
