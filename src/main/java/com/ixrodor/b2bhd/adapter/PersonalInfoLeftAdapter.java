/*
 * A menu list built from three parallel arrays. texts gives the row count and the labels, while
 * images and images2 give each row's normal and selected icons. Rows are built in code once and
 * reused through a ViewHolder tag. Each bind restyles the icon, text color and background from
 * selectedPosition.
 */
package com.ixrodor.b2bhd.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.utils.DensityUtil;

/**
 * 个人中心左侧菜单：图标加文字，选中行用选中图标并高亮。
 */
public class PersonalInfoLeftAdapter extends BaseAdapter {
	private int[] images; // 未选中图标
	private int[] images2; // 选中图标
	private String[] texts;
	private Activity context;
	/**
	 * -1 leaves every row in the normal style.
	 */
	private int selectedPosition = -1;

	/**
	 * images and images2 need at least texts.length entries, because getView indexes them by the
	 * same position.
	 */
	public PersonalInfoLeftAdapter(int[] images, int[] images2, String[] texts, Activity context) {
		this.images = images;
		this.images2 = images2;
		this.texts = texts;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return texts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int pad = DensityUtil.dip2px(context, 12);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.icon = new ImageView(context);
			row.addView(holder.icon);
			holder.text = new TextView(context);
			holder.text.setTextSize(16);
			// The padding is on the left only, to space the text away from the icon.
			holder.text.setPadding(pad, 0, 0, 0);
			row.addView(holder.text);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(texts[position]);
		// Every branch sets the icon, the color and the background, so a recycled row drops
		// whatever selection styling it had.
		if (position == selectedPosition) {
			holder.icon.setImageResource(images2[position]);
			holder.text.setTextColor(Color.parseColor("#df3234"));
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			holder.icon.setImageResource(images[position]);
			holder.text.setTextColor(Color.parseColor("#333333"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
