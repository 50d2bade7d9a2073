/*
 * Hot recommendation list, each entry holding an id, keywords and a category id; the list starts
 * null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 热门推荐
 */
public class HotRcommendBean {

	public String code = "";
	public String time = "";
	public String msg = "";
	public List<HotRecommendOne> data;

	public static class HotRecommendOne{
		public String Id = "";
		public String Keywords = "";
		public String CategoryId = "";
	}
}
