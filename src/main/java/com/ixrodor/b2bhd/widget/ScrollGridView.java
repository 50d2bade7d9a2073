package com.ixrodor.b2bhd.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GridView that shows every row when its parent does not limit its height, as MyGridView.
 */
public class ScrollGridView extends MyGridView {

	public ScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
