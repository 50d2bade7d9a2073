/*
 * Reads the saved guide JSON, collecting each entry's image URL and the highest Version value. It
 * then either goes straight to MainActivity when the guide is turned off, or shows one full-screen
 * image per page in a ViewPager. Tapping a page moves to the next one, and tapping the last calls
 * toMain. toMain saves the highest version under guideCheckFlg, opens MainActivity and finishes
 * this screen.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：显示 SplashActivity 保存的引导图（guideImageJson），点击翻页，最后一页点击进入首页；
 * 把看过的引导页版本记在 guideCheckFlg，下次启动时送给服务器。
 */
public class GuideActivity extends BaseActivity {
	private ViewPager viewPager;
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * Holds the highest Version seen across the entries; for versions "2", "5" and "3" it ends as
	 * 5.
	 */
	private int version = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> urls = new ArrayList<String>();
		try {
			// A JSONException at any entry is caught below, so urls keeps only the entries read
			// before it.
			JSONArray data = new JSONObject(SharePrefUtil.getString(this, "guideImageJson", "")).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject one = data.getJSONObject(i);
				urls.add(one.getString("ImageUrl"));
				version = Math.max(version, Integer.parseInt(one.getString("Version")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 设置里关闭了新手指引时直接进入首页
		if (!SharePrefUtil.getBoolean(this, Constants.GUIDE_ISSHOW, true)) {
			toMain();
			return;
		}
		for (int i = 0; i < urls.size(); i++) {
			// Each listener captures its own page index. With three images, taps on pages 0 and 1
			// move forward and a tap on page 2 calls toMain.
			final int position = i;
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(urls.get(i), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == views.size() - 1) {
						toMain();
					} else {
						viewPager.setCurrentItem(position + 1);
					}
				}
			});
			views.add(imageView);
		}
		viewPager = new ViewPager(this);
		viewPager.setAdapter(new GuidePagerAdapter());
		setContentView(viewPager);
	}

	private void toMain() {
		SharePrefUtil.saveInt(this, "guideCheckFlg", version);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The pages are the ImageViews themselves, which is why instantiateItem returns the
			// view as its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
