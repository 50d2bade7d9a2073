/*
 * Shows recommended products in item_hot cells whose square image is sized from the screen width.
 * Each cell shows the product name, an image from a fixed host, and either the market price or a
 * log-in prompt, depending on whether a user id is saved. Tapping a cell opens
 * ProductDetailActivity for that product with a slide animation.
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
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.IndexRecommendBean;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页今日推荐适配器，格子与每周热卖相同（item_hot），点击进入商品详情
 */
public class RecommendAdapter extends BaseAdapter {
	private List<IndexRecommendBean.RecommendOne> list;
	private Activity context;
	/**
	 * The screen width in pixels, used to make the image a fifth of it minus a margin.
	 */
	private int width;

	public RecommendAdapter(List<IndexRecommendBean.RecommendOne> list, Activity context, int width) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot, parent, false);
			holder = new ViewHolder();
			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_cn = (TextView) convertView.findViewById(R.id.tv_cn);
			holder.imageView = (ImageView) convertView.findViewById(R.id.index_gallery_item_image);
			holder.textView = (TextView) convertView.findViewById(R.id.index_gallery_item_text);
			ViewGroup.LayoutParams imageparams = holder.imageView.getLayoutParams();
			// For example, a width of 1280 and a dip2px result of 80 give 1280 / 5 - 80 = 176 for
			// both sides. Integer division drops the remainder, so a width of 1282 gives the same
			// size.
			imageparams.width = width / 5 - DensityUtil.dip2px(context, 40);
			imageparams.height = width / 5 - DensityUtil.dip2px(context, 40);
			holder.imageView.setLayoutParams(imageparams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IndexRecommendBean.RecommendOne one = list.get(position);
		holder.tv_describe.setText(one.getProductName());
		// getImageUrl is appended to the fixed host, so it has to be a path.
		ImageLoader.getInstance().displayImage("http://b2b.store.example" + one.getImageUrl(), holder.imageView);
		// 未登录时不显示价格
		if (SharePrefUtil.getString(context, Constants.USER_ID, "").equals("")) {
			holder.tv_cn.setVisibility(View.GONE);
			holder.textView.setText(context.getResources().getString(R.string.login_showprice));
			holder.textView.setTextColor(context.getResources().getColor(R.color.title1));
		} else {
			holder.tv_cn.setVisibility(View.VISIBLE);
			holder.textView.setText(one.getMarketPrice());
		}
		// A new listener on each bind captures this position's item, so a recycled cell opens the
		// product it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("productId", one.getProductId());
				context.startActivity(intent);
				// This must follow startActivity to apply the slide to that transition.
				context.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView tv_describe;
		TextView tv_cn;
	}
}
