/*
 * Flat list of categories, each holding a name and an id; data starts null and the strings start
 * empty.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 分类 数据展示
 */
public class CategoryLeftBean {

	public String code = "";
	public String msg = "";
	public List<CategoryLefOne> data;

	public static class CategoryLefOne{
		public String Name = "" ;
		public String CategoryId = "" ;
	}
}
