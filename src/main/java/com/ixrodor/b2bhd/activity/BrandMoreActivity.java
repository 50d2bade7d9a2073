/*
 * Shows the brands returned by the server in a grid, under a top bar with back, menu, home, cart
 * and user tabs. onCreate binds the views and reads the screen width. If the network is up, it
 * then posts one request. The reply flows through processingData into setAdapter, which hands the
 * list and the width to the grid adapter. Each onResume separately fetches the cart count and
 * drives the badge on the cart tab. UserId, finishThis and the navigation helpers used by onClick
 * come from BaseActivity.
 */
package com.ixrodor.b2bhd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.BrandsCenterAdapter;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.IndexBrandsBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BrandMoreActivity extends BaseActivity implements View.OnClickListener{
	private ProgressBar pb;
	private TextView textviewno;
	private LinearLayout ll_back;
	private TextView tiltle;
	private TextView tv_index;
	private TextView tv_user;
	private TextView tv_cart;
	private ImageButton ib_dialog;
	/**
	 * Count badge anchored to the cart tab; it is configured in findViewById and updated only by
	 * processAddtoCart.
	 */
	private BadgeView badgeView;
	private GridView gridview;
	private View top_layout;
	/**
	 * Screen width in pixels, set in onCreate before any request is sent and passed to each
	 * adapter that setAdapter builds.
	 */
	private int width;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandmore);
		// Views must be bound first, because getData and its callbacks touch pb, gridview and
		// textviewno.
		findViewById();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);   
		width = metric.widthPixels;
		// With no connection only a toast is shown and no request is made; nothing else here calls
		// getData again, so the grid stays in its layout default.
		if (!CheckNetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			getData();
		}
	}
	
	private void getData(){
		// The spinner is shown here and hidden in both callbacks, so it stays up only while the
		// request is in flight.
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "INDEXSHOWBRANDS");
		params.addBodyParameter("Top", "1000");
		params.addBodyParameter("Source", "pad");
		HttpRequestClient.post("https://api.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// Parsing runs before the spinner is hidden; processingData catches its
						// own exceptions, so the GONE call is still reached.
						processingData(response.result);
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pb.setVisibility(View.GONE);
						Toast.makeText(BrandMoreActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Only a code of "0" changes the screen: a non-empty brandList fills the grid, and an empty or
	 * missing one shows textviewno instead. Any other code leaves the views as they were. A null
	 * reply throws inside the try and is only logged.
	 */
	protected void processingData(String result) {
		try {
			IndexBrandsBean bean = GsonTools.changeGsonToBean(result, IndexBrandsBean.class);
			if(bean.code.equals("0")){
				if(bean.brandList != null && bean.brandList.size() > 0){
					gridview.setVisibility(View.VISIBLE);
					textviewno.setVisibility(View.GONE);
					setAdapter(bean.brandList);
				}else{
					gridview.setVisibility(View.GONE);
					textviewno.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A new adapter is built for each response rather than updating an old one, so a reload
	 * replaces the grid contents as a whole.
	 */
	private void setAdapter(List<IndexBrandsBean.BrandOne> brandList){
		BrandsCenterAdapter adapter = new BrandsCenterAdapter(brandList, this , width);
		gridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回
			finishThis();
			break;
		case R.id.ib_dialog:
			HomePopupWindow morePopWindow = new HomePopupWindow(this);
			// The y offset centres the popup against the bar: with a 96 px bar and a 48 px button
			// it is (96 - 48) / 2 = 24.
			morePopWindow.showPopupWindow(ib_dialog,
					(top_layout.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
			break;
		case R.id.tv_index:
			// The home tab posts EventFirst carrying the user id and TO_INDEX before finishing
			// back to the main screen, so EventFirst subscribers receive it.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			finishToMain();
			break;
		case R.id.tv_cart:
			// An empty UserId opens the login dialog instead of the cart; the user tab below
			// follows the same rule.
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(this, R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				toShoppingCart(this);
			}
			break;
		case R.id.tv_user:
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(this, R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				toPersonInfo(this);
			}
			break;
		default:
			break;
		}
	}
	protected void findViewById() {
		pb = (ProgressBar) findViewById(R.id.pb);
		textviewno = (TextView) findViewById(R.id.textviewno);
		top_layout = findViewById(R.id.top_layout);
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_user = (TextView) findViewById(R.id.tv_user);
		// The user tab is hidden on this screen, though its click listener is still attached
		// below.
		tv_user.setVisibility(View.GONE);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		tiltle = (TextView) findViewById(R.id.tv_name);
		tiltle.setText(R.string.brands_center);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);
		gridview = (GridView) findViewById(R.id.gridview);

		// The badge is attached to tv_cart, so tv_cart must be found before this line.
		badgeView = new BadgeView(this, tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		ll_back.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_user.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The cart count is refreshed on every resume, so coming back from another screen updates
		// the badge.
		getShoppingCartNum();
		super.onResume();
	}
	/** 从服务器获取购物车商品数 */
	private void getShoppingCartNum() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);
		HttpRequestClient.post("https://api.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					// A failed count request is ignored, and the badge keeps its last state.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processAddtoCart(responseInfo.result);
					}
				});
	}
	/** 解析购物车商品数 */
	private void processAddtoCart(String json) {
		// Counts above 99 are capped: "150" shows "99+", "0" hides the badge and "7" shows "7". A
		// non-numeric data string makes parseInt throw, which is caught and logged, leaving the
		// badge unchanged. A code other than "0" toasts the server message.
		try {
			CommonBean commonBean = GsonTools.changeGsonToBean(json, CommonBean.class);
			if (commonBean.code.equals("0")) {
				if (commonBean.data != null) {
					if (Integer.parseInt(commonBean.data) > 99) {
						badgeView.setText("99+");
						badgeView.show();
					} else {
						if (commonBean.data.equals("0")) {
							badgeView.hide();
						} else {
							badgeView.setText(commonBean.data);
							badgeView.show();
						}
					}
				} else {
					badgeView.hide();
				}
			} else {
				Toast.makeText(this, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
