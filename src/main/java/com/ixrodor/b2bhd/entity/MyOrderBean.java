/*
 * Holds one order's header as text fields, with its products as a list of MyOrderBean1.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/**
 * 我的订单（MyOrderList 的 List）
 */
public class MyOrderBean {
	private String OrderId = "";
	private String OrderCode = "";
	private String Amount = "";
	/**
	 * Status and payment type are stored as given; no set of valid values is enforced here.
	 */
	private String Status = "";
	private String PaymentTypeId = "";
	private String PaymentTypeName = "";
	private String CreatedDate = "";
	/**
	 * Null until setItems is called. The setter keeps the list reference, so the bean and the
	 * caller share one list and changes made through either are seen by both.
	 */
	private List<MyOrderBean1> Items;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		this.OrderId = orderId;
	}

	public String getOrderCode() {
		return OrderCode;
	}

	public void setOrderCode(String orderCode) {
		this.OrderCode = orderCode;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		this.Amount = amount;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		this.Status = status;
	}

	public String getPaymentTypeId() {
		return PaymentTypeId;
	}

	public void setPaymentTypeId(String paymentTypeId) {
		this.PaymentTypeId = paymentTypeId;
	}

	public String getPaymentTypeName() {
		return PaymentTypeName;
	}

	public void setPaymentTypeName(String paymentTypeName) {
		this.PaymentTypeName = paymentTypeName;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		this.CreatedDate = createdDate;
	}

	public List<MyOrderBean1> getItems() {
		return Items;
	}

	public void setItems(List<MyOrderBean1> items) {
		this.Items = items;
	}
}
