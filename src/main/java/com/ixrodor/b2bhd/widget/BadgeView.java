package com.ixrodor.b2bhd.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.utils.DensityUtil;

/**
 * A small count bubble over a target view (the cart count). The constructor moves the target into
 * a new FrameLayout, without an id, in the target's place, and adds the bubble on top of it.
 * Hidden until show().
 */
@SuppressWarnings("deprecation")
public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;
	/**
	 * 右上角再向左让出offset宽度。目标是标签栏时让出最后一个标签，气泡就落在购物车标签的右上角
	 */
	private static final int POSITION_TOP_RIGHT_OFFSET = 6;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int offset;

	public BadgeView(Context context, View target) {
		this(context, target, 0);
	}

	/**
	 * @param offset 位置6时距目标右边的距离(px)
	 */
	public BadgeView(Context context, View target, int offset) {
		super(context);
		this.offset = offset;
		// 红底圆角白字
		float r = DensityUtil.dip2px(context, 8);
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
		bg.getPaint().setColor(Color.parseColor("#df3234"));
		setBackgroundDrawable(bg);
		int p = DensityUtil.dip2px(context, 5);
		setPadding(p, 0, p, 0);
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD);
		setVisibility(View.GONE);
		applyTo(target);
	}

	/**
	 * 用FrameLayout替换目标的位置（沿用目标的LayoutParams），目标和气泡都放进去
	 */
	private void applyTo(View target) {
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewGroup group = (ViewGroup) target.getParent();
		int index = group.indexOfChild(target);
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, badgeParams());
	}

	private FrameLayout.LayoutParams badgeParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		if (badgePosition == POSITION_TOP_RIGHT_OFFSET) {
			lp.rightMargin = offset;
		}
		return lp;
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		setLayoutParams(badgeParams());
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
