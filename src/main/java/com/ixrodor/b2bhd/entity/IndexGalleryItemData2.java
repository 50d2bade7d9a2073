package com.ixrodor.b2bhd.entity;

import com.ixrodor.b2bhd.widget.SlideView;

/**
 * A cart line (IndexGalleryItemData) together with the SlideView row that currently shows it.
 */
public class IndexGalleryItemData2 extends IndexGalleryItemData {

	/**
	 * A view, so never serialized.
	 */
	private transient SlideView slideView;

	/**
	 * Null until a row binds this line. Being transient, it is also null in any deserialized copy.
	 */
	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
}
