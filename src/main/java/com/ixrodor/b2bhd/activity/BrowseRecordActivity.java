/*
 * Shows the current user's product browsing history as a list of at most seven rows, with a button
 * that deletes the whole history on the server. onCreate binds views and, when online, posts one
 * request. processingData parses the reply and either builds a BrowseRecordAdapter or reveals the
 * empty view. The clear button calls deleteAll, whose reply goes to processingData1; only a
 * success code there clears the adapter built earlier. Each onResume fetches the cart count for
 * the badge. Top-bar clicks use UserId and navigation helpers from BaseActivity.
 */
package com.ixrodor.b2bhd.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.BrowseRecordAdapter;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.ResultBean;
import com.ixrodor.b2bhd.entity.ScanHistoryBean;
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

public class BrowseRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Passed unchanged to every adapter built here; nothing in this class changes it from 0.
	 */
	private int PageIndex = 0;
	private ProgressBar pb;
	private LinearLayout ll_back;
	private TextView tiltle;
	private TextView tv_index;
	private TextView tv_user;
	private TextView tv_cart;
	private ImageButton ib_dialog;
	private BadgeView badgeView;
	private View top_layout;
	private ListView listview;
	private BrowseRecordAdapter adapter;
	private RelativeLayout emptyrl;
	TextView text_empty;
	private TextView clear_record;
	/**
	 * Last parsed history reply. listAll holds its full data list even when only the first seven
	 * rows are shown.
	 */
	ScanHistoryBean scanHistpry;
	List<ScanHistoryBean.ScanHistory> listAll;
	TextView header_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browserecord);
		// findViewById must run before getData, since the callbacks touch listview, emptyrl,
		// clear_record and pb.
		findViewById();
		initView();
		if (!CheckNetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			getData();
		}
	}

	private void getData() {
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GETPRODUCTBROWSEFORPAD");
		params.addBodyParameter("uid", UserId);
		HttpRequestClient.post("https://api.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// Unlike the failure path, the spinner is not hidden here; processingData hides it
				// once the views are updated.
				processingData(response.result);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pb.setVisibility(View.GONE);
				Toast.makeText(BrowseRecordActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void processingData(String result) {
		scanHistpry = GsonTools.changeGsonToBean(result, ScanHistoryBean.class);
		// Three cases show the empty view and hide the clear button: a null bean, a code other
		// than "0", or a null data list. A non-null but empty list still builds an adapter and
		// shows the clear button.
		if (scanHistpry != null) {
			if (scanHistpry.code.equals("0")) {
				if (scanHistpry.data != null) {
					listAll = scanHistpry.data;
					// At most seven rows reach the adapter: with 10 records, subList(0, 7) yields
					// indexes 0 to 6. subList returns a view backed by listAll, not a copy.
					if (listAll.size() > 7) {
						List<ScanHistoryBean.ScanHistory> subList = listAll.subList(0, 7);
						// width is not declared in this class; it is the inherited field handed to
						// the adapter.
						adapter = new BrowseRecordAdapter(subList, this, PageIndex,width);
					} else {
						adapter = new BrowseRecordAdapter(listAll, this, PageIndex,width);
					}
					clear_record.setVisibility(View.VISIBLE);
					listview.setAdapter(adapter);
				} else {
					emptyrl.setVisibility(View.VISIBLE);
					clear_record.setVisibility(View.GONE);
				}
			} else {
				emptyrl.setVisibility(View.VISIBLE);
				clear_record.setVisibility(View.GONE);
			}
		} else {
			emptyrl.setVisibility(View.VISIBLE);
			clear_record.setVisibility(View.GONE);
		}
		// Reached by every branch that returns normally, so the spinner ends hidden after a
		// successful response.
		pb.setVisibility(View.GONE);
	}

	/**
	 * Deletes all history for UserId on the server. The local list is cleared only after
	 * processingData1 sees a success code.
	 */
	private void deleteAll() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "DELETEPRODUCTBROWSE");
		params.addBodyParameter("uid", UserId);
		HttpRequestClient.post("https://api.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				processingData1(response.result);
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(BrowseRecordActivity.this, "清空失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * On code "0" the server message is toasted, the adapter is emptied in place and the empty
	 * view is shown. Any other code only toasts the message, and a null reply does nothing.
	 */
	protected void processingData1(String result) {
		ResultBean res = GsonTools.changeGsonToBean(result, ResultBean.class);
		if (res != null) {
			if (res.getCode().equals("0")) {
				Toast.makeText(this, res.getMsg(), Toast.LENGTH_SHORT).show();
				emptyrl.setVisibility(View.VISIBLE);
				// adapter is the one processingData built, so this step expects the history to
				// have loaded before the clear button was used.
				adapter.clear();
				pb.setVisibility(View.GONE);
				clear_record.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, res.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.clear_record:
			 // The delete is sent as soon as the button is tapped, with no confirmation step.
			 deleteAll();
			break;
		case R.id.ll_back:// 返回
			finishThis();
			break;
		case R.id.ib_dialog:
			HomePopupWindow morePopWindow = new HomePopupWindow(this);
			// Same centring offset as the brand screen: half the difference between the bar height
			// and the button height.
			morePopWindow.showPopupWindow(ib_dialog,
					(top_layout.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
			break;
		case R.id.tv_index:
			// Posts EventFirst with the user id and TO_INDEX before finishing back to the main
			// screen.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			finishToMain();
			break;
		case R.id.tv_cart:
			// An empty UserId opens the login dialog instead of the cart; the user case below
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	protected void findViewById() {
		text_empty=(TextView) findViewById(R.id.text_empty);
		emptyrl = (RelativeLayout) findViewById(R.id.emptyrl);
		listview = (ListView) findViewById(R.id.listview);
		pb = (ProgressBar) findViewById(R.id.pb);
		top_layout = findViewById(R.id.top_layout);
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_user = (TextView) findViewById(R.id.tv_user);
		// The user tab is hidden and, unlike the other tabs, gets no click listener here.
		tv_user.setVisibility(View.GONE);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		tiltle = (TextView) findViewById(R.id.tv_name);
		clear_record = (TextView) findViewById(R.id.clear_record);
		tiltle.setText(R.string.history);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);

		// The badge is attached to tv_cart, so tv_cart must be found first.
		badgeView = new BadgeView(this, tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		ll_back.setOnClickListener(this);
		clear_record.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		// Scroll and item listeners are registered, but their callbacks in this class have empty
		// bodies.
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	protected void initView() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cart badge every time the screen returns to the foreground.
		getShoppingCartNum();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	/** 从服务器获取购物车商品数 */
	private void getShoppingCartNum() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);
		HttpRequestClient.post("https://api.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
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
		// Counts above 99 are capped: "150" shows "99+", "0" hides the badge and "12" shows "12".
		// A non-numeric value makes parseInt throw, which is caught and logged with the badge
		// unchanged. A code other than "0" toasts the server message.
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
