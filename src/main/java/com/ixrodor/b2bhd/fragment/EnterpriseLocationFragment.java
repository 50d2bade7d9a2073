/*
 * Builds a padded vertical layout in code, with the stored company name above a grey text block
 * that stands in as a map area.
 */
package com.ixrodor.b2bhd.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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
 * 企业地图：企业名称，下面是地图的位置（不带地图引擎，只放一个占位区域）。
 */
public class EnterpriseLocationFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int pad = DensityUtil.dip2px(getActivity(), 20);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView tv_name = new TextView(getActivity());
		tv_name.setTextSize(18);
		tv_name.setPadding(0, 0, 0, pad);
		// The name is read only once, here, so a name saved later appears only after the view is
		// rebuilt. With no stored name the line is empty.
		tv_name.setText(SharePrefUtil.getString(getActivity(), Constants.Enterprise_Name, ""));
		layout.addView(tv_name);

		// 地图占位
		TextView map = new TextView(getActivity());
		map.setGravity(Gravity.CENTER);
		map.setBackgroundColor(Color.parseColor("#dddddd"));
		map.setText("地图");
		// Matching the parent on both axes makes the block fill the space below the name line, up
		// to the padded edge.
		layout.addView(map, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
