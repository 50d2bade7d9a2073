/*
 * Wraps a reply made of code, msg and one page of orders. All fields are private with getters
 * only, so they are filled by reflection or stay at their defaults.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/**
 * 我的订单列表（MyOrderList），一页订单
 */
public class PersonalMyOrderBean {
	private String code = "";
	private String msg = "";
	/**
	 * Null until filled, as is the order list inside it.
	 */
	private PersonalMyOrderOne data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public PersonalMyOrderOne getData() {
		return data;
	}

	/**
	 * 分页数据；页码等为文本，用前先转成数字
	 */
	public static class PersonalMyOrderOne {
		private String PageSize = "";
		private String PageIndex = "";
		private String TotalRecord = "";
		private List<MyOrderBean> List;

		public String getPageSize() {
			return PageSize;
		}

		public String getPageIndex() {
			return PageIndex;
		}

		public String getTotalRecord() {
			return TotalRecord;
		}

		public List<MyOrderBean> getList() {
			return List;
		}
	}
}
