/*
 * Category tree two levels deep: each first-level entry holds its name, its id and a C2List of
 * second-level entries; the lists start null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 所有分类列表
 */
public class CategoryAllBean {

	public String code = "";
	public String msg = "";
	public String time = "";
	public List<CategoryFirstBean> data;

	public static class CategoryFirstBean{
		public String Name = "" ;
		public String CategoryId = "" ;
		public List<CategorySecBean> C2List;
	}

	public static class CategorySecBean{
        public String Name = "" ;
        public String CategoryId = "" ;
    }
}
