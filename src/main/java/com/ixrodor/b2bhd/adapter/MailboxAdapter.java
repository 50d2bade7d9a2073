/*
 * List adapter that binds mail entries to rows of the item_outbox layout: send time, sender name,
 * title and content. Rows are recycled through a holder kept in the view tag, so findViewById runs
 * only for newly inflated rows. The adapter reads the caller's list directly, so changes to that
 * list appear after notifyDataSetChanged.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.MailboxBean;

import java.util.List;

public class MailboxAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MailboxBean.MailOne> list;

	public MailboxAdapter(List<MailboxBean.MailOne> list, Context context) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the layout parameters of the row's root XML element are
			// not resolved against the list.
			convertView = inflater.inflate(R.layout.item_outbox, null);
			holder.storedate = (TextView) convertView.findViewById(R.id.storedate);
			holder.storename = (TextView) convertView.findViewById(R.id.storename);
			holder.storename1 = (TextView) convertView.findViewById(R.id.storename1);
			holder.storename2 = (TextView) convertView.findViewById(R.id.storename2);
			holder.visiticon = (ImageView) convertView.findViewById(R.id.visiticon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind overwrites all four texts, so no stale text survives recycling. The icon is
		// looked up but not changed here.
		holder.storedate.setText(list.get(position).SendTime);
		holder.storename.setText(list.get(position).SendUserName);
		holder.storename1.setText(list.get(position).Title);
		holder.storename2.setText(list.get(position).Content);

		return convertView;
	}

	/**
	 * Holds a row's child views, stored as the row tag on first inflation.
	 */
	private final class ViewHolder {
		TextView storedate, storename, storename1, storename2;
		ImageView visiticon;
	}
}
