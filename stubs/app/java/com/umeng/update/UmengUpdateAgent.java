// Plain stand-in for Umeng update's UmengUpdateAgent: an update service that always answers "no update" (status 1).
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** 没有新版本 */
	private static final int STATUS_NO = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/**
	 * Ignored here; in Umeng's agent, true limits update checks to Wi-Fi.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	// 在主线程回调，监听器在回调时读取（调用方可能在检查之后才设置监听器）
	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onUpdateReturned(STATUS_NO, new UpdateResponse());
			}
		});
	}
}
