/*
 * List adapter for point records in the item_mypoints layout, showing description, score and
 * creation date per row. Rows are recycled through a holder kept in the view tag. addNewsItem
 * appends to the caller's list in place.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.MyPointsBean;

import java.util.List;

/**
 * @TODO 我的积分listview适配器
 */
public class MyPointAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<MyPointsBean> pointList;

	public MyPointAdapter(List<MyPointsBean> pointList, Context context) {
		this.pointList = pointList;
		this.context = context;
	}

	@Override
	public int getCount() {

		return pointList.size();

	}

	@Override
	public Object getItem(int position) {

		return pointList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	// 添加一个元素
	public void addNewsItem(MyPointsBean newsitem) {

		// Changes the constructor's list; call notifyDataSetChanged to show the new row.
		pointList.add(newsitem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched on every bind, but used only when a row is first inflated.
		layoutInflater = LayoutInflater.from(context);
		ViewPager2 holder;

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.item_mypoints, null);
			holder = new ViewPager2();

			holder.text_1 = (TextView) convertView
					.findViewById(R.id.text_1);
			holder.text_2 = (TextView) convertView.findViewById(R.id.text_2);
			holder.text_3 = (TextView) convertView
					.findViewById(R.id.text_3);

			convertView.setTag(holder);

		} else {

			holder = (ViewPager2) convertView.getTag();
		}

		// Each field goes through toString, so a null description, score or date throws on bind.
		// Values appear exactly as returned, with no formatting.
		holder.text_1.setText(pointList.get(position).getDescription()
				.toString());
		holder.text_2.setText(pointList.get(position).getScore().toString());
		holder.text_3.setText(pointList.get(position).getCreateDate().toString());

		return convertView;
	}

	/**
	 * Holder for the three value TextViews, set as the row tag.
	 */
	public class ViewPager2 {

		TextView text_1, text_2, text_3;

	}

}
