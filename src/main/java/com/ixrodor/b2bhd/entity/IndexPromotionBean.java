/*
 * Promoted products under productList, each with an id, image, name, discount text and market
 * price, all strings; there is no time field.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 909精选品牌->产品展示
 */
public class IndexPromotionBean {
	public String code = "";
	public String msg = "";
	public List<PromotionOne> productList;

	public static class PromotionOne{
		public String ProductId = "";
		public String ImageUrl = "";
		public String ProductName = "";
		public String DiscountShow = "";
		public String MarketPrice = "";
	}
}
