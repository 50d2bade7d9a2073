/*
 * Carries a login flag, a user id, a tab id and a finish flag as a value that cannot change after
 * construction, since the class has only getters.
 */
package com.ixrodor.b2bhd.evententity;

public class EventFirst {

	private boolean IsLogin = false;
	private String userid="";
	private int tabId =0;

	private boolean IsFinishAll=false;

	/**
	 * A constructor that omits a value leaves its default: false for both flags, an empty user id
	 * and tab 0.
	 */
	public EventFirst(int tabId){
		this.tabId = tabId;
	}
	public EventFirst(String userid, int tabId) {
		this.userid=userid;
		this.tabId = tabId;
	}


	public EventFirst(boolean IsLogin,String userid,int tab){
		this.IsLogin=IsLogin;
		this.userid=userid;
		this.tabId=tab;
	}

	public EventFirst(boolean isLogin, String userid,int tabId,boolean isFinishAll) {
		this.IsLogin=isLogin;
		this.userid=userid;
		this.tabId = tabId;
		this.IsFinishAll=isFinishAll;
	}

	public boolean isLogin(){
		return IsLogin;
	}
	public String getUserid(){
		return userid;
	}
	public int getTabId(){
		return tabId;
	}

	public boolean isIsFinishAll() {
		return IsFinishAll;
	}

}
