package com.ixrodor.b2bhd.entity;

/**
 * 我的优惠券（GETMYCOUPONLIST），字段同CouponBean
 */
public class MyCouponBean extends CouponBean {
}
