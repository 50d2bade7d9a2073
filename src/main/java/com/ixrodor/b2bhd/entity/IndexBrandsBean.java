/*
 * Home page brands, kept under brandList rather than data and with no time field; each has an id,
 * name and logo.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 首页推荐品牌
 *
 */
public class IndexBrandsBean {

	public String code = "";
	public String msg = "";
	public List<BrandOne> brandList;

	public static class BrandOne{
		public String BrandId = "";
		public String BrandName = "";
		public String Logo = "";
	}
}
