/*
 * Banner images, each with a file URL, alt text, target URL, topic name and a Sequence kept as a
 * string; data starts null.
 */
package com.ixrodor.b2bhd.entity;

import java.util.List;

/***
 * 图片轮换
 */
public class GalleryImagesBean {

	public String code = "";
	public String msg = "";
	public String time = "";
	public List<GalleryImagesOne> data;

	public static class GalleryImagesOne{
		public String FileUrl = "";
		public String AlternateText = "";
		public String Sequence = "";
		public String NavigateUrl = "";
		public String TopicName = "";
	}
}
