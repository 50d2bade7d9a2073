/*
 * On attach, each fragment gets a new HttpUtils, the screen width in pixels, and the saved user id
 * and name. The user is read again in onActivityCreated. Navigation either goes through the host
 * activity, which has to be a BaseActivity for the cast in AddToFragment, or replaces a
 * container's content directly.
 */
package com.ixrodor.b2bhd.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;

import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.lidroid.xutils.HttpUtils;

/**
 * Base for the app's fragments: gives them an http client, the screen width and the logged-in
 * user, and the fragment navigation BaseActivity offers.
 */
public class BaseFragment extends Fragment {
	public HttpUtils http;

	public int width;
	public String UserId;
	public String UserName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A new client is made on each attach; it is not shared between fragments.
		http = new HttpUtils();
		/* 获取屏幕宽度 */
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width of the default display at attach time; it changes only if the fragment is
		// attached again.
		width = dm.widthPixels;
		readUser(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 每次重建视图（如切换回此tab）时重新读取，以反映在别处的登录或退出
		readUser(getActivity());
	}

	private void readUser(Activity activity) {
		// Both values default to empty strings when nothing is saved.
		UserId = SharePrefUtil.getString(activity, Constants.USER_ID, "");
		UserName = SharePrefUtil.getString(activity, Constants.USER_NAME, "");
	}

	/**
	 * 按tag添加片段；已添加时弹回到该片段（宿主都是 BaseActivity，与其同一实现）
	 */
	public void AddToFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass,
			String tag, int layoutid, Bundle bundle, boolean isPopBack,
			boolean isNeedAnimation) {
		((BaseActivity) getActivity()).AddToFragment(fm, fragmentClass, tag, layoutid, bundle,
				isPopBack, isNeedAnimation);
	}

	/**
	 * 用 fragment 替换容器中的片段
	 */
	public void replaceFragment(FragmentManager fm, Fragment fragment, int layoutid) {
		// commitAllowingStateLoss lets the replace run even after the activity has saved its
		// state, but the change can then be lost if the activity is recreated.
		fm.beginTransaction().replace(layoutid, fragment).commitAllowingStateLoss();
	}
}
