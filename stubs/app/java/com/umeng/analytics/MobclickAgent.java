// Plain stand-in for Umeng analytics' MobclickAgent: no analytics service here, so the calls record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
