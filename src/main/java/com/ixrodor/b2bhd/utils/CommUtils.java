/*
 * Reads the app's version name and hashes text with SHA-256.
 */
package com.ixrodor.b2bhd.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import java.security.MessageDigest;

public class CommUtils {

	/**
	 * 当前版本名（清单里的versionName），取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Callers get an empty string when the package lookup fails.
			return "";
		}
	}

	/**
	 * 文本的SHA-256摘要（十六进制）：本地只存密码的摘要，不存明文
	 */
	public static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
				// The formatter treats each byte as unsigned, so -1 prints as "ff". The 32 digest
				// bytes give 64 lowercase hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
