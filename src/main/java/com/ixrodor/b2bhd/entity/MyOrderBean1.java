/*
 * Holds one product line of an order as text fields with plain getters and setters.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 订单里的一件商品（MyOrderList、OrderDetail 的 Items）
 */
public class MyOrderBean1 {
	private String ProductId = "";
	private String ProductName = "";
	private String ImageUrl = "";
	private String Pagetype = "";
	private String Sku = "";
	/**
	 * Quantity is text. An unset line reads "", which must be handled before it is parsed as a
	 * count.
	 */
	private String Qty = "";

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		this.ProductId = productId;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		this.ProductName = productName;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.ImageUrl = imageUrl;
	}

	public String getPagetype() {
		return Pagetype;
	}

	public void setPagetype(String pagetype) {
		this.Pagetype = pagetype;
	}

	public String getSku() {
		return Sku;
	}

	public void setSku(String sku) {
		this.Sku = sku;
	}

	public String getQty() {
		return Qty;
	}

	public void setQty(String qty) {
		this.Qty = qty;
	}
}
