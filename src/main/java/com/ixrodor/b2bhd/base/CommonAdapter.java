/*
 * A generic list adapter. getView gets a ViewHolder from ViewHolder.get, which inflates
 * mItemLayoutId only when there is no view to recycle. It then passes the holder, the item and the
 * position to the subclass's convert and returns the holder's row view.
 */
package com.ixrodor.b2bhd.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 layoutId 布局，子类在 convert 里填数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private Context mContext;
	/**
	 * The list passed in is used directly, so changes to it appear after notifyDataSetChanged.
	 */
	private List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	/**
	 * Called on every bind, new or recycled, so it must set every view it changes for each item.
	 */
	public abstract void convert(ViewHolder helper, T item, int position);
}
