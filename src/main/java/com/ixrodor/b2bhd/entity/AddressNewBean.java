/*
 * Address list reply: the status strings default to empty and data stays null until assigned;
 * AddressOne has the same six fields as AddressBean.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 收货地址列表
 */
public class AddressNewBean {

	public String code = "";
	public String msg = "";
	public String time = "";
	public List<AddressOne> data;

	public static class AddressOne{
		public String AddressId = "";
		public String ShipName = "";
		public String CelPhone = "";
		public String RegionFullName = "";
		public String Address = "";
		public String IsDefault = "";
	}
}
