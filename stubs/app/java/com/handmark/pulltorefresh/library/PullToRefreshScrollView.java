// Stand-in for the pull-to-refresh library's PullToRefreshScrollView: pull-to-refresh over an IndexScrollView holding the layout's children.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshScrollView extends PullToRefreshBase<IndexScrollView> {
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected IndexScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// This passes null attrs, whereas the library passes them on.
		return new IndexScrollView(context, null);
	}
}
