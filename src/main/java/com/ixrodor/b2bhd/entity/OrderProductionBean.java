/*
 * Models an order result as a nested object graph. The outer bean holds code, msg and time strings
 * and a data object. That object holds string totals, a list of item entries, and one payment, one
 * ship-address and one shipment object. Each class keeps private fields behind getters and setters
 * that only assign and return references, so a list or child object passed to a setter stays
 * shared with the caller. A further class groups lists of SeckillOne and can nest another instance
 * of its own type.
 */
package com.ixrodor.b2bhd.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("ALL")
public class OrderProductionBean implements Serializable{
    /**
     * Java serialization checks this id when reading. Changing it makes previously serialized
     * instances fail to load with InvalidClassException. Keeping it lets compatible field
     * additions still deserialize.
     */
    private static final long serialVersionUID = -3495247357891624262L;
    private String code = "";
    private String msg = "";
    private String time = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public OrderProductionAll getData() {
        return data;
    }

    public void setData(OrderProductionAll data) {
        this.data = data;
    }

    /**
     * data is declared after its accessors and has no initializer, so getData returns null until
     * setData runs; check it before reading totals.
     */
    private OrderProductionAll data;

    /**
     * Totals and quantities are held as strings, so callers must parse them before any arithmetic.
     * The item list and the three child objects all start null.
     */
    public static class OrderProductionAll implements Serializable{
        private static final long serialVersionUID = -2075040298535220129L;
        private String Freight = "";
        private String ShowPreferential = "";
        /**
         * ShowCoupon starts as "0.00", unlike the other string fields here, which start as "". An
         * instance whose coupon is never set therefore still reads as a formatted zero amount.
         */
        private String ShowCoupon = "0.00";
        private String CouponCode = "";
        private String TotalPrice = "";
        private String TotalQuantity = "";
        private String TotalShowPreferential = "";
        /**
         * setItems keeps the caller's list itself, not a copy, so later changes to that list show
         * through getItems.
         */
        private List<IndexGalleryItemData> Items;
        /**
         * Writing this object with Java serialization also writes these three children. That works
         * only because their classes implement Serializable; a child type without it would make
         * the write throw NotSerializableException when the field is non-null.
         */
        private PaymenetInfo Paymenet;
        private ShipAddressInfo ShipAddress;
        private ShipmentInfo Shipment;

        public String getFreight() {
            return Freight;
        }

        public void setFreight(String freight) {
            Freight = freight;
        }

        public String getShowPreferential() {
            return ShowPreferential;
        }

        public void setShowPreferential(String showPreferential) {
            ShowPreferential = showPreferential;
        }

        public String getShowCoupon() {
            return ShowCoupon;
        }

        public void setShowCoupon(String showCoupon) {
            ShowCoupon = showCoupon;
        }

        public String getTotalPrice() {
            return TotalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            TotalPrice = totalPrice;
        }

        public String getTotalQuantity() {
            return TotalQuantity;
        }

        public void setTotalQuantity(String totalQuantity) {
            TotalQuantity = totalQuantity;
        }

        public String getTotalShowPreferential() {
            return TotalShowPreferential;
        }

        public void setTotalShowPreferential(String totalShowPreferential) {
            TotalShowPreferential = totalShowPreferential;
        }

        public List<IndexGalleryItemData> getItems() {
            return Items;
        }

        public void setItems(List<IndexGalleryItemData> items) {
            Items = items;
        }

        public PaymenetInfo getPaymenet() {
            return Paymenet;
        }

        public void setPaymenet(PaymenetInfo paymenet) {
            Paymenet = paymenet;
        }

        public ShipAddressInfo getShipAddress() {
            return ShipAddress;
        }

        public void setShipAddress(ShipAddressInfo shipAddress) {
            ShipAddress = shipAddress;
        }

        public ShipmentInfo getShipment() {
            return Shipment;
        }

        public void setShipment(ShipmentInfo shipment) {
            Shipment = shipment;
        }

        public String getCouponCode() {
            return CouponCode;
        }

        public void setCouponCode(String couponCode) {
            CouponCode = couponCode;
        }
    }

    /**
     * Holds payment choice fields as strings starting "", with its own version id independent of
     * the outer class.
     */
    public static class PaymenetInfo implements Serializable{
        private static final long serialVersionUID = 7531105052974628554L;
        private String Bank = "";
        private String Description = "";
        private String PaymentId = "";
        private String PaymentName = "";
        private String Tips = "";

