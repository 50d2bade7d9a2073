/*
 * One shipping address held in private string fields with plain accessors; no field is
 * initialised, so each getter returns null until its setter has been called.
 */
package com.ixrodor.b2bhd.entity;

public class AddressBean {
	private String AddressId ;
	private String ShipName ;
	private String CelPhone ;
	private String RegionFullName ;
	private String Address ;
	/**
	 * The default flag is kept as a string rather than a boolean; interpreting it is left to
	 * callers.
	 */
	private String IsDefault ;
	public String getAddressId() {
		return AddressId;
	}
	public void setAddressId(String addressId) {
		AddressId = addressId;
	}
	public String getShipName() {
		return ShipName;
	}
	public void setShipName(String shipName) {
		ShipName = shipName;
	}
	public String getCelPhone() {
		return CelPhone;
	}
	public void setCelPhone(String celPhone) {
		CelPhone = celPhone;
	}
	public String getRegionFullName() {
		return RegionFullName;
	}
	public void setRegionFullName(String regionFullName) {
		RegionFullName = regionFullName;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getIsDefault() {
		return IsDefault;
	}
	public void setIsDefault(String isDefault) {
		IsDefault = isDefault;
	}
	
}
