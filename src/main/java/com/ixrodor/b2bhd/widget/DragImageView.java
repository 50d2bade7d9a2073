package com.ixrodor.b2bhd.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Full-screen image that can be zoomed with two fingers (from fitted size up to 3x) and dragged
 * while zoomed. While it is not zoomed, sideways swipes go to the pager around it. A tap finishes
 * the activity given with setmActivity, as a tap beside the image does.
 */
public class DragImageView extends ImageView {

	private static final float MAX_ZOOM = 3f;
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Activity mActivity;
	/** 可视区域（全屏减去状态栏）；没设置时用本View的大小 */
	private int screen_W, screen_H;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/** 适应屏幕时的缩放比例，也是最小比例 */
	private float fitScale = 1f;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private boolean moved;
	private int touchSlop;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fit();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fit();
	}

	/**
	 * 显示图片并缩放到适应屏幕、居中
	 */
	public void setImageBitmap1(Bitmap bm) {
		bitmap = bm;
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bm);
		fit();
	}

	private int areaWidth() {
		return screen_W > 0 ? screen_W : getWidth();
	}

	private int areaHeight() {
		return screen_H > 0 ? screen_H : getHeight();
	}

	private void fit() {
		if (bitmap == null || areaWidth() == 0 || areaHeight() == 0) {
			return;
		}
		fitScale = Math.min((float) areaWidth() / bitmap.getWidth(), (float) areaHeight() / bitmap.getHeight());
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((areaWidth() - bitmap.getWidth() * fitScale) / 2,
				(areaHeight() - bitmap.getHeight() * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private float scale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		return bitmap != null && scale() > fitScale * 1.01f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			// 放大时自己拖动；没放大时让ViewPager照常翻页
			getParent().requestDisallowInterceptTouchEvent(isZoomed());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
				moved = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - start.x;
			float dy = event.getY() - start.y;
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
			}
			if (mode == DRAG && isZoomed()) {
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
				keepInArea();
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float s = newDist / oldDist;
					// 限制在适应屏幕到3倍之间
					float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale() * s));
					s = target / scale();
					matrix.postScale(s, s, mid.x, mid.y);
					keepInArea();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mode == DRAG && !moved && mActivity != null) {
				mActivity.finish();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * 图片比可视区域小的方向上居中，大的方向上不留空边
	 */
	private void keepInArea() {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.width() <= areaWidth()) {
			dx = (areaWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < areaWidth()) {
			dx = areaWidth() - rect.right;
		}
		if (rect.height() <= areaHeight()) {
			dy = (areaHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < areaHeight()) {
			dy = areaHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
