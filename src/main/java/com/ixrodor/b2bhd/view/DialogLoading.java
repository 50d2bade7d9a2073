package com.ixrodor.b2bhd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrodor.b2bhd.utils.DensityUtil;

/**
 * Loading dialog: a spinner and a short message ("正在执行..." etc.) in a dark rounded box. The
 * callers dismiss it when the reply arrives; a tap outside does not close it.
 */
@SuppressWarnings("deprecation")
public class DialogLoading extends Dialog {

	public DialogLoading(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the rounded box visible, without the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Stops only outside taps; the back key still cancels, since setCancelable keeps its
		// default.
		setCanceledOnTouchOutside(false);

		int p = DensityUtil.dip2px(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(p, p, p, p);
		GradientDrawable bg = new GradientDrawable();
		// Black at alpha 0xcc, that is 204 of 255, or about 80% opaque.
		bg.setColor(Color.parseColor("#cc000000"));
		bg.setCornerRadius(DensityUtil.dip2px(context, 8));
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, p / 2, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
