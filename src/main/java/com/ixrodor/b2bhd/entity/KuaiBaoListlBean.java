/*
 * News list under contentList, each item holding a title, a content id and a link; the list starts
 * null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 首页->Item展示
 */
public class KuaiBaoListlBean {

	public String code = "";
	public String msg = "";
	public List<KuaiBaoOne> contentList;

	public static class KuaiBaoOne{
		public String Title = "";
		public String ContentID = "";
		public String Link = "";
	}
}
