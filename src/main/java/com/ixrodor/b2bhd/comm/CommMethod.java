/*
 * Plays the add-to-cart effect: a view is placed on a transparent layer that covers the whole
 * window and then flies toward the cart icon. setAnim builds the layer with createAnimLayout and
 * positions the view with addViewToAnimLayout. It then measures the start point and the cart in
 * window coordinates and turns the difference into a two-part translate animation, showing the
 * view while it moves and hiding it at the end.
 */
package com.ixrodor.b2bhd.comm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Methods shared by several screens.
 */
public class CommMethod {

	/**
	 * 加入购物车动画：小球v从start_location飞到activity的购物车图标cart
	 */
	public static void setAnim(final View v, int[] start_location, Activity activity, View cart) {
		// Each call adds a new layer to the decor view, so the flying view is drawn above all of
		// the screen's content.
		ViewGroup anim_mask_layout = createAnimLayout(activity);
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		// The view is already a child of the layer at this point. The margins set now move it to
		// start_location, measured from the layer's top-left corner.
		final View view = addViewToAnimLayout(anim_mask_layout, v,
				start_location);
		int[] end_location = new int[2];// 存放控件在窗口中的坐标
		cart.getLocationInWindow(end_location);// 购物车图标

		// 计算位移
		int endX = end_location[0] - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标

		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 重复次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
				endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 重复次数
		translateAnimationX.setFillAfter(true);

		// Passing false means the set does not share one interpolator, so X stays linear while Y
		// accelerates, which bends the path into a curve. The 500 ms duration given to the set
		// applies to both parts.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 动画的执行时间
		// The listener is attached after startAnimation, but the animation only begins on a later
		// frame, so onAnimationStart still reaches it.
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * 创建动画层
	 */
	private static ViewGroup createAnimLayout(Activity activity) {
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 设置View在动画层中的起始位置
	 */
	private static View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
