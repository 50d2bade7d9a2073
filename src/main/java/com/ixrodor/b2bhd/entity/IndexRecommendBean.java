/*
 * Wraps a reply made of code, msg and a list of recommended products, all read-only. Because the
 * fields are private and have no setters, values can only arrive by reflection, as a JSON
 * deserializer does.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/**
 * 首页 今日推荐（EDITORRECOMMEND）
 */
public class IndexRecommendBean {
	private String code = "";
	private String msg = "";
	/**
	 * Null until filled, so check it before iterating.
	 */
	private List<RecommendOne> data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<RecommendOne> getData() {
		return data;
	}

	/**
	 * 推荐商品
	 */
	public static class RecommendOne {
		private String ProductId = "";
		private String ProductName = "";
		private String ImageUrl = "";
		private String MarketPrice = "";

		public String getProductId() {
			return ProductId;
		}

		public String getProductName() {
			return ProductName;
		}

		public String getImageUrl() {
			return ImageUrl;
		}

		public String getMarketPrice() {
			return MarketPrice;
		}
	}
}
