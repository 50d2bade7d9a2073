/*
 * Backs an expandable list in which each group is a first-level category and its children are the
 * entries of its C2List. Group and child rows come from one TextView factory and differ only in
 * left indent. The child matching the pair set through setSelectedPosition is drawn in the
 * highlight color. Because setSelectedPosition does not notify, the caller must refresh the list
 * after changing the selection.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixrodor.b2bhd.entity.CategoryAllBean;
import com.ixrodor.b2bhd.utils.DensityUtil;

import java.util.List;

/**
 * 全部分类：一级分类为组，其 C2List 二级分类为子项，选中的二级分类高亮。
 */
public class CategoryAllAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<CategoryAllBean.CategoryFirstBean> list;
	/**
	 * Both values start at -1, which matches no position, so nothing is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	public CategoryAllAdapter(Context context, List<CategoryAllBean.CategoryFirstBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPosition(int groupPosition, int childPosition) {
		selectedGroup = groupPosition;
		selectedChild = childPosition;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// C2List 在没有二级分类时为 null
		List<CategoryAllBean.CategorySecBean> children = list.get(groupPosition).C2List;
		// A group whose C2List is null reports zero children, so expanding it shows nothing.
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).C2List.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and change whenever the data changes; returning false tells the
		// list not to rely on them across updates.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView = textView(convertView, 40);
		textView.setText(list.get(groupPosition).Name);
		textView.setTextColor(Color.parseColor("#333333"));
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView textView = textView(convertView, 56);
		textView.setText(list.get(groupPosition).C2List.get(childPosition).Name);
		// Both indices must match. Child 2 of group 1 is highlighted when the selection is (1, 2),
		// but not when it is (0, 2).
		if (groupPosition == selectedGroup && childPosition == selectedChild) {
			textView.setTextColor(Color.parseColor("#df3234"));
		} else {
			textView.setTextColor(Color.parseColor("#777777"));
		}
		return textView;
	}

	/**
	 * A recycled view is returned as it is and keeps the padding it was built with. A new view
	 * gets 10 dp padding with leftDp on the left: 40 for groups and 56 for children, so children
	 * sit further right.
	 */
	private TextView textView(View convertView, int leftDp) {
		if (convertView != null) {
			return (TextView) convertView;
		}
		int pad = DensityUtil.dip2px(context, 10);
		TextView textView = new TextView(context);
		textView.setTextSize(15);
		textView.setPadding(DensityUtil.dip2px(context, leftDp), pad, pad, pad);
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
