/*
 * Flash sale reply whose data splits the offers into Buying and Comming lists of the same entry
 * type.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 首页激情秒杀
 */
public class IndexSeckillBean {

	public String code = "";
	public String msg = "";
	public String time = "";
	public SeckillsingleTime data;

	/**
	 * Both lists stay null until assigned.
	 */
	public static class  SeckillsingleTime{
		public List<SeckillOne> Buying;
		public List<SeckillOne> Comming;
	}

	/**
	 * Each offer keeps its dates, prices and quantities as strings, so callers must parse them
	 * before comparing times or counting stock, for example RemainQty against LimitQty.
	 */
	public static class SeckillOne{
		public String CountDownId = "";
		public String ProductId = "";
		public String EndDate = "";
		public String Description = "";
		public String Sequence = "";
		public String Price = "";
		public String Status = "";
		public String LimitQty = "";
		public String ProductCode = "";
		public String Sku = "";
		public String ImageUrl = "";
		public String BaseQty = "";
		public String StartDate = "";
		public String TotalQty = "";
		public String PayTimeType = "";
		public String PayEndTime = "";
		public String PayLastHour = "";
		public String EachLimtQty = "";
		public String RemainQty = "";
		public String DefaultBuyCount = "";
		public String SkuName = "";
		public String B2BSKU = "";
		public String ProductModel = "";
		public String ColorValue = "";
		public String OriginalPrice = "";
		public String LastSaleDate = "";
	}
}
