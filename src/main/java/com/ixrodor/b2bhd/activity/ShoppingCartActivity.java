/*
 * Hosts the five-tab main screen and opens it on the cart tab. inital builds the five fragments,
 * and initView then binds the header, measures the navigation bar and hands the fragments and
 * radio group to FragmentTabAdapter. A badge on the tab group shows the cart item count.
 * getShoppingCartNum refreshes it on resume, when the cart tab becomes checked and on each
 * EventFirst from EventBus. UserId is the shared state: onResume reloads it from preferences,
 * events overwrite it, and while it is empty the touch guard on the cart and user tabs shows a
 * LoginDialog instead of switching. inital must run before initView, because initView reads the
 * screen size and the fragment list that inital fills.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton ib_dialog;
	private RadioButton rb1,rb2,rb3,rb4,rb5;
	private RadioGroup rgs;
	private RelativeLayout rl_search;
	private CheckBox checkBox;
	private TextView tv_search,category;
	private RelativeLayout tab_navigation;
	/**
	 * List position matches the tab order given to FragmentTabAdapter: IndexFragment at 0,
	 * ShoppingCartFragment at 3 and PersonalInfoFragment at 4.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout ll_back;
	private IndexFragment indexFragment;
	private PersonalInfoFragment personalInfoFragment;
	private BadgeView badgeView;
	/**
	 * An empty string means no logged-in user to myOntouchListener, and the value is sent as is in
	 * the cart-count request.
	 */
	private String UserId="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		inital();
		initView();
	}

	private void inital() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size goes into the inherited height and width fields, which initView reads to
		// size the search box.
		height = metric.heightPixels; // 屏幕高度（像素）
		width = metric.widthPixels; // 屏幕宽度（像素）
		// Registration is what makes onEventMainThread receive EventFirst posts; onDestroy undoes
		// it.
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
		// The search box takes two ninths of the screen width, e.g. a 1080 px screen gives 1080 *
		// 2 / 9 = 240 px. Here width is still the screen-width field, because the local width is
		// only declared further down.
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
		// This is checked before the listener below is attached, so it sends no cart-count
		// request; the first count comes from onResume.
		rb4.setChecked(true);
		rb5 = (RadioButton) findViewById(R.id.tab_5);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tab_navigation = (RelativeLayout) findViewById(R.id.tab_navigation);
		tv_search = (TextView) findViewById(R.id.tv_search);
		ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);
		ib_dialog.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		// Measuring with UNSPECIFIED specs gives the navigation bar and the dialog button their
		// natural sizes before layout, which onClick later uses to centre the popup.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tab_navigation.measure(w, h);
		int width = tab_navigation.getMeasuredWidth(); // 导航栏宽度（像素）
		int height = tab_navigation.getMeasuredHeight(); // 导航栏高度（像素）
		// The measured navigation bar size, not the screen size, is stored under the keys width
		// and height.
		SharePrefUtil.saveInt(ShoppingCartActivity.this, "width", width);
		SharePrefUtil.saveInt(ShoppingCartActivity.this, "height", height);
		ib_dialog.measure(w, h);
		badgeView = new BadgeView(ShoppingCartActivity.this, rgs, rb5.getMeasuredWidth());
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(6);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs, this, 4);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,int checkedId, int index) {
			}
		});
		// Both tabs get a touch guard that opens the login dialog with the given tab constant when
		// nobody is logged in.
		rb4.setOnTouchListener(new myOntouchListener(Constants.TO_CART));
		rb5.setOnTouchListener(new myOntouchListener(Constants.TO_USER));
		// Refreshes the badge each time the cart tab becomes selected, but not when it is cleared.
		rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					getShoppingCartNum();
				}
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// Either state of the check box selects tab 2 and clears the other four.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					rb1.setChecked(false);
					rb2.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(false);
				} else {
					rb1.setChecked(false);
					rb2.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(false);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back finishes with a slide-right animation and returns true, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * EventBus delivers this on the main thread, so it may touch views. It adopts the event's user
	 * id, refreshes the badge, and for a tab id of 200 selects the cart tab.
	 */
	public void onEventMainThread(EventFirst event) {
		UserId = event.getUserid();
		getShoppingCartNum();
		if (event.getTabId() == 200) {
			rb4.setChecked(true);
			rb1.setChecked(false);
			rb2.setChecked(false);
			rb3.setChecked(false);
			rb5.setChecked(false);
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before destruction stops the bus from keeping and calling this activity
		// afterwards.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume so that a login or logout done elsewhere shows in the badge and
		// the tab guard.
		UserId = SharePrefUtil.getString(getApplicationContext(), Constants.USER_ID, "");
		getShoppingCartNum();
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 获取状态栏高度（像素） */
	public int getStatusBarHeight() {
		// Looks up the platform's status_bar_height dimension and returns 0 when it is not
		// defined.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.ib_dialog:
				HomePopupWindow morePopWindow = new HomePopupWindow(ShoppingCartActivity.this);
				// The offset centres the popup on the button within the bar, e.g. a 96 px bar and
				// a 48 px button give (96 - 48) / 2 = 24. Both sizes come from the measure calls
				// in initView.
				morePopWindow.showPopupWindow(ib_dialog, (tab_navigation.getMeasuredHeight()-ib_dialog.getMeasuredHeight())/2);
				break;
			case R.id.category:
				// Selects tab 2 directly, the same way the check box does.
				rb1.setChecked(false);
				rb2.setChecked(true);
				rb3.setChecked(false);
				rb4.setChecked(false);
				rb5.setChecked(false);
				break;
			case R.id.rl_search:
				Intent intent1 = new Intent(ShoppingCartActivity.this,SearchActivity.class);
				startActivity(intent1);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;
			case R.id.tv_search:
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
				break;

			default:
				break;
		}
	}

	/**
	 * Posts GetCartCount for the current UserId and maps the reply onto the badge; each call makes
	 * a new HttpUtils.
	 */
	private void getShoppingCartNum() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);

		http.send(HttpRequest.HttpMethod.POST,
				"https://b2b.vendor.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							CommonBean commonBean = GsonTools.changeGsonToBean(
									arg0.result, CommonBean.class);
							// A reply whose code is not "0" leaves the badge unchanged.
							if (commonBean.code.equals("0")) {
								if (commonBean.data != null) {
									// "150" is above 99 and shows "99+", "0" hides the badge, and
									// "7" shows 7. Non-numeric data makes parseInt throw, the
									// catch below prints it, and the badge stays as it was.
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
				});
	}

	/** 未登录时拦截 tab 点击并弹出登录框 */
	public class myOntouchListener implements View.OnTouchListener {
		/**
		 * Tab constant passed on to LoginDialog.
		 */
		private int tab_on=0;
		public myOntouchListener(int tab_on) {
			super();
			this.tab_on = tab_on;
		}
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// With no user, returning true consumes the press, so the radio button's own
					// touch handling never sees the gesture start and the tab does not switch.
					// Once someone is logged in, false lets the tab behave normally.
					if(UserId.equals("")){
						LoginDialog dialog=new LoginDialog(ShoppingCartActivity.this, R.style.LoginDialogTheme,tab_on);
						dialog.show();
						return true;
					}else {
						return false;
					}
				default:
					return false;
			}
		}
	}

}
