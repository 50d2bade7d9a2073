/*
 * Holds one payment or recharge record as eleven private string fields behind plain getters and
 * setters. No field has an initializer, so each getter returns null until its setter runs. Setters
 * store values as given.
 */
package com.ixrodor.b2bhd.entity;

@SuppressWarnings("ALL")
public class PaymentBean {

    private String PaymentId;//付款方式id
    private String PaymentName;//付款方式name
    private String Description;//付款信息
    private String BukrsName;//公司代码
    /**
     * CashAmount and PostingDate are plain text. Callers parse the amount and the date themselves
     * and must handle null or malformed values first.
     */
    private String CashAmount;//充值金额
    private String PostingDate;//充值时间
    private String VoucherNo;//充值单号
    private String VoucherType;//付款类型
    private String Remark;//备注
    private String Tips;//提示
    private String Bank;//银行

    /**
     * Field names are capitalized, as in PaymentId. JavaBeans introspection works from the
     * accessor names instead, so it reports the property as paymentId.
     */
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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getBukrsName() {
        return BukrsName;
    }

    public void setBukrsName(String bukrsName) {
        BukrsName = bukrsName;
    }

    public String getCashAmount() {
        return CashAmount;
    }

    public void setCashAmount(String cashAmount) {
        CashAmount = cashAmount;
    }

    public String getPostingDate() {
        return PostingDate;
    }

    public void setPostingDate(String postingDate) {
        PostingDate = postingDate;
    }

    public String getVoucherNo() {
        return VoucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        VoucherNo = voucherNo;
    }

    public String getVoucherType() {
        return VoucherType;
    }

    public void setVoucherType(String voucherType) {
        VoucherType = voucherType;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getTips() {
        return Tips;
    }

    public void setTips(String tips) {
        Tips = tips;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }
}
