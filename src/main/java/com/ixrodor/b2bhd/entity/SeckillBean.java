/*
 * Nests sale data in three levels. data splits into Today and Tomorrow lists of areas. Each area
 * pairs a secktime string with its SeckillOne items, and each item holds id, price, quantity and
 * date fields as strings starting "".
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/**
 * 秒杀Bean
 */
@SuppressWarnings("ALL")
public class SeckillBean {
    public String code = "";
    public String msg = "";
    public String time = "";
    public CountdownsBean data;

    public static class CountdownsBean {
        /**
         * Today and Tomorrow have no initializer and start null.
         */
        public List<SeckillAreaBean> Today;
        public List<SeckillAreaBean> Tomorrow;
    }

    public static class SeckillAreaBean {
        public String secktime = "";
        public List<SeckillOne> seckcontent;

        /**
         * This is the only constructor, so an area cannot be built without a secktime. seckcontent
         * stays null until it is assigned after construction.
         */
        public SeckillAreaBean(String secktime) {
            this.secktime = secktime;
        }
    }

    /**
     * StartDate, EndDate, RemainQty and the other date and quantity fields are text, so callers
     * parse them before comparing.
     */
    public static class SeckillOne {
        public String CountDownId = "";
        public String ProductId = "";
        public String EndDate = "";
        public String Description = "";
        public String Sequence = "";
        public String Price = "";
        public String Status = "";
        public String LimitQty = "";
        public String ProductCode = "";
        public String Sku = "";
        public String ImageUrl = "";
        public String BaseQty = "";
        public String StartDate = "";
        public String TotalQty = "";
        public String PayTimeType = "";
        public String PayEndTime = "";
        public String PayLastHour = "";
        public String EachLimtQty = "";
        public String RemainQty = "";
        public String DefaultBuyCount = "";
        public String SkuName = "";
        public String B2BSKU = "";
        public String ProductModel = "";
        public String ColorValue = "";
        public String OriginalPrice = "";
        public String LastSaleDate = "";
    }
}
