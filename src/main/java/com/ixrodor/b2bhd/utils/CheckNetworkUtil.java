/*
 * Reports whether there is an active network that says it is available.
 */
package com.ixrodor.b2bhd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断是否有网（同BaseActivity.isNetworkConnected）
 */
public class CheckNetworkUtil {

	public static boolean isNetworkConnected(Context context) {
		// A null context, or no active network, gives false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// An active network can still report itself unavailable, and in that case the
				// result is false.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
