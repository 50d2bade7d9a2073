/*
 * Backs a grid of brand logos: each cell is sized from the width passed in, loads the brand logo
 * via ImageLoader, and opens SingleBrandActivity with brandId and brandName and a slide-left
 * transition when tapped.
 */
package com.ixrodor.b2bhd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.SingleBrandActivity;
import com.ixrodor.b2bhd.entity.IndexBrandsBean;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BrandsAdapter extends BaseAdapter{
	private Activity context;
	private List<IndexBrandsBean.BrandOne> list;
	private LayoutInflater inflater;
	private int width;
	
	public BrandsAdapter(List<IndexBrandsBean.BrandOne> list,Activity context, int width) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_brand, null);
			holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
			// Cell width is width/6 minus 8 dp and height is (width/6 minus 20 dp)/2. With width
			// 1200 and dip2px returning 8 and 20, that gives 192 × 90. The size is set only on
			// inflation, so recycled cells keep it.
			AbsListView.LayoutParams brandParams=new AbsListView.LayoutParams(width/6-DensityUtil.dip2px(context, 8), (width/6-DensityUtil.dip2px(context, 20))/2);
			convertView.setLayoutParams(brandParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Logo is appended straight after the host with no separator added.
		ImageLoader.getInstance().displayImage("http://b2b.store.example" + list.get(position).Logo, holder.iv_brand);
		// The listener is replaced on every bind so the captured position matches the row now
		// shown.
		holder.iv_brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SingleBrandActivity.class);
				intent.putExtra("brandId", list.get(position).BrandId);
				intent.putExtra("brandName", list.get(position).BrandName);
				context.startActivity(intent);
				// overridePendingTransition must follow startActivity to apply the slide animation
				// to that launch.
				context.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		return convertView;
	}
	
	private final class ViewHolder {
		private ImageView iv_brand;
	}
}
