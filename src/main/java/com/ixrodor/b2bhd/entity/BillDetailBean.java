/*
 * Holds one line of an invoice detail as plain text fields, each read and written through a getter
 * and setter pair with no checks or conversion.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 发票明细（GetInvoiceDetail 的 List）
 */
public class BillDetailBean {
	/**
	 * Every field starts as "", so a getter returns an empty string until a setter stores
	 * something else, including null.
	 */
	private String ProductCode = "";
	private String Specification = "";
	private String ProductName = "";
	private String Unit = "";
	/**
	 * Quantities, prices and tax values are text, so any sum or tax calculation must parse them
	 * first, and an empty string fails number parsing.
	 */
	private String Count = "";
	private String Price = "";
	private String CashAmount = "";
	private String TaxaRate = "";
	private String Taxation = "";

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		this.ProductCode = productCode;
	}

	public String getSpecification() {
		return Specification;
	}

	public void setSpecification(String specification) {
		this.Specification = specification;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		this.ProductName = productName;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		this.Unit = unit;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		this.Count = count;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		this.Price = price;
	}

	public String getCashAmount() {
		return CashAmount;
	}

	public void setCashAmount(String cashAmount) {
		this.CashAmount = cashAmount;
	}

	public String getTaxaRate() {
		return TaxaRate;
	}

	public void setTaxaRate(String taxaRate) {
		this.TaxaRate = taxaRate;
	}

	public String getTaxation() {
		return Taxation;
	}

	public void setTaxation(String taxation) {
		this.Taxation = taxation;
	}
}