        public String getBank() {
            return Bank;
        }

        public void setBank(String bank) {
            Bank = bank;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getPaymentId() {
            return PaymentId;
        }

        public void setPaymentId(String paymentId) {
            PaymentId = paymentId;
        }

        public String getPaymentName() {
            return PaymentName;
        }

        public void setPaymentName(String paymentName) {
            PaymentName = paymentName;
        }

        public String getTips() {
            return Tips;
        }

        public void setTips(String tips) {
            Tips = tips;
        }
    }

    /**
     * Every field here is a string starting as "", including AddressId and IsDefault, so id and
     * flag checks must compare text.
     */
    public static class ShipAddressInfo implements Serializable{
        private static final long serialVersionUID = -7422976955361713922L;
        private String Address = "";
        private String AddressId = "";
        private String CelPhone = "";
        private String IsDefault = "";
        private String RegionFullName = "";
        private String ShipName = "";

        public String getAddress() {
            return Address;
        }

        public void setAddress(String address) {
            Address = address;
        }

        public String getAddressId() {
            return AddressId;
        }

        public void setAddressId(String addressId) {
            AddressId = addressId;
        }

        public String getCelPhone() {
            return CelPhone;
        }

        public void setCelPhone(String celPhone) {
            CelPhone = celPhone;
        }

        public String getIsDefault() {
            return IsDefault;
        }

        public void setIsDefault(String isDefault) {
            IsDefault = isDefault;
        }

        public String getRegionFullName() {
            return RegionFullName;
        }

        public void setRegionFullName(String regionFullName) {
            RegionFullName = regionFullName;
        }

        public String getShipName() {
            return ShipName;
        }

        public void setShipName(String shipName) {
            ShipName = shipName;
        }
    }

    /**
     * Holds the shipment option as description, id and name strings, each starting as "".
     */
    public static class ShipmentInfo implements Serializable{
        private static final long serialVersionUID = -4840284866308974514L;
        private String Description = "";
        private String ShipmentId = "";
        private String ShipmentName = "";

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getShipmentId() {
            return ShipmentId;
        }

        public void setShipmentId(String shipmentId) {
            ShipmentId = shipmentId;
        }

        public String getShipmentName() {
            return ShipmentName;
        }

        public void setShipmentName(String shipmentName) {
            ShipmentName = shipmentName;
        }
    }


    /**
     * 秒杀产品
     */
    public static class OrderProductionList implements Serializable{
        /**
         * Has its own version id, which follows the same rule as the outer class's id.
         */
        private static final long serialVersionUID = -81690733771608913L;
        /**
         * This Freight is separate from OrderProductionAll's Freight; setting one leaves the other
         * unchanged.
         */
        private String Freight = "";
        /**
         * Buying, Comming, Over and Tommorrow are four independent lists of SeckillOne. Each stays
         * null until its setter runs, and each setter keeps the caller's list.
         */
        private List<SeckillOne> Buying;
        private List<SeckillOne> Comming;
        private List<SeckillOne> Over;
        /**
         * Items has the same type as its owner, so instances can nest to any depth. A walk down
         * the chain ends where Items is null and must stop there.
         */
        private OrderProductionList Items;
        private List<SeckillOne> Tommorrow;

        public String getFreight() {
            return Freight;
        }

        public void setFreight(String freight) {
            Freight = freight;
        }

        public OrderProductionList getItems() {
            return Items;
        }

        public void setItems(OrderProductionList items) {
            Items = items;
        }

        public List<SeckillOne> getBuying() {
            return Buying;
        }

        public void setBuying(List<SeckillOne> buying) {
            Buying = buying;
        }

        public List<SeckillOne> getComming() {
            return Comming;
        }

        public void setComming(List<SeckillOne> comming) {
            Comming = comming;
        }

        public List<SeckillOne> getOver() {
            return Over;
        }

        public void setOver(List<SeckillOne> over) {
            Over = over;
        }

        public List<SeckillOne> getTommorrow() {
            return Tommorrow;
        }

        public void setTommorrow(List<SeckillOne> tommorrow) {
            Tommorrow = tommorrow;
        }
    }
}
