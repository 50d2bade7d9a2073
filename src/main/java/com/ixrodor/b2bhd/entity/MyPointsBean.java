/*
 * Holds one points record as text fields with plain getters and setters.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 积分记录（MyPoints 的 List）
 */
public class MyPointsBean {
	private String Description = "";
	/**
	 * The score is text, so a total needs each value parsed, and an unset record gives "", not
	 * "0".
	 */
	private String Score = "";
	private String CreateDate = "";
	private String RuleName = "";

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getScore() {
		return Score;
	}

	public void setScore(String score) {
		this.Score = score;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		this.CreateDate = createDate;
	}

	public String getRuleName() {
		return RuleName;
	}

	public void setRuleName(String ruleName) {
		this.RuleName = ruleName;
	}
}
