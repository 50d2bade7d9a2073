/*
 * Supplies three tab titles, and the page for each index, to TabsFragment. Titles and pages must
 * stay in the same order.
 */
package com.ixrodor.b2bhd.fragment;

import android.support.v4.app.Fragment;

import com.ixrodor.b2bhd.base.TabsFragment;

/**
 * 我的消息：收件箱、发件箱、写信息三页，在下方容器中切换。
 */
public class MyMsgFragment extends TabsFragment {
	@Override
	protected String[] titles() {
		return new String[] { "收件箱", "发件箱", "写信息" };
	}

	@Override
	protected Fragment page(int index) {
		switch (index) {
		case 0:
			return MsgFragment.newInstance(1);// 收件箱
		case 1:
			return MsgFragment.newInstance(2);// 发件箱
		// Any index past 1 gives the compose page.
		default:
			return new MsgSendFragment();
		}
	}
}
