/*
 * Ten public text fields, each starting as an empty string, with no methods, constructors or
 * checks.
 */
package com.ixrodor.b2bhd.entity;

public class WXPAYPrepayBean {

	public String AppId="";
	public String MchId="";
	public String NonceStr="";
	public String PrepayId="";
	public String ResultCode="";
	public String ReturnCode="";
	public String ReturnMsg="";
	public String Sign="";
	public String TradeType="";
	public String TimeStamp="";

}
