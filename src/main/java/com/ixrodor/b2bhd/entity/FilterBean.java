/*
 * Filter options reply: data groups brand, category, price and stock choices, each in a list that
 * stays null until assigned, and every string field defaults to empty.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

public class FilterBean {
	
	public String code = "";
	public String msg = "";
	public FilterAll data;
	public String time = "";

	public static class FilterAll{
		public List<BrandFOne> Brands;
		public List<CategoryFOne> Categories;
		public List<PriceFOne> Price;
		public List<AmountFOne> Amount;
	}
	
	/** 品牌筛选 */
	public static class BrandFOne {
		/**
		 * A brand choice holds its id, names, logo, theme and display order, all as strings.
		 */
		public String BrandId = "";
		public String BrandName = "";
		public String BrandSpell = "";
		public String Logo = "";
		public String Theme = "";
		public String DisplaySequence = "";
		public String CompanyUrl = "";
	}

	/** 分类筛选 */
	public static class CategoryFOne {
		/**
		 * A category choice carries the full category record as strings, including its depth,
		 * parent id and product count.
		 */
		public String AssociatedProductType = "";
		public String CategoryId = "";
		public String Depth = "";
		public String Description = "";
		public String DisplaySequence = "";
		public String HasChildren = "";
		public String ImageUrl = "";
		public String Meta_Description = "";
		public String Meta_Keywords = "";
		public String Meta_Title = "";
		public String Name = "";
		public String Notes1 = "";
		public String Notes2 = "";
		public String Notes3 = "";
		public String Notes4 = "";
		public String Notes5 = "";
		public String ParentCategoryId = "";
		public String Path = "";
		public String ProductCounts = "";
		public String RewriteName = "";
		public String SKUPrefix = "";
		public String SeoImageAlt = "";
		public String SeoImageTitle = "";
		public String SeoUrl = "";
		public String Status = "";
		public String Theme = "";
	}

	/** 价格筛选 */
	public static class PriceFOne{
		public String PriceBegin = "";
		public String PriceEnd = "";
		public String PriceName = "";
	}
	
	/** 库存筛选 */
	public static class AmountFOne{
		public String AmountBegin = "";
		public String AmountEnd = "";
		/**
		 * Stock ranges reuse the field name PriceName for their label.
		 */
		public String PriceName = "";
	}
}
