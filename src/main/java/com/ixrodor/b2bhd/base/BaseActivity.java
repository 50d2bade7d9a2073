/*
 * Base class for the app's screens. On creation it registers the activity with SysApplication,
 * sets up the shared image loader if no earlier screen has done so, and stores the screen size and
 * saved user id in public fields for subclasses to read. On resume and pause it refreshes the user
 * id and reports sessions to the analytics agent. Its helpers open the cart, user centre and news
 * screens, close screens with a slide-out animation, and add or return to a fragment by tag.
 */
package com.ixrodor.b2bhd.base;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.SysApplication;
import com.ixrodor.b2bhd.activity.KuaiBaoActivity;
import com.ixrodor.b2bhd.activity.PersonInfoActivity;
import com.ixrodor.b2bhd.activity.ShoppingCartActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.imageloader.ImageLoaderConfig;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	public HttpUtils http;
	
	public int height;
	public int width;
	public String UserId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in both of SysApplication's lists; finishToMain later calls
		// killExActivities on the same object.
		SysApplication.getInstance().addExIndexActivity(this);
		SysApplication.getInstance().addActivity(this);
		
		// The image loader is a process-wide singleton, so only the first activity created
		// configures it, with its disk cache under Constants.BASE_IMAGE_CACHE.
		if(!ImageLoader.getInstance().isInited()){
			ImageLoaderConfig.initImageLoader(this, Constants.BASE_IMAGE_CACHE);
		}
		
		/* 获取屏幕宽高 */
		DisplayMetrics dm = new DisplayMetrics();
		// Pixel size of the default display, read only here, so height and width keep their values
		// from creation.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");
		
		// Turns off the analytics agent's automatic activity page tracking; sessions are still
		// reported from onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * True only when context is non-null, an active network exists and it reports itself
	 * available; otherwise false.
	 */
	public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }


	protected void onResume() {
		
		// Read again on every resume, so an id saved while another screen was in front is seen on
		// return.
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");
		
		super.onResume();
		MobclickAgent.onResume(this);
	}


	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 被继承使用时重写，以显示关闭动画
	 */
	public void finishThis() {
		// Called right after finish so that the slide-right pair replaces the default closing
		// animation.
		finish();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	public void finishToMain() {
		// Does not call finish itself; only the activities that killExActivities handles are
		// closed.
		SysApplication.getInstance().killExActivities();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
	}
	
	/**
	 * 跳转至购物车
	 */
	public void toShoppingCart(Context mContext){
		// The intent is built from the given context but started from this activity; slide-left
		// marks moving forward.
		Intent intent = new Intent(mContext,ShoppingCartActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}

	/**
	 * 跳转至用户中心
	 */
	public void toPersonInfo(Context mContext){
		Intent intent = new Intent(mContext,PersonInfoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}

	/**
	 * 跳转至快报
	 */
	public void toKuaiBao(Context mContext){
		Intent intent = new Intent(mContext,KuaiBaoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
	}

	/**
	 * 按tag添加片段；已添加时弹回到该片段
	 */
	public void AddToFragment(FragmentManager fm, Class<? extends Fragment> fragmentClass,
			String tag, int layoutid, Bundle bundle, boolean isPopBack,
			boolean isNeedAnimation) {
		// Reuses a fragment already registered under tag; otherwise creates one with an empty
		// arguments bundle, so the merge below always has a target. For example, a new tag gets
		// bundle merged in, is added to layoutid, and gets a back-stack entry when isPopBack is
		// true.
		Fragment fragment = fm.findFragmentByTag(tag);
			if (fragment == null) {
				try {
					fragment = fragmentClass.newInstance();
					fragment.setArguments(new Bundle());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} 
			if(fragment.isAdded()){
				// Back to it: the callers put nothing on the back stack, so the fragments added
				// over it in its container (the pickers) are removed, and its view is rebuilt to
				// show what they changed in the bean its arguments hold.
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fm.getFragments()) if (f != null && f != fragment && f.getId() == layoutid) ft.remove(f);
				ft.detach(fragment).attach(fragment).commitAllowingStateLoss();
			}else{
				FragmentTransaction ft = fm.beginTransaction();
				if (bundle != null && !bundle.isEmpty())fragment.getArguments().putAll(bundle);
				ft.add(layoutid, fragment, tag);
				if (isPopBack)	ft.addToBackStack(tag);
				ft.commitAllowingStateLoss();
			}
	}
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
		super.onBackPressed();
	}
}
