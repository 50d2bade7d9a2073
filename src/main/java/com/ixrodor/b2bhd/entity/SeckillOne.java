/*
 * Holds one record of twenty-six text values as a plain mutable object, with one getter and one
 * setter per field and no other behaviour. Nothing here validates, converts or links the values.
 * Every field is a String, including those named as prices, quantities and dates, so any
 * comparison or arithmetic is left to the caller.
 */
package com.ixrodor.b2bhd.entity;

public class SeckillOne {

	/**
	 * Each field starts as an empty string, so a field that was never set reads as "" rather than
	 * null; a setter can still store null, since none of them checks its argument.
	 */
	private String CountDownId="";
	private String ProductId="";
	private String EndDate="";
	private String Description="";
	private String Sequence="";
	/**
	 * Price, OriginalPrice and the quantity fields hold text, not numbers, so a caller doing
	 * arithmetic must parse them and decide what to do with the empty default.
	 */
	private String Price="";
	private String Status="";
	private String LimitQty="";
	private String ProductCode="";
	private String Sku="";
	private String ImageUrl="";
	private String BaseQty="";
	/**
	 * StartDate, EndDate, PayEndTime and LastSaleDate are kept as unparsed strings, and nothing
	 * here checks that a start comes before an end.
	 */
	private String StartDate="";
	private String TotalQty="";
	private String PayTimeType="";
	private String PayEndTime="";
	private String PayLastHour="";
	private String EachLimtQty="";
	private String RemainQty="";
	private String DefaultBuyCount="";
	private String SkuName="";
	private String B2BSKU="";
	private String ProductModel="";
	private String ColorValue="";
	private String OriginalPrice="";
	private String LastSaleDate="";

	/**
	 * Getters return the stored reference and setters replace it, with no copying; String is
	 * immutable, so sharing the reference cannot alter the held value.
	 */
	public String getCountDownId() {
		return CountDownId;
	}
	public void setCountDownId(String countDownId) {
		CountDownId = countDownId;
	}
	public String getProductId() {
		return ProductId;
	}
	public void setProductId(String productId) {
		ProductId = productId;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getSequence() {
		return Sequence;
	}
	public void setSequence(String sequence) {
		Sequence = sequence;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getLimitQty() {
		return LimitQty;
	}
	public void setLimitQty(String limitQty) {
		LimitQty = limitQty;
	}
	public String getProductCode() {
		return ProductCode;
	}
	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}
	public String getSku() {
		return Sku;
	}
	public void setSku(String sku) {
		Sku = sku;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getBaseQty() {
		return BaseQty;
	}
	public void setBaseQty(String baseQty) {
		BaseQty = baseQty;
	}
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getTotalQty() {
		return TotalQty;
	}
	public void setTotalQty(String totalQty) {
		TotalQty = totalQty;
	}
	public String getPayTimeType() {
		return PayTimeType;
	}
	public void setPayTimeType(String payTimeType) {
		PayTimeType = payTimeType;
	}
	public String getPayEndTime() {
		return PayEndTime;
	}
	public void setPayEndTime(String payEndTime) {
		PayEndTime = payEndTime;
	}
	public String getPayLastHour() {
		return PayLastHour;
	}
	public void setPayLastHour(String payLastHour) {
		PayLastHour = payLastHour;
	}
	/**
	 * The accessor names follow the field name exactly, so getEachLimtQty and setEachLimtQty are
	 * the names callers must use.
	 */
	public String getEachLimtQty() {
		return EachLimtQty;
	}
	public void setEachLimtQty(String eachLimtQty) {
		EachLimtQty = eachLimtQty;
	}
	public String getRemainQty() {
		return RemainQty;
	}
	public void setRemainQty(String remainQty) {
		RemainQty = remainQty;
	}
	public String getDefaultBuyCount() {
		return DefaultBuyCount;
	}
	public void setDefaultBuyCount(String defaultBuyCount) {
		DefaultBuyCount = defaultBuyCount;
	}
	public String getSkuName() {
		return SkuName;
	}
	public void setSkuName(String skuName) {
		SkuName = skuName;
	}
	public String getB2BSKU() {
		return B2BSKU;
	}
	public void setB2BSKU(String b2bsku) {
		B2BSKU = b2bsku;
	}
	public String getProductModel() {
		return ProductModel;
	}
	public void setProductModel(String productModel) {
		ProductModel = productModel;
	}
	public String getColorValue() {
		return ColorValue;
	}
	public void setColorValue(String colorValue) {
		ColorValue = colorValue;
	}
	public String getOriginalPrice() {
		return OriginalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}
	public String getLastSaleDate() {
		return LastSaleDate;
	}
	public void setLastSaleDate(String lastSaleDate) {
		// Like every other setter, this one overwrites the value without comparing it with
		// StartDate or any other field.
		LastSaleDate = lastSaleDate;
	}
	

}
