/*
 * Feeds promotion entries to an AdapterView, one cell per entry, with cell sizes derived from a
 * width the caller passes in. On first inflation, getView caches the cell's child views in a
 * ViewHolder stored as the view tag and sets the cell and image sizes. On every bind it sets the
 * product name and loads the image through Universal Image Loader. It then shows either the market
 * price or a login prompt, depending on whether a user id is stored in shared preferences.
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
import com.ixrodor.b2bhd.entity.IndexPromotionBean;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页促销适配器
 *
 */
public class IndexPromotionAdapter extends BaseAdapter{

	Context context;
	int layoutId;
	List<IndexPromotionBean.PromotionOne> listData;
	/**
	 * Two view ids in the caller's layout: to[0] must name an ImageView and to[1] a TextView. Both
	 * are looked up only when a new cell is inflated.
	 */
	int[] to;
	/**
	 * Total width in pixels that cell and image sizes are computed from in getView.
	 */
	int width;

	public IndexPromotionAdapter(Context context,int layoutId,List<IndexPromotionBean.PromotionOne> listData,
                                 int[] to,int width) {
		super();
		this.context=context;
		this.layoutId=layoutId;
		this.listData=listData;
		this.to=to;
		this.width=width;
	}

	@Override
	public int getCount() {
		// Gives the list size, so an empty list yields 0 and a null list throws.
		return listData.size()==0?0:listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutId, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.rl_gcontainer = (LinearLayout)convertView.findViewById(R.id.rl_icontainer);
			viewHolder.tv_describe=(TextView)convertView.findViewById(R.id.tv_describe);
			viewHolder.tv_cn=(TextView)convertView.findViewById(R.id.tv_cn);
			viewHolder.imageView = (ImageView) convertView.findViewById(to[0]);
			viewHolder.textView = (TextView)convertView.findViewById(to[1]);

			// Sizing runs only on first inflation, so recycled cells keep these sizes. The
			// container gets a third of width: width 900 gives 300 px.
			ViewGroup.LayoutParams params = viewHolder.rl_gcontainer.getLayoutParams();
			params.width = width/3;
			viewHolder.rl_gcontainer.setLayoutParams(params);

			ViewGroup.LayoutParams imageparams = viewHolder.imageView.getLayoutParams();
			// The image is a square of width/5 minus 40 dp. With width 900 and 40 dp equal to 80
			// px, the side is 180 - 80 = 100 px.
			imageparams.width = width/5-DensityUtil.dip2px(context,40);
		    imageparams.height = width/5-DensityUtil.dip2px(context,40);
			viewHolder.imageView.setLayoutParams(imageparams);


			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
			// Clears the picture and price text, so a recycled cell does not show the previous
			// entry's image while the new one loads.
			resetViewHolder(viewHolder);
		}

        viewHolder.tv_describe.setText(listData.get(position).ProductName);

		// The image address is a fixed host prefix followed by ImageUrl exactly as given.
		ImageLoader.getInstance().displayImage("http://b2b.shop.example"+listData.get(position).ImageUrl, viewHolder.imageView);
			// An empty or absent stored user id counts as logged out. In that case the currency
			// label is hidden, and the price slot shows the login prompt in the title1 colour
			// instead of MarketPrice.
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
	 * Caches child lookups so findViewById runs only when a cell is first inflated.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView;
		LinearLayout rl_gcontainer;
		TextView tv_describe;
		TextView tv_cn;
	}

	/**
	 * Called only on recycled cells, before they are rebound.
	 */
	protected void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.imageView.setImageBitmap(null);
		viewHolder.textView.setText("");
	}
}
