/*
 * Built once with the fragments and the group. The constructor adds the starting fragment and
 * checks its button. Later check changes are mapped to a child index and passed to showTab, which
 * detaches the current fragment and attaches or adds the chosen one in a single transaction. The
 * added flags and currentTab carry the state between calls. An optional listener hears every check
 * change after any switch.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部tab切换：RadioGroup 的第 i 个按钮对应 fragments 的第 i 个片段，选中时显示在容器中。
 * 切走的片段被 detach（保留实例，销毁视图），切回时重新 attach，所以其 onStart 等会再次执行。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id
	/**
	 * One flag per fragment, indexed like fragments. A fragment is added the first time it is
	 * shown and attached on later visits.
	 */
	private boolean[] added; // 片段是否已加入过容器
	private int currentTab; // 当前Tab页面索引

	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于让调用者在切换tab时候增加新的功能

	/**
	 * @param tab 开始显示的tab，从1开始
	 */
	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs, Context context, int tab) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.added = new boolean[fragments.size()];
		// Converts the 1-based tab to an index, so tab 1 shows fragments.get(0).
		this.currentTab = tab - 1;

		// 默认显示开始的tab
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(currentTab));
		ft.commit();
		added[currentTab] = true;

		// The listener is set before check, so the check below calls onCheckedChanged. Its index
		// equals currentTab, so no switch happens, and the extra listener is not set yet, so it is
		// not told.
		rgs.setOnCheckedChangeListener(this);
		rgs.check(rgs.getChildAt(currentTab).getId());
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Button order must match fragment order, because the child index found here is used as
		// the fragment index.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				if (i != currentTab) {
					showTab(i);
				}
				// 如果设置了切换tab额外功能功能接口
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	/**
	 * 切换tab
	 */
	private void showTab(int idx) {
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// The detach and the attach or add are committed together, so only one tab's view is in
		// the container at a time.
		ft.detach(fragments.get(currentTab));
		Fragment fragment = fragments.get(idx);
		if (added[idx]) {
			ft.attach(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
			added[idx] = true;
		}
		ft.commit();
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab额外功能功能接口
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
