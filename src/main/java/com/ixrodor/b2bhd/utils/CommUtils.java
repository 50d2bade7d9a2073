package com.ixrodor.b2bhd.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class CommUtils {

	/**
	 * 当前版本名（清单里的versionName），取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
