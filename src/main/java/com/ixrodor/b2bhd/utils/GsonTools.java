package com.ixrodor.b2bhd.utils;

import com.google.gson.Gson;

/**
 * json转实体类
 */
public class GsonTools {

	/**
	 * 把服务器返回的json解析成cls对象；json格式不对时抛出异常
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		// Creates a new Gson on each call. JSON keys map to field names with exact case, so
		// "ProductId" fills a field named ProductId.
		return new Gson().fromJson(gsonString, cls);
	}
}
