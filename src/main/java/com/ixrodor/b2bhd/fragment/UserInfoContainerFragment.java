/*
 * Supplies two tab titles and their pages to TabsFragment; index 0 gives UserInfoFragment and
 * every other index gives AddressFragment.
 */
package com.ixrodor.b2bhd.fragment;

import android.support.v4.app.Fragment;

import com.ixrodor.b2bhd.base.TabsFragment;

/**
 * 个人资料：基本资料（UserInfoFragment）与收货地址（AddressFragment）两页，在下方容器中切换。
 */
public class UserInfoContainerFragment extends TabsFragment {
	@Override
	protected String[] titles() {
		return new String[] { "基本资料", "收货地址" };
	}

	@Override
	protected Fragment page(int index) {
		return index == 0 ? new UserInfoFragment() : new AddressFragment();
	}
}
