/*
 * Fills a horizontal "guess you like" strip of related products. The caller supplies the row
 * layout and, in to, the view ids for the image (to[0]) and the price text (to[1]). Each row shows
 * the product name and image. The price slot shows MarketPrice when a user id is stored, otherwise
 * a login prompt with tv_cn hidden. updateList swaps the contents in place and refreshes.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.RelatedProductBean;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 底部猜你喜欢适配器
 */
public class IndexGuessLikeAdapter extends BaseAdapter{
	int layoutId;
	int[] to;
	Context context;
	List<RelatedProductBean.RelatedProductOne> listData;
	int width;

	public IndexGuessLikeAdapter(Context context, int layoutId, List<RelatedProductBean.RelatedProductOne> listData, int[] to, int width) {
		this.context = context;
		this.layoutId = layoutId;
		this.listData = listData;
		this.to = to;
		this.width = width;
	}

	@Override
	public int getCount() {
		// Returns listData.size(), which is 0 for an empty list.
		return listData.size() == 0 ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears and refills the list object passed to the constructor, so the caller's list changes
	 * too. If listDatas is that same object, clear empties it first and the adapter ends up empty.
	 */
	public void updateList(List<RelatedProductBean.RelatedProductOne> listDatas) {
		listData.clear();
		listData.addAll(listDatas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with parent and false gives the row the parent's layout params without
			// attaching it.
			convertView = inflater.inflate(layoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.rl_gcontainer = (LinearLayout) convertView.findViewById(R.id.rl_icontainer);
			viewHolder.tv_describe = (TextView)convertView.findViewById(R.id.tv_describe);
			viewHolder.tv_cn = (TextView)convertView.findViewById(R.id.tv_cn);
			// to must hold at least two view ids, or indexing it throws
			// ArrayIndexOutOfBoundsException.
			viewHolder.imageView = (ImageView) convertView.findViewById(to[0]);
			viewHolder.textView = (TextView) convertView.findViewById(to[1]);
			ViewGroup.LayoutParams params = viewHolder.rl_gcontainer.getLayoutParams();
			// The container takes a third of width while the image is a square of width/5 minus 40
			// dp. With width 900 and dip2px returning 40, that is 300 px and 140 px.
			params.width = width / 3;
			viewHolder.rl_gcontainer.setLayoutParams(params);
			ViewGroup.LayoutParams imageparams = viewHolder.imageView.getLayoutParams();
			imageparams.width = width / 5 - DensityUtil.dip2px(context,40);
			imageparams.height = width / 5 - DensityUtil.dip2px(context,40);
			viewHolder.imageView.setLayoutParams(imageparams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row is cleared first so it does not show the previous product's image or
			// price while the new one loads.
			resetViewHolder(viewHolder);
		}
		viewHolder.tv_describe.setText(listData.get(position).ProductName);
		ImageLoader.getInstance().displayImage("http://b2b.store.example" + listData.get(position).ImageUrl, viewHolder.imageView);
		
		// An empty stored USER_ID is treated as logged out: the login_showprice text is shown in
		// the title1 colour instead of a price.
		if(SharePrefUtil.getString(context, Constants.USER_ID, "").equals("")){
			viewHolder.tv_cn.setVisibility(View.GONE);
			viewHolder.textView.setText(context.getResources().getString(R.string.login_showprice));
			viewHolder.textView.setTextColor(context.getResources().getColor(R.color.title1));
		}else{
			viewHolder.tv_cn.setVisibility(View.VISIBLE);
			viewHolder.textView.setText(listData.get(position).MarketPrice);
		}
		return convertView;
	}

	/**
	 * Clears only the image bitmap and price text; name, visibility and colour are set again by
	 * getView.
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.imageView.setImageBitmap(null);
		viewHolder.textView.setText("");
	}

	static class ViewHolder {
		LinearLayout rl_gcontainer;
		TextView tv_describe,tv_cn;
		ImageView imageView;
		TextView textView;
	}
}
