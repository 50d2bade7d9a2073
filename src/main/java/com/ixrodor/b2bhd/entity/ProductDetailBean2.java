/*
 * Holds one detail row of eight private fields, seven strings and one string array, behind plain
 * getters and setters. None has an initializer, so each reads null until set.
 */
package com.ixrodor.b2bhd.entity;

@SuppressWarnings("ALL")
public class ProductDetailBean2 {

    private String Color;
    private String SAU;
    private String DiscountPrice;
    private String SKUCode;
    private String number;
    /**
     * SAUa is a separate field from SAU and is not derived from it here. The setter stores and the
     * getter returns the same array object, so an element changed through either is seen by every
     * holder.
     */
    private String[] SAUa;
    private String IsShow;
    /**
     * Stock and DiscountPrice are text, so numeric checks need parsing first.
     */
    private String Stock;

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getSAU() {
        return SAU;
    }

    public void setSAU(String SAU) {
        this.SAU = SAU;
    }

    public String getDiscountPrice() {
        return DiscountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        DiscountPrice = discountPrice;
    }

    public String getSKUCode() {
        return SKUCode;
    }

    public void setSKUCode(String SKUCode) {
        this.SKUCode = SKUCode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String[] getSAUa() {
        return SAUa;
    }

    public void setSAUa(String[] SAUa) {
        this.SAUa = SAUa;
    }

    public String getIsShow() {
        return IsShow;
    }

    public void setIsShow(String isShow) {
        IsShow = isShow;
    }

    public String getStock() {
        return Stock;
    }

    public void setStock(String stock) {
        Stock = stock;
    }


}
