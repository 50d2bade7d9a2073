/*
 * Builds a padded vertical column of three text lines in code. It fills them from stored
 * preferences each time the fragment starts.
 */
package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

/**
 * 企业资料：显示登录时保存的企业名称、联系电话和积分。
 */
public class EnterpriseInfoFragment extends BaseFragment {
	/**
	 * Created in onCreateView, which runs before onStart, so onStart can write to them.
	 */
	private TextView tv_name, tv_phone, tv_points;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int pad = DensityUtil.dip2px(getActivity(), 20);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		tv_name = addText(layout);
		tv_phone = addText(layout);
		tv_points = addText(layout);
		return layout;
	}

	/**
	 * Each call appends one 18sp line with 12dp of space below it, so the lines appear in call
	 * order: name, phone, points.
	 */
	private TextView addText(LinearLayout layout) {
		TextView textView = new TextView(getActivity());
		textView.setTextSize(18);
		textView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 12));
		layout.addView(textView);
		return textView;
	}

	@Override
	public void onStart() {
		// Values are read on every start, so anything saved while this screen was hidden shows up
		// on return. A missing key shows nothing after the label.
		tv_name.setText("企业名称：" + SharePrefUtil.getString(getActivity(), Constants.Enterprise_Name, ""));
		tv_phone.setText("联系电话：" + SharePrefUtil.getString(getActivity(), Constants.PHONE, ""));
		tv_points.setText("积分：" + SharePrefUtil.getString(getActivity(), Constants.POINTS, ""));
		super.onStart();
	}
}
