/*
 * Carries a result made of code, time and msg strings plus a data object of fourteen public string
 * fields. Each string starts as "", so an unset value reads as empty, not null.
 */
package com.ixrodor.b2bhd.entity;

@SuppressWarnings("ALL")
public class MyIxrodorBean {
    public String code = "";
    public String time = "";
    public String msg = "";
    /**
     * data has no initializer, so it stays null until assigned.
     */
    public MyIxrodorOne data;

    public static class MyIxrodorOne {
        public String balance = "";
        public String point = "";
        public String coupon = "";
        public String topayment = "";
        public String todelivery = "";
        public String toreturn = "";
        public String toevaluation = "";
        public String productbrowse = "";
        public String favorate = "";
        public String sysmessage = "";
        public String inbox = "";
        public String sendmessage = "";
        public String outbox = "";
        public String invoice = "";
    }
}
