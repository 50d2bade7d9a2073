package com.ixrodor.b2bhd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard appears or goes away. It checks
 * on each layout how much of the window the keyboard covers; the listener hears only changes.
 */
public class KeyboardLayoutListener extends RelativeLayout {

	public interface OnSoftKeyboardListener {
		void onChanged(boolean keyboardShown);
	}

	private OnSoftKeyboardListener mListener;
	private boolean mKeyboardShown;

	public KeyboardLayoutListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 窗口可见区域底部以下被遮住超过四分之一屏高，认为软键盘弹出
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int screenHeight = getRootView().getHeight();
		boolean shown = screenHeight - frame.bottom > screenHeight / 4;
		if (shown != mKeyboardShown) {
			mKeyboardShown = shown;
			if (mListener != null) {
				mListener.onChanged(shown);
			}
		}
	}
}
