/*
 * Hosts a five-tab shop screen that opens on the personal-info tab and shows a cart-count badge
 * over the tab bar. onCreate runs inital (screen size, event-bus registration, fragment list)
 * before initView, which sizes the header, stores its measured size in shared preferences and
 * hands the fragments and radio group to FragmentTabAdapter. The cart count is fetched from the
 * server on every resume and whenever the cart tab becomes checked; the reply sets or hides the
 * badge. The UserId field, refreshed in onResume, is shared by the cart request and the touch
 * listeners, which show a login dialog instead of switching tabs when it is empty.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.FragmentTabAdapter;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.fragment.CategoryFragment;
import com.ixrodor.b2bhd.fragment.IndexFragment;
import com.ixrodor.b2bhd.fragment.KuaiBaoFragment;
import com.ixrodor.b2bhd.fragment.PersonalInfoFragment;
import com.ixrodor.b2bhd.fragment.ShoppingCartFragment;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	// 导航
	private TextView category;
	private RadioGroup rgs;
	private LinearLayout ll_back;
	private RelativeLayout tab_navigation;

	private RadioButton rb1;
	private RadioButton rb2;
	private RadioButton rb3;
	private RadioButton rb4;
	private RadioButton rb5;
	// 搜索
	private RelativeLayout rl_search;
	private ImageButton ib_dialog;
	private TextView tv_search;

	private int width;
	/**
	 * Empty means no stored user id; the touch listeners treat that as logged out, and the cart
	 * request still sends it as is.
	 */
	private String UserId = "";
	// 五个fragment
	private PersonalInfoFragment personalInfoFragment;
	private IndexFragment indexFragment;
	/**
	 * personalInfoFragment is added last, the same position as rb5, which initView checks before
	 * the adapter is built.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	// 提示Badge
	private BadgeView badgeView;
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		// inital must run first, because initView reads width and passes the filled fragments list
		// to the adapter.
		inital();
		initView();
	}

	private void inital() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕高度（像素）
		width = metric.widthPixels; // 屏幕宽度（像素）
		// Paired with the unregister in onDestroy; EventFirst posts reach onEventMainThread only
		// while registered.
		EventBus.getDefault().register(this);

		indexFragment = new IndexFragment();
		personalInfoFragment = new PersonalInfoFragment();
		fragments.add(indexFragment);
		fragments.add(new CategoryFragment());
		fragments.add(new KuaiBaoFragment());
		fragments.add(new ShoppingCartFragment());
		fragments.add(personalInfoFragment);
	}

	private void initView() {
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		ViewGroup.LayoutParams params = rl_search.getLayoutParams();
		// The search box takes two ninths of the screen width, e.g. 1080 px gives 240 px.
		params.width = width * 2 / 9;
		rl_search.setLayoutParams(params);
		rl_search.setOnClickListener(this);

		category = (TextView) findViewById(R.id.category);
		category.setOnClickListener(this);

		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		rb1 = (RadioButton) findViewById(R.id.tab_1);
		rb2 = (RadioButton) findViewById(R.id.tab_2);
		rb3 = (RadioButton) findViewById(R.id.tab_3);
		rb4 = (RadioButton) findViewById(R.id.tab_4);
		rb5 = (RadioButton) findViewById(R.id.tab_5);
		rb5.setChecked(true);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		tab_navigation = (RelativeLayout) findViewById(R.id.tab_navigation);

		tv_search = (TextView) findViewById(R.id.tv_search);
		// 更多
		ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);
		ib_dialog.setOnClickListener(this);
		tv_search.setOnClickListener(this);

		ll_back.setOnClickListener(this);
		// 获取头部导航的宽和高
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the header's natural size before layout; the
		// local width and height shadow the screen-size values.
		tab_navigation.measure(w, h);
		int width = tab_navigation.getMeasuredWidth();
		int height = tab_navigation.getMeasuredHeight();

		System.out
				.println(width + " --------- " + height);

		// SearchActivity reads "height" back to size its own top bar, falling back to 70 when it
		// was never saved.
		SharePrefUtil.saveInt(this, "width", width);
		SharePrefUtil.saveInt(this, "height", height);

		// ib_dialog's measured height is needed later in onClick to center the popup against the
		// header.
		ib_dialog.measure(w, h);

		badgeView = new BadgeView(this, rgs, rb5.getMeasuredWidth());
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(6);

		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rgs, this, 5);

		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
					}
				});

		// Each listener carries the target constant that is passed to LoginDialog if the user is
		// not logged in.
		rb4.setOnTouchListener(new myOntouchListener(Constants.TO_CART));
		rb5.setOnTouchListener(new myOntouchListener(Constants.TO_USER));
		
		// Selecting the cart tab refreshes the badge count.
		rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					getShoppingCartNum();
				}
			}
		});
		
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// Either state of the check box selects the second tab and clears the other four.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rb1.setChecked(false);
					rb2.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(false);
				}else {
					rb1.setChecked(false);
					rb2.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(false);
				}
			}
		});
		

	}

	/**
	 * 重写onKeyDown方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-right animation; returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isUserFragment() {
		if (getVisibleFragment().equals(personalInfoFragment)) {
			return true;
		} else {
			return false;
		}
	}

	public void replaceFragment(int tab_index) {
		personalInfoFragment.replaceFragment(tab_index);
	}

	public Fragment getVisibleFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Returns the first non-null fragment that is visible, or null when none is.
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	// 在主线程中接受事件
	public void onEventMainThread(EventFirst msg) {
		// Tab id 200 unchecks all five tabs, so no tab stays selected.
		if (msg.getTabId() == 200) {
			rb4.setChecked(false);
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);
			rb5.setChecked(false);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Re-read on each resume so a login saved while this screen was paused is used by the cart
		// request just below.
		UserId = SharePrefUtil.getString(getApplicationContext(), Constants.USER_ID, "");
		getShoppingCartNum();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public class myOntouchListener implements View.OnTouchListener {
		private int tab_on = 0;

		public myOntouchListener(int i) {
			this.tab_on = i;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Consuming ACTION_DOWN when no user id is stored keeps the tab from being
				// selected and shows the login dialog; other actions and logged-in touches return
				// false so the button handles them normally.
				if (UserId.equals("")) { // 如果没登陆
					LoginDialog dialog = new LoginDialog(PersonInfoActivity.this,
							R.style.LoginDialogTheme, tab_on);
					dialog.show();
					return true;
				}
				break;
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		// The popup offset is half the gap between header and button heights, e.g. (80 - 40) / 2 =
		// 20.
		case R.id.ib_dialog:
			// 创建
			HomePopupWindow morePopWindow = new HomePopupWindow(
					PersonInfoActivity.this);
			// 显示窗口
			morePopWindow.showPopupWindow(ib_dialog,
					(tab_navigation.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
			break;
		case R.id.category:
			rb1.setChecked(false);
			rb2.setChecked(true);
			rb3.setChecked(false);
			rb4.setChecked(false);
			rb5.setChecked(false);
			break;
		case R.id.rl_search:
		// Both the search box and its text open SearchActivity with a slide-left animation.
		case R.id.tv_search:
			// 搜索框
			Intent intent = new Intent(PersonInfoActivity.this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		}
	}

	private void getShoppingCartNum() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);

		http.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							CommonBean commonBean = GsonTools
									.changeGsonToBean(responseInfo.result, CommonBean.class);
							// Only code "0" updates the badge: a count above 99 shows "99+", "0"
							// or null data hides it, anything else is shown as is, e.g. "150"
							// gives "99+" and "7" gives "7". Non-numeric data throws
							// NumberFormatException, which the catch below logs, leaving the badge
							// unchanged.
							if (commonBean.code.equals("0")) {
								if (commonBean.data != null) {
									if (Integer.parseInt(commonBean.data) > 99) {
										badgeView.setText("99+");
										badgeView.show();
									} else if (commonBean.data.equals("0")) {
										badgeView.hide();
									} else {
										badgeView.setText(commonBean.data);
										badgeView.show();
									}
								} else {
									badgeView.hide();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

}
