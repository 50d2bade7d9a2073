/*
 * Holds one invoice from a list as text fields with plain getter and setter pairs; no field is
 * parsed or checked.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 我的发票（GetInvoiceList 的 List）
 */
public class MyInvoiceBean {
	/**
	 * InvoiceID and InvoiceNo are separate fields, and nothing here ties one to the other.
	 */
	private String InvoiceID = "";
	private String InvoiceNo = "";
	/**
	 * The date and year stay text in whatever form they were stored, so sorting or grouping by
	 * year compares strings unless they are parsed first.
	 */
	private String InvoiceDate = "";
	private String InvoiceYear = "";
	private String PaymentCode = "";
	private String PaymentName = "";
	/**
	 * The amount is text and empty by default, which fails number parsing.
	 */
	private String CashAmount = "";
	private String PurchaseName = "";
	private String MerchandisName = "";

	public String getInvoiceID() {
		return InvoiceID;
	}

	public void setInvoiceID(String invoiceID) {
		this.InvoiceID = invoiceID;
	}

	public String getInvoiceNo() {
		return InvoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.InvoiceNo = invoiceNo;
	}

	public String getInvoiceDate() {
		return InvoiceDate;
	}

	public void setInvoiceDate(String invoiceDate) {
		this.InvoiceDate = invoiceDate;
	}

	public String getInvoiceYear() {
		return InvoiceYear;
	}

	public void setInvoiceYear(String invoiceYear) {
		this.InvoiceYear = invoiceYear;
	}

	public String getPaymentCode() {
		return PaymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.PaymentCode = paymentCode;
	}

	public String getPaymentName() {
		return PaymentName;
	}

	public void setPaymentName(String paymentName) {
		this.PaymentName = paymentName;
	}

	public String getCashAmount() {
		return CashAmount;
	}

	public void setCashAmount(String cashAmount) {
		this.CashAmount = cashAmount;
	}

	public String getPurchaseName() {
		return PurchaseName;
	}

	public void setPurchaseName(String purchaseName) {
		this.PurchaseName = purchaseName;
	}

	public String getMerchandisName() {
		return MerchandisName;
	}

	public void setMerchandisName(String merchandisName) {
		this.MerchandisName = merchandisName;
	}
}
