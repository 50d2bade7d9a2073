/*
 * Holds one promotion rule with purchase-side and discount-side product and SKU fields: twenty-one
 * strings plus an int id, behind plain getters and setters. It implements Serializable. No field
 * has an initializer, so the strings read null and id reads 0 until set. Setters store values as
 * given, with no parsing or cross-field checks.
 */
package com.ixrodor.b2bhd.entity;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class PromotionProductBean implements Serializable {
    /**
     * Java serialization checks this id on read; changing it makes earlier serialized instances
     * fail to load.
     */
    private static final long serialVersionUID = 245181492135982635L;
    /**
     * id is the only primitive field, so an unset bean reports 0 rather than null. Code that
     * treats 0 as "no id" cannot tell an unset bean from one whose id really is 0.
     */
    private int id;// 唯一标识
    private String priceId;// 质保期id
    private String promotionCode;// 促销编号
    private String purProductId;// 购买产品id
    private String purProductCode;// 购买产品编号
    /**
     * Quantities are text. For example, purProductQuantity "2" must go through Integer.parseInt
     * before any comparison, and parsing null or "" throws NumberFormatException.
     */
    private String purProductQuantity;// 购买产品份数
    private String purSkuId;// 购买产品SKUid
    private String purSkuCode;// 购买产品SKU编号
    private String purSkuQuantity;// 购买SKU份数
    private String piscountProductId;// 优惠产品id
    private String piscountProductCode;// 优惠产品编号
    private String piscountSkuId;// 优惠产品SKUid
    private String piscountSkuCode;// 优惠产品SKU编号
    /**
     * piscountType is a string, so tests must use equals("1") and the like, not ==. Nothing in
     * this class keeps piscountValue consistent with the chosen type.
     */
    private String piscountType;// 优惠类型(1打折2送产品3返金額)
    private String piscountTypeName;// 優惠類型名稱
    private String piscountValue;// 優惠金額(優惠類型为打折時存折扣率)
    private String remark;// 備註
    private String modifiedUser;// 更新者
    private String productFreePic;// 產品赠送图
    /**
     * productCode and productName are stored apart from purProductCode and piscountProductCode,
     * and no link between them is enforced here.
     */
    private String productCode;// 产品编号
    private String productName;// 优惠产品名
    /**
     * discountValue is a separate field from piscountValue; setting one never changes the other.
     */
    private String discountValue;// 优惠值

    public String getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductFreePic() {
        return productFreePic;
    }

    public void setProductFreePic(String productFreePic) {
        this.productFreePic = productFreePic;
    }

    public String getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(String modifiedUser) {
        this.modifiedUser = modifiedUser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public String getPurProductId() {
        return purProductId;
    }

    public void setPurProductId(String purProductId) {
        this.purProductId = purProductId;
    }

    public String getPurProductCode() {
        return purProductCode;
    }

    public void setPurProductCode(String purProductCode) {
        this.purProductCode = purProductCode;
    }

    public String getPurProductQuantity() {
        return purProductQuantity;
    }

    public void setPurProductQuantity(String purProductQuantity) {
        this.purProductQuantity = purProductQuantity;
    }

    public String getPurSkuId() {
        return purSkuId;
    }

    public void setPurSkuId(String purSkuId) {
        this.purSkuId = purSkuId;
    }

    public String getPurSkuCode() {
        return purSkuCode;
    }

    public void setPurSkuCode(String purSkuCode) {
        this.purSkuCode = purSkuCode;
    }

    public String getPurSkuQuantity() {
        return purSkuQuantity;
    }

    public void setPurSkuQuantity(String purSkuQuantity) {
        this.purSkuQuantity = purSkuQuantity;
    }

    public String getPiscountProductId() {
        return piscountProductId;
    }

    public void setPiscountProductId(String piscountProductId) {
        this.piscountProductId = piscountProductId;
    }

    public String getPiscountProductCode() {
        return piscountProductCode;
    }

    public void setPiscountProductCode(String piscountProductCode) {
        this.piscountProductCode = piscountProductCode;
    }

    public String getPiscountSkuId() {
        return piscountSkuId;
    }

    public void setPiscountSkuId(String piscountSkuId) {
        this.piscountSkuId = piscountSkuId;
    }

    public String getPiscountSkuCode() {
        return piscountSkuCode;
    }

    public void setPiscountSkuCode(String piscountSkuCode) {
        this.piscountSkuCode = piscountSkuCode;
    }

    public String getPiscountType() {
        return piscountType;
    }

    public void setPiscountType(String piscountType) {
        this.piscountType = piscountType;
    }

    public String getPiscountTypeName() {
        return piscountTypeName;
    }

    public void setPiscountTypeName(String piscountTypeName) {
        this.piscountTypeName = piscountTypeName;
    }

    public String getPiscountValue() {
        return piscountValue;
    }

    public void setPiscountValue(String piscountValue) {
        this.piscountValue = piscountValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
