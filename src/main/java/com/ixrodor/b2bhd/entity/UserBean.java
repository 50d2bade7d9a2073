/*
 * Public-field holder for a message, a code and a nested UserOne of eleven text values; the
 * strings default to empty, while userinfo starts as null.
 */
package com.ixrodor.b2bhd.entity;

public class UserBean {

	public String msg="";
	public String code="";
	public UserOne userinfo;

	public static class UserOne{

		 public String UserID="";
		 public String EnterpriseID="";
		 public String Points="";
		 public String Phone="";
		 public String Email="";
		 public String UserName="";
		 public String TrueName="";
		 public String NickName="";
		 public String EnterpriseName="";
		 public String ParentUserID="";
		 public String ParentUserName="";

	}

	
}
