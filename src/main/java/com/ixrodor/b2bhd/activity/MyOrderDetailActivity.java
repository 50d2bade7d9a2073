/*
 * Shows one order's details and lets the user cancel or pay it. Order id, status and pay type come
 * from saved state or the launching intent, then the views are bound and the pay/cancel bar is
 * shown or hidden from status and pay type. Two independent POSTs follow: the detail response
 * fills the address, payment, amounts and product list, and the trace response builds a vertical
 * timeline. Cancel runs on a BusinessInfoHttp thread whose reply reaches handlercancel. Pay
 * forwards fields that the detail response fills to PaymentChooseActivity.
 */
package com.ixrodor.b2bhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.MyOrderBean1;
import com.ixrodor.b2bhd.entity.RouteListlBean;
import com.ixrodor.b2bhd.threadhttp.BusinessInfoHttp;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.widget.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts empty, is set from the intent or saved state, and is overwritten by the OrderId in
	 * the detail response.
	 */
	private String OrderId = "";
	private LinearLayout headerbottom1;
	private TextView btncancel;
	private LinearLayout ll_route;
	private TextView btnpay;
	private MyListView listview;
	/**
	 * Backs the product list adapter and the item click lookup; processDetail appends to it, and
	 * MyAdapter holds this same list object.
	 */
	private ArrayList<MyOrderBean1> listAll = new ArrayList<MyOrderBean1>();

	private TextView text1_1;
	private TextView text1_2;
	private TextView text1_3;
	private TextView text5_1;
	private TextView text5_2;
	private TextView text5_3;
	private TextView text5_4;
	private TextView text5_5;
	private String OrderCode;
	private String ShipName;
	private String ShipAddress;
	private String MobilePhone;
	private String PaymentTypeName;
	private String FreightAdjusted;
	private String RealShippingModeName;
	private String ProductTotal;
	private String CouponAmount;
	private String Amount;
	private TextView text_chuli;
	private TextView text_code;
	private TextView text_zhifu;
	private TextView text_peisong;
	private TextView text_wuliu;
	/**
	 * Drives the status text and, with payTypeId, whether headerbottom1 is visible;
	 * handlercancel's success path changes only the text, not this field.
	 */
	private String Status = "";
	private String PName;
	/**
	 * Both PName and PDescription end up holding the ProductName of the last item in the detail
	 * response, and both go to the payment screen.
	 */
	private String PDescription;
	private TextView tv_back;
	private ProgressBar pb;
	private String payTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderdetail);
		// The bundle keys match those written in onSaveInstanceState, so a recreated activity
		// keeps the same order, status and pay type.
		if (savedInstanceState != null) {
			OrderId = savedInstanceState.getString("OrderId");
			Status = savedInstanceState.getString("Status");
			payTypeId = savedInstanceState.getString("payTypeId");
		} else {
			Intent intent = getIntent();
			OrderId = intent.getStringExtra("OrderId");
			Status = intent.getStringExtra("Status");
			payTypeId = intent.getStringExtra("payTypeId");
		}
		// Views must be bound first, because initView and the two requests dereference them
		// (initDetail shows pb at once).
		findViewById();
		initView();
		initDetail();
		initData();
	}

	/**
	 * Rebuilds the trace timeline from scratch, so a second call (after a cancel) replaces the
	 * rows rather than adding to them. Example with 3 entries: row 0 may get the arrival icon, and
	 * row 2 has its bottom line hidden; a single entry is both first and last. An empty data list
	 * leaves the container empty.
	 */
	private void ProcessDate(RouteListlBean businessBean) {

		ll_route.removeAllViews();
		for (int i = 0; i < businessBean.data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.view_route_item,
					null);
			// Only the first row can get the arrival icon, and only when its OpInfo contains
			// "完成订单" or "取消订单"; its top line is hidden because nothing comes before it.
			if (i == 0) {
				if (businessBean.data.get(i).OpInfo.contains("完成订单")
						|| businessBean.data.get(i).OpInfo.contains("取消订单")) {
					ImageView icon = (ImageView) view
							.findViewById(R.id.iv_route_icon);
					View icon_top_line = view.findViewById(R.id.icon_top_line);
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.logistics_track_arrive));
					icon_top_line.setVisibility(View.INVISIBLE);
				}
			}
			// The last row hides its connector lines, so the timeline ends there.
			if (i == businessBean.data.size() - 1) {
				View icon_bottom_line = view
						.findViewById(R.id.icon_bottom_line);
				LinearLayout ll_bottom_line = (LinearLayout) view
						.findViewById(R.id.ll_bottom_line);
				icon_bottom_line.setVisibility(View.INVISIBLE);
				ll_bottom_line.setVisibility(View.INVISIBLE);
			}
			TextView tv_route_info = (TextView) view
					.findViewById(R.id.tv_route_info);
			TextView tv_route_time = (TextView) view
					.findViewById(R.id.tv_route_time);
			TextView tv_route_name = (TextView) view
					.findViewById(R.id.tv_route_name);
			tv_route_info.setText(businessBean.data.get(i).OpInfo);
			tv_route_time.setText(businessBean.data.get(i).OpTime);
			tv_route_name.setText(businessBean.data.get(i).OpUser);
			ll_route.addView(view);
		}
	}

	private void initData() {

		final RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "ORDERTRACE");
		// UserId is not declared in this class; it comes from the superclass.
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("OrderId", OrderId);

		HttpRequestClient.post("https://api.shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						Toast.makeText(MyOrderDetailActivity.this, "加载失败，稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							RouteListlBean businessBean = GsonTools
									.changeGsonToBean(responseInfo.result,
											RouteListlBean.class);
							// Only code "0" renders the timeline; any other code is ignored
							// without a message.
							if (businessBean.code.equals("0")) {
								ProcessDate(businessBean);
							}
						} catch (Exception e) {
							Toast.makeText(MyOrderDetailActivity.this,
									"服务器返回错误json格式", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

	private void initDetail() {
		// The bar is hidden again either in onFailure or at the end of processDetail.
		pb.setVisibility(View.VISIBLE);
		final RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "OrderDetail");
		params.addBodyParameter("OrderId", OrderId);

		HttpRequestClient.post("https://api.shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						pb.setVisibility(View.GONE);
						Toast.makeText(MyOrderDetailActivity.this, "加载失败，稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processDetail(responseInfo.result);
					}
				});
	}

	/**
	 * Parses the detail response by hand. Any missing key throws JSONException, which stops the
	 * parse there: fields already read keep their new values and later views keep their old text.
	 * The code check and hiding pb sit outside the try, so they run either way. If parsing fails
	 * before "code" is read, code stays "" and no toast appears.
	 */
	private void processDetail(String returnString) {
		String code = "";
		String msg = "";
		try {
			JSONObject jsonObject;
			jsonObject = new JSONObject(returnString);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			if (!jsonObject.isNull("data")) {
				JSONObject json = jsonObject.getJSONObject("data");
				OrderId = json.get("OrderId").toString();
				OrderCode = json.get("OrderCode").toString();

				ShipName = json.get("ShipName").toString();
				ShipAddress = json.get("ShipAddress").toString();
				MobilePhone = json.get("MobilePhone").toString();
				PaymentTypeName = json.get("PaymentTypeName").toString();
				FreightAdjusted = json.get("FreightAdjusted").toString();
				RealShippingModeName = json.get("RealShippingModeName")
						.toString();
				ProductTotal = json.get("ProductTotal").toString();
				CouponAmount = json.get("CouponAmount").toString();
				Amount = json.get("Amount").toString();

				text1_1.setText(ShipName);
				text1_2.setText(MobilePhone);
				text1_3.setText(ShipAddress);

				text_code.setText("订单号：" + OrderCode);
				text_zhifu.setText(PaymentTypeName);
				text_peisong.setText(RealShippingModeName);
				text_wuliu.setText("无");

				// Each amount line is the RMB string plus the raw server value with a sign. With
				// ProductTotal "100", FreightAdjusted "10" and CouponAmount "5", the lines read
				// RMB+"100", "+"+RMB+"10" and "-"+RMB+"5".
				String rmb = getResources().getString(R.string.RMB);
				text5_1.setText(rmb + ProductTotal);
				text5_2.setText("+" + rmb + FreightAdjusted);
				text5_3.setText("-"
						+ rmb
						+ json.get("DiscountAmount").toString());
				text5_4.setText("-" + rmb + CouponAmount);
				text5_5.setText(rmb + Amount);

				if (!json.isNull("Items")) {
					// Skips an empty array, so no adapter is set for an order with no items.
					if (!json.getJSONArray("Items").toString().equals("[]")) {
						JSONArray jsonarray = json.getJSONArray("Items");
						int length = jsonarray.length();
						for (int i = 0; i < length; i++) {
							MyOrderBean1 item_bean = new MyOrderBean1();
							JSONObject object = jsonarray.getJSONObject(i);
							String ProductId = object.getString("ProductId");
							String ProductName = object
									.getString("ProductName");
							PName = object.getString("ProductName");
							PDescription = object.getString("ProductName");
							String ImageUrl = object.getString("ImageUrl");
							String Qty = object.getString("Qty");
							item_bean.setProductId(ProductId);
							// ImageUrl from the server is treated as a path and appended to a
							// fixed host.
							item_bean.setImageUrl("http://api.shop.example"
									+ ImageUrl);
							item_bean.setProductName(ProductName);
							item_bean.setQty(Qty);
							listAll.add(item_bean);
						}
						// The adapter is attached only when at least one item was parsed.
						if (listAll.size() > 0) {
							listview.setAdapter(new MyAdapter(listAll, 1));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Code "0" needs no action; code "1" shows the server message; any other code is silent.
		if (code.equals("0")) {

		} else if (code.equals("1")) {
			Toast.makeText(MyOrderDetailActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
		}
		pb.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered with this listener; other ids fall through.
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	protected void findViewById() {
		pb = (ProgressBar) this.findViewById(R.id.pb);
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		headerbottom1 = (LinearLayout) this.findViewById(R.id.headerbottom1);
		btncancel = (TextView) this.findViewById(R.id.btncancel);
		ll_route = (LinearLayout) this.findViewById(R.id.ll_route);

		btnpay = (TextView) this.findViewById(R.id.btnpay);
		listview = (MyListView) this.findViewById(R.id.listview);

		// Opens the product screen for the tapped row; position indexes listAll because the
		// adapter shows that same list.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Guards against taps before any item has been parsed.
				if (listAll.size() > 0) {
					String ProductId = listAll.get(position).getProductId()
							.toString();
					Intent intent = new Intent();
					intent.putExtra("productId", ProductId);
					intent.putExtra("isBuyenable", true);
					intent.setClass(MyOrderDetailActivity.this,
							ProductDetailActivity.class);
					startActivity(intent);
				}
			}

		});

		// text1_1 is bound to the view with id text1_11.
		text1_1 = (TextView) this.findViewById(R.id.text1_11);
		text1_2 = (TextView) this.findViewById(R.id.text1_2);
		text1_3 = (TextView) this.findViewById(R.id.text1_3);
		text5_1 = (TextView) this.findViewById(R.id.text5_1);
		text5_2 = (TextView) this.findViewById(R.id.text5_2);
		text5_3 = (TextView) this.findViewById(R.id.text5_3);
		text5_4 = (TextView) this.findViewById(R.id.text5_4);
		text5_5 = (TextView) this.findViewById(R.id.text5_5);

		text_chuli = (TextView) this.findViewById(R.id.text_chuli);
		text_code = (TextView) this.findViewById(R.id.text_code);
		text_zhifu = (TextView) this.findViewById(R.id.text_zhifu);
		text_peisong = (TextView) this.findViewById(R.id.text_peisong);
		text_wuliu = (TextView) this.findViewById(R.id.text_wuliu);

		// With an empty or null Status or payTypeId, the bar keeps its layout default visibility.
		// For pay types 2, 7, 5 and 12 the bar shows unless the status is one of the four listed;
		// any other pay type hides it. Example: payTypeId "5" with Status "等待处理" hides it, and
		// payTypeId "3" hides it whatever the status.
		if (Status != null && !Status.equals("")) {
			text_chuli.setText(Status);

			if (payTypeId != null && !payTypeId.equals(""))
			{
				if(payTypeId.equals("2") || payTypeId.equals("7")
						|| payTypeId.equals("5")
						|| payTypeId.equals("12"))
				{
					//已取消、处理中和已完成的订单隐藏付款栏
					if(Status.equals("取消订单") || Status.equals("正在处理")
							|| Status.equals("等待处理") || Status.equals("已完成"))
					{
						headerbottom1.setVisibility(View.GONE);
					}else
					{
						headerbottom1.setVisibility(View.VISIBLE);
					}
				}else
				{
					headerbottom1.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void initView() {
		// Cancelling runs off the main thread through BusinessInfoHttp; the result is handled in
		// handlercancel.
		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("Action", "CancelOrder");
				map.put("UserId", UserId);
				map.put("OrderId", OrderId);
				BusinessInfoHttp getHttp = new BusinessInfoHttp(handlercancel,
						map);
				getHttp.start();
			}
		});
		// OrderCode, Amount, PName and PDescription are filled only by the detail response, so
		// they are null if Pay is pressed before it has been processed.
		btnpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("OrderCode", OrderCode);
				intent.putExtra("OrderPrice", Amount);
				intent.putExtra("OrderId", OrderId);
				intent.putExtra("PName", PName);
				intent.putExtra("PDescription", PDescription);
				intent.putExtra("CheckBackFlg", 0);
				intent.setClass(MyOrderDetailActivity.this,
						PaymentChooseActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Renders each product as one row with name, red quantity and image. Rows are recycled through
	 * a ViewPager2 holder stored in the view tag.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<MyOrderBean1> fenLei2List3 = new ArrayList<MyOrderBean1>();
		private LayoutInflater layoutInflater;
		/**
		 * Set from the constructor but not read in the shown methods.
		 */
		private int position1 = 0;

		MyAdapter(List<MyOrderBean1> productDetailBean11List, int poss) {
			this.fenLei2List3 = productDetailBean11List;
			position1 = poss;
		}

		@Override
		public int getCount() {
			return fenLei2List3.size();
		}

		@Override
		public Object getItem(int i) {
			return fenLei2List3.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Appends to the list passed to the constructor, which here is listAll itself.
		 */
		public void addNewsItem(MyOrderBean1 newsitem) {
			fenLei2List3.add(newsitem);
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			layoutInflater = LayoutInflater.from(MyOrderDetailActivity.this);
			final ViewPager2 holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_order_detail_left, null);
				holder = new ViewPager2();
				holder.storedate = (TextView) convertView
						.findViewById(R.id.storedate);
				holder.storename = (TextView) convertView
						.findViewById(R.id.storename);
				holder.storename1 = (TextView) convertView
						.findViewById(R.id.storename1);
				holder.storename2 = (TextView) convertView
						.findViewById(R.id.storename2);
				holder.storename3 = (TextView) convertView
						.findViewById(R.id.storename3);
				holder.visiticon = (ImageView) convertView
						.findViewById(R.id.visiticon);
				convertView.setTag(holder);
			} else {
				holder = (ViewPager2) convertView.getTag();
			}

			// Resets every field on each bind, because a recycled row may still hold values from
			// another product.
			holder.storedate.setText("");
			holder.storename.setText(fenLei2List3.get(position)
					.getProductName().toString());
			holder.storename1.setText("X"
					+ fenLei2List3.get(position).getQty().toString());
			holder.storename1.setTextColor(getResources().getColor(
					R.color.red));
			holder.storename3.setVisibility(View.GONE);
			holder.storename2.setVisibility(View.GONE);
			// The placeholder is set before the asynchronous load, so a recycled row does not
			// briefly show the previous product's image.
			holder.visiticon.setImageResource(R.drawable.no_image);
			ImageLoader.getInstance().displayImage(
					fenLei2List3.get(position).getImageUrl().toString(),
					holder.visiticon);
			return convertView;
		}
	}

	/**
	 * Receives the cancel request result on the main thread. Success is judged by msg equal to
	 * "操作成功", not by code; on success the bar is hidden, the trace is reloaded and the status text
	 * becomes "取消订单". pb is hidden on every path.
	 */
	RequestHandler handlercancel = new RequestHandler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Constants.HTTP_BusinessInfo:
				JSONObject jsonObject;
				try {

					// returnString is not declared in this class; it comes from RequestHandler.
					jsonObject = new JSONObject(returnString);
					String code = jsonObject.get("code").toString();
					String mgs = jsonObject.get("msg").toString();

					if (mgs.equals("操作成功")) {
						Toast.makeText(MyOrderDetailActivity.this, "取消订单成功",
								Toast.LENGTH_SHORT).show();
						headerbottom1.setVisibility(View.GONE);
						initData();
						text_chuli.setText("取消订单");
					} else {
						Toast.makeText(MyOrderDetailActivity.this, mgs,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyOrderDetailActivity.this, "取消失败",
							Toast.LENGTH_SHORT).show();
				}
				pb.setVisibility(View.GONE);
				break;
			default:
				pb.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * View holder for one product row, cached in the row's tag by MyAdapter.getView.
	 */
	public class ViewPager2 {
		TextView storedate;
		TextView storename;
		TextView storename1;
		TextView storename2;
		TextView storename3;
		ImageView visiticon;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Saves the three values that onCreate reads back from the bundle under the same keys; data
	 * loaded from the server is not saved and is fetched again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("OrderId", OrderId);
		outState.putString("Status", Status);
		outState.putString("payTypeId", payTypeId);
		super.onSaveInstanceState(outState);
	}
}
