// Stand-in for the pull-to-refresh library's IndexScrollView: the ScrollView inside PullToRefreshScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class IndexScrollView extends ScrollView {
	public IndexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
