/*
 * Serializable item record that mixes product, cart and promotion fields, among them image, SKU,
 * quantity, subtotal, prices, colour and two promotion lists, most of them read and written
 * through getter and setter pairs.
 */
package com.ixrodor.b2bhd.entity;

import java.io.Serializable;
import java.util.List;

public class IndexGalleryItemData implements Serializable {
	/**
	 * A fixed version id, so a stream written by an earlier form of the class still reads back
	 * after compatible field changes; a mismatched id makes reading fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5863060338944937521L;
	private String SkuCode;
	private String ImageUrl;
	private String IsSelected;
	/**
	 * Name and ProductName are separate fields, each with its own accessors.
	 */
	private String Name;
	private String PageType;
	private String Quantity;
	private String SubTotal;
	private String ProductName;
	private String DiscountShow;

	/**
	 * Only the int and boolean fields start with values, 0 and false; every other field is null
	 * until set.
	 */
	private int id;
	private String ProductId;
	/**
	 * The capitalised Price has no accessor; getPrice and setPrice use the lowercase price below,
	 * so the two fields hold separate values.
	 */
	private String Price;
	private String price;
	private String RuleName;
	private String ColorValue;
	private boolean promotionFlg;
	/**
	 * setPromotionList and setLstCartGifts store the list object they are passed, and the getters
	 * return that same object, so callers share it.
	 */
	private List<PromotionProductBean> promotionList;
	private String OriginalPrice;
	private List<OrderPromotionProductBean> LstCartGifts;

	public String getSkuCode() {
		return SkuCode;
	}

	public void setSkuCode(String skuCode) {
		SkuCode = skuCode;
	}

	public String getIsSelected() {
		return IsSelected;
	}

	public void setIsSelected(String isSelected) {
		IsSelected = isSelected;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPageType() {
		return PageType;
	}

	public void setPageType(String pageType) {
		PageType = pageType;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public String getSubTotal() {
		return SubTotal;
	}

	public void setSubTotal(String subTotal) {
		SubTotal = subTotal;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	
	
	public String getDiscountShow() {
		return DiscountShow;
	}

	public void setDiscountShow(String discountShow) {
		DiscountShow = discountShow;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRuleName() {
		return RuleName;
	}

	public void setRuleName(String ruleName) {
		RuleName = ruleName;
	}

	public String getColorValue() {
		return ColorValue;
	}

	public void setColorValue(String colorValue) {
		ColorValue = colorValue;
	}

	public List<PromotionProductBean> getPromotionList() {
		return promotionList;
	}

	public void setPromotionList(List<PromotionProductBean> promotionList) {
		this.promotionList = promotionList;
	}

	public boolean getPromotionFlg() {
		return promotionFlg;
	}

	public void setPromotionFlg(boolean promotionFlg) {
		this.promotionFlg = promotionFlg;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}

	public List<OrderPromotionProductBean> getLstCartGifts() {
		return LstCartGifts;
	}

	public void setLstCartGifts(List<OrderPromotionProductBean> lstCartGifts) {
		LstCartGifts = lstCartGifts;
	}

}
