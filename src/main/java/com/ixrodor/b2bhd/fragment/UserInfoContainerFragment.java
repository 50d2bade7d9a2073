package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrodor.b2bhd.base.BaseFragment;

import java.lang.reflect.Field;

/**
 * 个人资料：基本资料（UserInfoFragment）与收货地址（AddressFragment）两页，在下方容器中切换。
 */
public class UserInfoContainerFragment extends BaseFragment {
	private static final int CONTAINER_ID = android.R.id.tabcontent;
	private static final String[] TITLES = { "基本资料", "收货地址" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		RadioGroup rg = new RadioGroup(getActivity());
		rg.setOrientation(RadioGroup.HORIZONTAL);
		for (String title : TITLES) {
			RadioButton rb = new RadioButton(getActivity());
			rb.setText(title);
			rg.addView(rb);
		}
		layout.addView(rg);
		FrameLayout content = new FrameLayout(getActivity());
		content.setId(CONTAINER_ID);
		layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = group.indexOfChild(group.findViewById(checkedId));
				replaceFragment(getChildFragmentManager(),
						index == 0 ? new UserInfoFragment() : new AddressFragment(), CONTAINER_ID);
			}
		});
		((RadioButton) rg.getChildAt(0)).setChecked(true);
		return layout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空子FragmentManager
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
