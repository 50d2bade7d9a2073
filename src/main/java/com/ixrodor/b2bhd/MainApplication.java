/*
 * Starts the Bugly crash reporter with this app's id when the application process creates its
 * Application object, before any activity runs.
 */
package com.ixrodor.b2bhd;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends Application {
	public static long createTime;

	private static final String APPID = "YOUR_BUGLY_APP_ID";
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(this, APPID, true);
	}
}
