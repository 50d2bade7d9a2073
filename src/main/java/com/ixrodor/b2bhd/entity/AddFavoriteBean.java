/*
 * Result of adding a favourite: message, status code and time, each empty by default.
 */
package com.ixrodor.b2bhd.entity;

/***
 * 加入收藏
 */
public class AddFavoriteBean {

	public String msg = "";
	public String code = "";
	public String time = "";

}
