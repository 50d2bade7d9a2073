/*
 * Inbox reply: data holds the paging values as strings and a List of messages.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 收件箱
 */
public class MailboxBean {

	public String code = "";
	public String msg = "";
	public String time = "";
	public MailboxOne data;

	public static class MailboxOne{
		public String PageSize = "";
		public String PageIndex = "";
		public String TotalRecord = "";
		public List<MailOne> List;
	}

	public static class MailOne{
		public String SendId = "";
		public String MsgId = "";
		public String Title = "";
		public String Content = "";
		public String IsRead = "";
		public String SendUserName = "";
		public String SendTime = "";

		/**
		 * The parameters come in alphabetical order, not field order, and are all strings, so
		 * swapped arguments still compile; because this constructor is declared, MailOne has no
		 * no-argument constructor.
		 */
		public MailOne(String content, String isRead, String msgId,
				String sendId, String sendTime, String sendUserName,
				String title) {
			super();
			Content = content;
			IsRead = isRead;
			MsgId = msgId;
			SendId = sendId;
			SendTime = sendTime;
			SendUserName = sendUserName;
			Title = title;
		}
	}
}
