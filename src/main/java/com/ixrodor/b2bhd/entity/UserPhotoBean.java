/*
 * Holds a reply code and a picture address, both read-only and empty until filled.
 */
package com.ixrodor.b2bhd.entity;

/**
 * 用户头像（GETGRAVATAR），成功时code为"ok"
 */
public class UserPhotoBean {
	private String code = "";
	private String GravatarPic = "";

	public String getCode() {
		return code;
	}

	public String getGravatarPic() {
		return GravatarPic;
	}
}
