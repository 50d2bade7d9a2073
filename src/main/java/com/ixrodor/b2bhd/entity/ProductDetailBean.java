/*
 * Holds a code and msg result whose data carries IsFav, IsHaveGoods and a LstStock list of stock
 * entries. Strings start as ""; data and LstStock start null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

@SuppressWarnings("ALL")
public class ProductDetailBean {
    public String code = "";
    public String msg = "";
    public ProductDetailOne data;

    public static class ProductDetailOne {
        public String IsFav = "";
        public String IsHaveGoods = "";
        public List<LstStockOne> LstStock;
    }

    public static class LstStockOne {
        public String StockId = "";
        public String StockCode = "";
        public String StockName = "";
    }
}
