/*
 * A single column of first-level category names, centered. The row at selectedPosition gets the
 * highlight text color on a white background, and the other rows get dark text on light grey. The
 * caller sets the selection and refreshes the list.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodor.b2bhd.entity.CategoryLeftBean;
import com.ixrodor.b2bhd.utils.DensityUtil;

import java.util.List;

/**
 * 分类左侧一级分类列表，选中行高亮。
 */
public class CategoryLeftAdapter extends BaseAdapter {
	private List<CategoryLeftBean.CategoryLefOne> list;
	private Context context;
	/**
	 * -1 leaves every row unhighlighted.
	 */
	private int selectedPosition = -1;

	public CategoryLeftAdapter(List<CategoryLeftBean.CategoryLefOne> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			int pad = DensityUtil.dip2px(context, 14);
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(16);
			textView.setPadding(pad, pad, pad, pad);
		}
		textView.setText(list.get(position).Name);
		// Each branch sets both the text color and the background, so a recycled view never keeps
		// another row's highlight.
		if (position == selectedPosition) {
			textView.setTextColor(Color.parseColor("#df3234"));
			textView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		return textView;
	}
}
