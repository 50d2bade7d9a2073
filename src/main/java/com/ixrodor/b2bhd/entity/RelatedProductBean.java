/*
 * Holds a code, time and msg result with a data list of related-product entries. Each entry field,
 * TypeList and LstExecuteProductDiscount included, is a plain string starting as "", and data
 * starts null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

@SuppressWarnings("ALL")
public class RelatedProductBean {
    public String code = "";
    public String time = "";
    public String msg = "";
    public List<RelatedProductOne> data;

    public static class RelatedProductOne {
        public String ProductId = "";
        public String ProductName = "";
        public String ImageUrl = "";
        public String MarketPrice = "";
        public String DiscountPrice = "";
        public String Description = "";
        public String Qty = "";
        public String TypeList = "";
        public String LstExecuteProductDiscount = "";
    }
}
