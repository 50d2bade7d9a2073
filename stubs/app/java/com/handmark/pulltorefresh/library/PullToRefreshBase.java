// Stand-in for the pull-to-refresh library's PullToRefreshBase: a header label over a view that refreshes on a downward pull from its top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header here is one plain TextView with fixed Chinese labels, switched between VISIBLE
	 * and GONE; the library instead draws a loading layout with an indicator and slides it into
	 * view by scrolling.
	 */
	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener<T> mListener;
	private CharSequence mLastUpdatedLabel;
	private float mStartY;
	private boolean mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		// Layout attributes reach only LinearLayout, so the library's ptr attributes, such as the
		// mode, have no effect in this stub.
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setVisibility(GONE);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		if (mHeader.getVisibility() == VISIBLE) showHeader(mRefreshing ? "正在刷新..." : "下拉刷新");
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	// 布局文件里写在里面的子View放进可刷新的View
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	private boolean isReadyForPull() {
		return mListener != null && !mRefreshing && !mRefreshableView.canScrollVertically(-1);
	}

	private void showHeader(String state) {
		mHeader.setText(mLastUpdatedLabel == null || mLastUpdatedLabel.length() == 0 ? state : state + "\n" + mLastUpdatedLabel);
		mHeader.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && isReadyForPull() && ev.getY() - mStartY > mTouchSlop) {
				mPulling = true;
				showHeader("下拉刷新");
			}
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && isReadyForPull() && ev.getY() - mStartY > mTouchSlop) mPulling = true;
			if (mPulling) showHeader(ev.getY() - mStartY > mThreshold ? "松开刷新" : "下拉刷新");
			return mPulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) return false;
			mPulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() - mStartY > mThreshold) {
				mRefreshing = true;
				showHeader("正在刷新...");
				mListener.onRefresh(this);
			} else {
				mHeader.setVisibility(GONE);
			}
			return true;
		}
		return false;
	}
}
