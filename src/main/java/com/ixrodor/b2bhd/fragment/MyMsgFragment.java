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
 * 我的消息：收件箱、发件箱、写信息三页，在下方容器中切换。
 */
public class MyMsgFragment extends BaseFragment {
	private static final int CONTAINER_ID = android.R.id.tabcontent;
	private static final String[] TITLES = { "收件箱", "发件箱", "写信息" };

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
				replaceFragment(getChildFragmentManager(),
						page(group.indexOfChild(group.findViewById(checkedId))), CONTAINER_ID);
			}
		});
		((RadioButton) rg.getChildAt(0)).setChecked(true);
		return layout;
	}

	private Fragment page(int index) {
		switch (index) {
		case 0:
			return MsgFragment.newInstance(1);// 收件箱
		case 1:
			return MsgFragment.newInstance(2);// 发件箱
		default:
			return new MsgSendFragment();
		}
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
