/*
 * Grid cells for third-level categories, each a fixed-size image above a centered name. Cell views
 * are reused through a ViewHolder kept in the tag, and images are loaded by URL with Universal
 * Image Loader.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.entity.CategoryRightBean;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类右侧三级分类格子：图片加名称。点击由调用者处理。
 */
public class CategoryRightAdapter extends BaseAdapter {
	private List<CategoryRightBean.CategoryRightInner> list;
	private Context context;

	public CategoryRightAdapter(List<CategoryRightBean.CategoryRightInner> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// C3List 在返回中缺省时为 null
		return list == null ? 0 : list.size();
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
		// Cells are built only when there is no view to recycle; the tag keeps the image and name
		// views for reuse.
		if (convertView == null) {
			int size = DensityUtil.dip2px(context, 64);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			holder = new ViewHolder();
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The fixed 64 dp square keeps every cell the same size whatever the image's shape,
			// and FIT_CENTER fits the image inside it.
			cell.addView(holder.image, new LinearLayout.LayoutParams(size, size));
			holder.name = new TextView(context);
			holder.name.setGravity(Gravity.CENTER);
			cell.addView(holder.name);
			convertView = cell;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).Name);
		// ImageUrl is appended to a fixed host, so it has to be a path. The loader fetches
		// asynchronously and then shows the result in this, possibly recycled, ImageView.
		ImageLoader.getInstance().displayImage("http://b2b.example" + list.get(position).ImageUrl, holder.image);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
