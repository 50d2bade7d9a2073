/*
 * Holds a reply's code and msg, read-only and empty by default; UpdatePassWordBean reuses it.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 只有code和msg的返回（删除浏览记录等）
 */
public class ResultBean {
	private String code = "";
	private String msg = "";

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
