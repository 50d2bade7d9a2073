/*
 * Holds one saved favourite as text fields plus a list of SKU strings, each reached through a
 * plain getter and setter.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/**
 * 我的收藏（MyFav 的 List）
 */
public class MyCollectionbean {
	private String FavId = "";
	private String ProductId = "";
	private String ProductName = "";
	private String ImageUrl = "";
	/**
	 * The sale flag is text, not a boolean, so callers test it by comparing strings.
	 */
	private String IsOnSale = "";
	private String MarketPrice = "";
	/**
	 * Starts null, unlike the String fields. setSkus keeps the caller's own list, so later changes
	 * to that list show through getSkus.
	 */
	private List<String> Skus;

	public String getFavId() {
		return FavId;
	}

	public void setFavId(String favId) {
		this.FavId = favId;
	}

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

	public String getIsOnSale() {
		return IsOnSale;
	}

	public void setIsOnSale(String isOnSale) {
		this.IsOnSale = isOnSale;
	}

	public String getMarketPrice() {
		return MarketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.MarketPrice = marketPrice;
	}

	public List<String> getSkus() {
		return Skus;
	}

	public void setSkus(List<String> skus) {
		this.Skus = skus;
	}
}
