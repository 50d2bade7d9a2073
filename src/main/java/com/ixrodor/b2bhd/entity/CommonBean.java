/*
 * Generic reply whose data is a single string; every field is empty by default.
 */
package com.ixrodor.b2bhd.entity;

/***
 * 收藏/取消收藏 接口
 */
public class CommonBean {

	public String code = "";
	public String msg = "";
	public String time = "";
	public String data = "";

}
