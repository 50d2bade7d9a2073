/*
 * Builds an about dialog entirely in code: a white, rounded vertical card with a title, the
 * application label, the version from CommUtils.getVersionName and a button that dismisses the
 * dialog.
 */
package com.ixrodor.b2bhd.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.utils.CommUtils;
import com.ixrodor.b2bhd.utils.DensityUtil;

/**
 * "关于我们" from the settings: the app's name and version, and a button that closes it. The
 * window style comes from the caller.
 */
@SuppressWarnings("deprecation")
public class AboutUsDialog extends Dialog {

	public AboutUsDialog(Context context, int theme) {
		super(context, theme);
		// Must come before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int p = DensityUtil.dip2px(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(p, p, p, p);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DensityUtil.dip2px(context, 8));
		// The 8dp corner radius rounds the card, and the 20dp padding is reused for the space
		// above the name and above the button.
		layout.setBackgroundDrawable(bg);

		TextView title = new TextView(context);
		title.setText("关于我们");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		layout.addView(title);

		// 应用名称和版本号
		TextView name = new TextView(context);
		name.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		name.setTextColor(Color.DKGRAY);
		name.setPadding(0, p, 0, 0);
		layout.addView(name);
		TextView version = new TextView(context);
		// When the version lookup fails, this shows the label with nothing after it.
		version.setText("版本：" + CommUtils.getVersionName(context));
		version.setTextColor(Color.DKGRAY);
		layout.addView(version);

		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = p;
		layout.addView(ok, lp);
		setContentView(layout);
		// Fixes the width at 300dp, for example 600px at density 2, while the height follows the
		// content.
		getWindow().setLayout(DensityUtil.dip2px(context, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
	}
}
