package com.ixrodor.b2bhd.widget.jazzviewpager;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager with a page transition effect. The adapter registers each page object with
 * setObjectForPosition, so the pager can find the two pages on screen while scrolling and turn
 * them.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		/** 立方体外翻 */
		CubeOut
	}

	private TransitionEffect mEffect;
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/**
	 * 该位置登记的页面对象对应的子View，没有时为null
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null) {
			return null;
		}
		PagerAdapter a = getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 偏移极小时当作停住
		float effectOffset = positionOffset < 0.0001f ? 0 : positionOffset;
		if (mEffect == TransitionEffect.CubeOut) {
			animateCube(findViewFromObject(position), findViewFromObject(position + 1), effectOffset);
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	/**
	 * 左页绕右边、右页绕左边转动，像立方体的两个外面
	 */
	private void animateCube(View left, View right, float positionOffset) {
		if (left != null) {
			left.setPivotX(left.getMeasuredWidth());
			left.setPivotY(left.getMeasuredHeight() * 0.5f);
			left.setRotationY(-90.0f * positionOffset);
		}
		if (right != null) {
			right.setPivotX(0);
			right.setPivotY(right.getMeasuredHeight() * 0.5f);
			right.setRotationY(90.0f * (1 - positionOffset));
		}
	}
}
