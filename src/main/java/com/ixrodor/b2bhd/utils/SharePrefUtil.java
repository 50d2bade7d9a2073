/*
 * Stores and reads settings in one private preferences file. There are typed pairs for strings,
 * ints, booleans and longs, plus a pair for serializable objects kept as Base64 text. Each call
 * opens the same file by name, and every write uses commit, so the value is written before the
 * call returns.
 */
package com.ixrodor.b2bhd.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * 本地配置：应用的所有设置都存在同一个SharedPreferences文件里
 */
public class SharePrefUtil {

	private final static String SP_NAME = "b2bhd_config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit blocks until the write finishes; its success flag is ignored.
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// Reading a key that was stored under another type throws ClassCastException, so each key
		// must keep one type throughout.
		return getSp(context).getString(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveLong(Context context, String key, long value) {
		getSp(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getSp(context).getLong(key, defValue);
	}

	/**
	 * 保存对象(须可序列化)，序列化后以Base64存入；传null则删除
	 */
	public static void saveObj(Context context, String key, Object obj) {
		if (obj == null) {
			getSp(context).edit().remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The whole object graph must be serializable. If it is not, writeObject throws, the
			// error is only printed, and the old value stays in place.
			oos.writeObject(obj);
			oos.close();
			getSp(context).edit().putString(key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取对象，没有保存过时返回null
	 */
	public static Object getObj(Context context, String key) {
		// Any stored string under this key is treated as Base64 data. Text that cannot be decoded,
		// or a changed class, sends control to the catch, so null means either absent or
		// unreadable.
		String str = getSp(context).getString(key, null);
		if (str == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
