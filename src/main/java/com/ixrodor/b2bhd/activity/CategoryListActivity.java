/*
 * Shows the full category list inside a CategoryFragment under a top bar with back, menu, search,
 * index, cart and user buttons, and keeps a badge on the cart button with the cart's item count.
 * onCreate registers with EventBus and reads the stored user id before building the views.
 * onResume then asks the server for the cart count each time the screen comes to the front, and
 * the reply drives the badge. The cart and user buttons open a login dialog when that id is empty,
 * and onDestroy unregisters from EventBus.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.fragment.CategoryFragment;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

public class CategoryListActivity extends BaseActivity implements View.OnClickListener{
	private TextView tiltle;
	private LinearLayout ll_back;
	private ImageButton ib_dialog;
	private RelativeLayout rl_search;
	private View top_layout;
	private TextView tv_index, tv_user, tv_cart;
	private BadgeView badgeView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		inital(savedInstanceState);
		initView(savedInstanceState);
	}

	private void inital(Bundle savedInstanceState){
		EventBus.getDefault().register(this);
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");//获取UserId
	}
	
	private void initView(Bundle savedInstanceState){
		rl_search = (RelativeLayout)findViewById(R.id.rl_search);
		rl_search.setVisibility(View.VISIBLE);
		top_layout = findViewById(R.id.top_layout);
		tv_index = (TextView)findViewById(R.id.tv_index);
		tv_user = (TextView)findViewById(R.id.tv_user);
		tv_cart = (TextView)findViewById(R.id.tv_cart);
		tiltle = (TextView)findViewById(R.id.tv_name);
		tiltle.setText(R.string.all_category);
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ib_dialog = (ImageButton)findViewById(R.id.ib_dialog);
		badgeView = new BadgeView(this, tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);	
		
		ll_back.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		
		ViewGroup.LayoutParams params = rl_search.getLayoutParams(); 
	    // The search box gets two ninths of the inherited width value; with width 900 it becomes
	    // 900*2/9 = 200 pixels wide.
	    params.width = width*2/9; 
	    rl_search.setLayoutParams(params);
	    rl_search.setOnClickListener(this);
		// Only add the fragment on a fresh start; after recreation the fragment manager restores
		// the existing CategoryFragment, and adding another would put a second copy in
		// fl_category.
		if (savedInstanceState == null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			CategoryFragment fragment = new CategoryFragment();
			transaction.add(R.id.fl_category, fragment);
			transaction.commit();
		}
	}
	
	/**
	 * Parses the cart-count reply. On code "0", numeric data above 99 shows "99+", "0" or null
	 * hides the badge, and any other value is shown as it is, so "150" becomes "99+" and "7" shows
	 * "7". Any other code shows the server's msg in a toast. Parse errors, including non-numeric
	 * data, are caught and printed, and the badge stays as it was.
	 */
	private void processAddtoCart(String strResult) {
		try {
			CommonBean commonBean = GsonTools.changeGsonToBean(strResult, CommonBean.class);
			if (commonBean.code.equals("0")) {
				if (commonBean.data!=null) {
					if (Integer.parseInt(commonBean.data) > 99) {
						badgeView.setText("99+");
						badgeView.show();
					} else if (commonBean.data.equals("0")) {
						badgeView.hide();
					} else {
						badgeView.setText(commonBean.data);
						badgeView.show();
					}
				}else {
					badgeView.hide();
				}
			} else {
				Toast.makeText(CategoryListActivity.this, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a GetCartCount request for the current user id; only a successful reply touches the
	 * badge, and a failure leaves it unchanged.
	 */
	private void getShoppingCartNum() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);
		HttpRequestClient.post("https://shop.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				processAddtoCart(arg0.result);
			}
		});
	}
	
	/**
	 * Does nothing with the events it receives; it is the subscriber method EventBus finds when
	 * this activity registers in inital.
	 */
	public void onEventMainThread(EventFirst event) {
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_back:
			finishThis();
			break;
		case R.id.ib_dialog:
			HomePopupWindow morePopWindow = new HomePopupWindow(this);
			// The popup gets half the gap between the measured heights of the top bar and the
			// button, e.g. (96 - 48) / 2 = 24.
			morePopWindow.showPopupWindow(ib_dialog, (top_layout.getMeasuredHeight()-ib_dialog.getMeasuredHeight())/2);
			break;
		case R.id.tv_index:
			// The event is posted before this activity finishes, while it is still registered on
			// the bus.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			finishToMain();
			break;
		// The cart and user buttons both check the user id read in inital; an empty id shows the
		// login dialog instead of opening the screen.
		case R.id.tv_cart:
			if(UserId.equals("")){//表示没有登录
				LoginDialog dialog = new LoginDialog(this, R.style.LoginDialogTheme, 0);
				dialog.show();
			}else{
				intent = new Intent(this, ShoppingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			break;
		case R.id.tv_user:
			if(UserId.equals("")){//表示没有登录
				LoginDialog dialog = new LoginDialog(this, R.style.LoginDialogTheme, 0);
				dialog.show();
			}else{
				intent = new Intent(this, PersonInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			break;
		case R.id.rl_search:
			intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Refreshes the badge each time the activity comes to the front, including right after
		// onCreate.
		getShoppingCartNum();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Balances the register call in inital, so the bus stops holding this destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
