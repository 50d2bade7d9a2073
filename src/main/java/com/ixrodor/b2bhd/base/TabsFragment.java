/*
 * Subclasses supply the titles and a page factory. onCreateView builds one radio button per title
 * above a FrameLayout container. Each check change replaces the container's content with
 * page(index) through the child fragment manager. Checking the first button after the listener is
 * set shows page 0 at start. onDetach clears the child fragment manager field by reflection.
 */
package com.ixrodor.b2bhd.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.lang.reflect.Field;

/**
 * 上方一排单选按钮，下方容器中切换对应的页面。
 */
public abstract class TabsFragment extends BaseFragment {
	/**
	 * A framework id, so the container needs no id from the app's resources; it only has to be
	 * unique within this fragment's layout.
	 */
	private static final int CONTAINER_ID = android.R.id.tabcontent;

	/** 各页的标题 */
	protected abstract String[] titles();

	/** 第index页的片段 */
	protected abstract Fragment page(int index);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		RadioGroup rg = new RadioGroup(getActivity());
		rg.setOrientation(RadioGroup.HORIZONTAL);
		for (String title : titles()) {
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
				// The checked button's position among the group's children picks the page. page is
				// called again on every switch, so a subclass that returns new fragments gets a
				// fresh page each time.
				replaceFragment(getChildFragmentManager(),
						page(group.indexOfChild(group.findViewById(checkedId))), CONTAINER_ID);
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
			// Nulling the field makes the next attach build a new child manager instead of reusing
			// the one bound to the detached host. If the field is absent from the Fragment class
			// in use, the lookup fails and a RuntimeException is thrown.
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
