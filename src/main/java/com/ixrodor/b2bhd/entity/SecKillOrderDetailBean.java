/*
 * Holds a code, msg and time result whose data object carries one item's price, quantity limits,
 * payment, bank and shipping fields. All of these are strings starting as "", and data itself
 * starts null.
 */
package com.ixrodor.b2bhd.entity;

import java.io.Serializable;

/**
 * 秒杀详情信息
 */
@SuppressWarnings("ALL")
public class SecKillOrderDetailBean implements Serializable {
    /**
     * Java serialization checks this id on read; changing it makes earlier serialized instances
     * fail to load.
     */
    private static final long serialVersionUID = -4649859547326264546L;
    public String code = "";
    public String msg = "";
    public String time = "";
    public SecKillOrderOne data;

    /**
     * This nested class must implement Serializable too, because serializing the outer bean also
     * writes data. Without it, ObjectOutputStream throws NotSerializableException whenever data is
     * non-null.
     */
    public static class SecKillOrderOne implements Serializable {
        private static final long serialVersionUID = 7636708248794237998L;
        public String ProductMode = "";
        public String ColorValue = "";
        public String TipsPayOffLine = "";
        public String TipsPayOnLine = "";
        public String pic = "";
        public String SKUName = "";
        public String Freight = "";
        public String BaseQty = "";
        public String B2BSKU = "";
        public String BankAccountName = "";//开户名
        public String BankAccountNo = "";//卡号
        public String BankName = "";//开户行
        public String PaymentModeId = "";
        public String PaymentModeName = "";//付款方式
        public String Price = "";
        /**
         * MaxQty, MinQty and RemainQty are text, so a range check such as MinQty "1" to MaxQty "5"
         * needs parsing first.
         */
        public String MaxQty = "";
        public String MinQty = "";
        public String RemainQty = "";
        public String ShippingAddressId = "";
        public String ShippingAddressName = "";//收货地址
        public String ShippingPhone = "";//收货人电话
        public String ShippingTypeId = "";
        public String ShippingTypeName = "";//送货方式
        public String ShippingUser = "";//收货人
    }
}
