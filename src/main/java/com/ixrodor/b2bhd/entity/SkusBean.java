/*
 * Wraps a response made of a code, a message and a data object whose only content is a list of
 * Skus entries, each a flat set of text values. SkusBean and its nested SkusOne and Skus classes
 * are plain holders with getters and setters and no logic.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

public class SkusBean {

	private String code="";
	private String msg="";
	/**
	 * Unlike the string fields, data has no default and stays null until setData is called.
	 */
	private SkusOne data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public SkusOne getData() {
		return data;
	}

	public void setData(SkusOne data) {
		this.data = data;
	}

	public static class SkusOne{
		/**
		 * The list is null, not empty, until setSkus is called, so a caller iterating it must
		 * check for null first.
		 */
		private List<Skus> skus;

		public List<Skus> getSkus() {
			return skus;
		}

		public void setSkus(List<Skus> skus) {
			this.skus = skus;
		}

	}
	public static class Skus{
		/**
		 * Every Skus field starts as an empty string; DiscountPrice and the four Packag fields are
		 * text and are not parsed here.
		 */
		private String ColorValue="";
		private String DiscountPrice="";
		private String Packag0="";
		private String Packag1="";
		private String Packag2="";
		private String Packag3="";
		private String SKU="";
		private String StatusName="";
		private String SAU="";
		private String SkuPackageCar="";
		private String ProductModel="";

		public String getColorValue() {
			return ColorValue;
		}

		public void setColorValue(String colorValue) {
			ColorValue = colorValue;
		}

		public String getDiscountPrice() {
			return DiscountPrice;
		}

		public void setDiscountPrice(String discountPrice) {
			DiscountPrice = discountPrice;
		}

		public String getPackag0() {
			return Packag0;
		}

		public void setPackag0(String packag0) {
			Packag0 = packag0;
		}

		public String getPackag1() {
			return Packag1;
		}

		public void setPackag1(String packag1) {
			Packag1 = packag1;
		}

		public String getPackag2() {
			return Packag2;
		}

		public void setPackag2(String packag2) {
			Packag2 = packag2;
		}

		public String getPackag3() {
			return Packag3;
		}

		public void setPackag3(String packag3) {
			Packag3 = packag3;
		}

		public String getSKU() {
			return SKU;
		}

		/**
		 * The parameters sKU and sAU are copied unchanged into SKU and SAU, with no checking.
		 */
		public void setSKU(String sKU) {
			SKU = sKU;
		}

		public String getStatusName() {
			return StatusName;
		}

		public void setStatusName(String statusName) {
			StatusName = statusName;
		}

		public String getSAU() {
			return SAU;
		}

		public void setSAU(String sAU) {
			SAU = sAU;
		}

		public String getProductModel() {
			return ProductModel;
		}

		public void setProductModel(String productModel) {
			ProductModel = productModel;
		}

		public String getSkuPackageCar() {
			return SkuPackageCar;
		}

		public void setSkuPackageCar(String skuPackageCar) {
			SkuPackageCar = skuPackageCar;
		}


	}


}
