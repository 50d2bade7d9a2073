/*
 * Account reply with private fields behind getters and setters; the status strings start empty and
 * data stays null until setData is called.
 */
package com.ixrodor.b2bhd.entity;

public class MyAccountBean {

    private String code = "";
    private String time = "";
    private String msg = "";
    private MyAccount data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MyAccount getData() {
        return data;
    }

    public void setData(MyAccount data) {
        this.data = data;
    }

    /**
     * Four account values, all strings that default to empty, so any numeric use needs parsing by
     * the caller.
     */
    public static class MyAccount {

        private String SaveTotal = "";
        private String RiskManagementAmount = "";
        private String PayType = "";
        private String OutDateAmount = "";

        public String getSaveTotal() {
            return SaveTotal;
        }

        /**
         * The parameter has the same name as the field, so this. is required; without it the
         * assignment would only change the parameter.
         */
        public void setSaveTotal(String SaveTotal) {
            this.SaveTotal = SaveTotal;
        }

        public String getRiskManagementAmount() {
            return RiskManagementAmount;
        }

        public void setRiskManagementAmount(String RiskManagementAmount) {
            this.RiskManagementAmount = RiskManagementAmount;
        }

        public String getPayType() {
            return PayType;
        }

        public void setPayType(String PayType) {
            this.PayType = PayType;
        }

        public String getOutDateAmount() {
            return OutDateAmount;
        }

        public void setOutDateAmount(String OutDateAmount) {
            this.OutDateAmount = OutDateAmount;
        }

    }

}
