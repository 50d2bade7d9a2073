/*
 * Holds one page of products as a code, msg and time result. Its data gives PageIndex, PageSize
 * and TotalRecord as strings, plus item entries made of price, image and flag strings and a Skus
 * list.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/**
 * 产品列表Bean
 */
@SuppressWarnings("ALL")
public class ProductsListBean {
    public String code = "";
    public String msg = "";
    public String time = "";
    public ProductsListOne data;

    public static class ProductsListOne {
        public String PageIndex = "";
        public String PageSize = "";
        public String TotalRecord = "";
        /**
         * List here is a field name. It and each item's Skus start null until assigned.
         */
        public List<ProductsListItemOne> List;
    }

    public static class ProductsListItemOne {
        public String ProductId = "";
        public String ProductName = "";
        public String IsHaveGoods = "";
        public String MarketPrice = "";
        public String ImageUrl = "";
        public String IsFav = "";
        public String DiscountShow = "";
        public List<String> Skus;
    }
}
