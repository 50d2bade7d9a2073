/*
 * Builds a title line and a ProgressWebView in code. It sets the title from the myinfo extra and
 * loads the myinfourl extra appended to Constants.URL, with JavaScript enabled.
 */
package com.ixrodor.b2bhd.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.widget.ProgressWebView;

/**
 * 网页：标题取自 myinfo，打开服务器上 myinfourl 指定的页面（相对 Constants.URL）
 */
public class WebActivity extends BaseActivity {
	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		int pad = DensityUtil.dip2px(this, 12);
		title.setPadding(pad, pad, pad, pad);
		title.setTextSize(20);
		title.setText(getIntent().getStringExtra("myinfo"));
		layout.addView(title);

		// A null attribute set is passed because the view is created in code rather than inflated
		// from XML.
		webview = new ProgressWebView(this, null);
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		layout.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		// The extra is appended as given, so it has to be a path relative to Constants.URL;
		// loading starts only after the view is in the layout.
		webview.loadUrl(Constants.URL + getIntent().getStringExtra("myinfourl"));
	}
}
