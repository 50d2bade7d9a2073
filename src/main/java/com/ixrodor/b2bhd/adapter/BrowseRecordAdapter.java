/*
 * Lists ScanHistory entries with one row per entry: a date above a horizontal strip of cells. On
 * each bind the strip is emptied and then refilled. A fresh BrowseRecord2Adapter, built from that
 * day's product list and the screen width, supplies every cell view in turn, so cells are never
 * recycled between rows.
 */
package com.ixrodor.b2bhd.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.entity.ScanHistoryBean;
import com.ixrodor.b2bhd.utils.DensityUtil;

import java.util.List;

/**
 * 浏览记录：每天一行，日期下横排当天浏览过的商品（格子由 BrowseRecord2Adapter 生成）
 */
public class BrowseRecordAdapter extends BaseAdapter {
	private List<ScanHistoryBean.ScanHistory> list;
	private Activity context;
	/**
	 * Passed through to BrowseRecord2Adapter to size the cells.
	 */
	private int width;

	public BrowseRecordAdapter(List<ScanHistoryBean.ScanHistory> list, Activity context, int pageIndex, int width) {
		this.list = list;
		this.context = context;
		this.width = width;
	}

	/**
	 * 清空记录
	 */
	public void clear() {
		// The adapter holds the caller's list object, so this empties that same list, not a copy.
		list.clear();
		notifyDataSetChanged();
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
		ViewHolder holder;
		// Only new rows build the date view and the strip; recycled rows get them back from the
		// tag.
		if (convertView == null) {
			int pad = DensityUtil.dip2px(context, 10);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.date = new TextView(context);
			holder.date.setTextSize(16);
			holder.date.setTextColor(Color.parseColor("#333333"));
			row.addView(holder.date);
			HorizontalScrollView scroll = new HorizontalScrollView(context);
			holder.items = new LinearLayout(context);
			holder.items.setOrientation(LinearLayout.HORIZONTAL);
			scroll.addView(holder.items);
			row.addView(scroll);
			convertView = row;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScanHistoryBean.ScanHistory history = list.get(position);
		holder.date.setText(history.LogDate);
		// A recycled row still holds the previous day's cells, so they are removed before this
		// day's cells are added.
		holder.items.removeAllViews();
		BrowseRecord2Adapter adapter = new BrowseRecord2Adapter(history.LstResponseProductBrowseVmModels, context, width);
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convertView makes BrowseRecord2Adapter create each cell fresh.
			holder.items.addView(adapter.getView(i, null, holder.items));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView date;
		LinearLayout items;
	}
}
