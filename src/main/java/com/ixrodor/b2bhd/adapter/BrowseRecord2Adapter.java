/*
 * Shows browse-history products as a square image with the product name beneath it. The image side
 * is derived from the width passed in, the image is loaded by ImageLoader, and tapping it opens
 * ProductDetailActivity with the product's ProductId.
 */
package com.ixrodor.b2bhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.entity.ScanHistoryBean;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 浏览记录适配器
 */
public class BrowseRecord2Adapter extends BaseAdapter{
	private List<ScanHistoryBean.History> list;
	private LayoutInflater layoutInflater;
	private Activity context;
	private int width;

	public BrowseRecord2Adapter(List<ScanHistoryBean.History> list, Activity context, int width){
		this.list=list;
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.width = width;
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
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is fetched again from context on every call, replacing the one made in the
		// constructor.
		layoutInflater = LayoutInflater.from(context);
		ViewPager2 holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_browserecord2, null);
			holder = new ViewPager2();
			holder.textview = (TextView) convertView.findViewById(R.id.textview);
			holder.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
			ViewGroup.LayoutParams imageparams = holder.image_icon.getLayoutParams();
			// The image is square with side width/5 minus 40 dp; with width 1000 and dip2px
			// returning 40, each side is 160 px.
			imageparams.width = width / 5 - DensityUtil.dip2px(context,40);
			imageparams.height = width / 5 - DensityUtil.dip2px(context,40);
			holder.image_icon.setLayoutParams(imageparams);
			// The name is given the image's pixel width, so long names wrap within the cell.
			holder.textview.setWidth(imageparams.width);
			convertView.setTag(holder);
		} else {
			holder = (ViewPager2) convertView.getTag();
		}
		// Calling toString on ProductName throws NullPointerException when the name is null.
		holder.textview.setText(list.get(position).ProductName.toString());
		// Unlike the brand adapters, a "/" is placed between the host and ImageUrl.
		ImageLoader.getInstance().displayImage("http://b2b.store.example/" + list.get(position).ImageUrl, holder.image_icon);
		// Only the image is clickable; the name text has no listener.
		holder.image_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("productId", list.get(position).ProductId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewPager2 {
		ImageView image_icon;
		TextView textview;
	}
}
