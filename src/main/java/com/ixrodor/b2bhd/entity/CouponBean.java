/*
 * Holds one coupon as text fields with getter and setter pairs; MyCouponBean reuses it unchanged.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 优惠券（可用优惠券列表 GetAvailableCoupon）
 */
public class CouponBean {
	/**
	 * Fields start as "", so values that were never set read back as empty strings.
	 */
	private String CouponCode = "";
	private String CouponName = "";
	/**
	 * Prices and dates stay text, so comparing a coupon's LimitPrice with an order total means
	 * parsing both first.
	 */
	private String CouponPrice = "";
	private String LimitPrice = "";
	private String StartDate = "";
	private String EndDate = "";

	public String getCouponCode() {
		return CouponCode;
	}

	public void setCouponCode(String couponCode) {
		this.CouponCode = couponCode;
	}

	public String getCouponName() {
		return CouponName;
	}

	public void setCouponName(String couponName) {
		this.CouponName = couponName;
	}

	public String getCouponPrice() {
		return CouponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.CouponPrice = couponPrice;
	}

	public String getLimitPrice() {
		return LimitPrice;
	}

	public void setLimitPrice(String limitPrice) {
		this.LimitPrice = limitPrice;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		this.StartDate = startDate;
	}

	public String getEndDate() {
		return EndDate;
	}

	public void setEndDate(String endDate) {
		this.EndDate = endDate;
	}
}
