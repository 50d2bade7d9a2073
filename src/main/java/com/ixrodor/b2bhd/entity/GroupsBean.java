/*
 * Holds one cart group title as text, empty until set.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 购物车分组标题（促销规则名）
 */
public class GroupsBean {
	private String title = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
