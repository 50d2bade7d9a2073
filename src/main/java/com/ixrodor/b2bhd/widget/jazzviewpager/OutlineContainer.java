package com.ixrodor.b2bhd.widget.jazzviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * Frame that draws a thin outline around the one page it holds. JazzyViewPager does not wrap its
 * pages in it by itself; JazzyPagerAdapter.isViewFromObject still matches a wrapped page by its
 * first child.
 */
public class OutlineContainer extends FrameLayout {

	private Paint mOutlinePaint = new Paint();

	public OutlineContainer(Context context) {
		super(context);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStrokeWidth(2);
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 在页面内容上画边框
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, mOutlinePaint);
	}
}
