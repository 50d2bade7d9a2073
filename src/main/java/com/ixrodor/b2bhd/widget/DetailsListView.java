package com.ixrodor.b2bhd.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that shows every row when its parent does not limit its height, as MyListView.
 */
public class DetailsListView extends MyListView {

	public DetailsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
