/*
 * Holds one gift item as read-only text fields; there are no setters, so values arrive only by
 * reflection.
 */
package com.ixrodor.b2bhd.entity;

import java.io.Serializable;

/**
 * 结算时购物车行的赠品（ORDERCARTNEW 的 LstCartGifts）；随OrderProductionBean放进Bundle，所以可序列化
 */
public class OrderPromotionProductBean implements Serializable {
	/**
	 * A fixed value keeps a serialized form readable after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3170512841632298105L;
	private String ProductId = "";
	private String ThumbnailsUrl = "";
	private String Name = "";
	private String Quantity = "";

	public String getProductId() {
		return ProductId;
	}

	public String getThumbnailsUrl() {
		return ThumbnailsUrl;
	}

	public String getName() {
		return Name;
	}

	public String getQuantity() {
		return Quantity;
	}
}
