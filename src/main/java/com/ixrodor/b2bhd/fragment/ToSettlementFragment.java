/*
 * Runs the order settlement screen inside ToSettlementActivity. It reads an OrderProductionBean
 * from the fragment arguments, fills the address, payment, shipment, tip and price views, and
 * loads the coupons the user may apply. Tapping a coupon toggles it: deselecting reverses its
 * amount locally, while selecting asks the server through UseCouponHttp and records the coupon
 * only when handler sees code "0". Selected coupon codes, prices and names sit in lists shared by
 * reference with GlobalUtil, and the running coupon sum lives in allBean's ShowCoupon; onStop
 * resets both. The submit button sends the order through TiJiaoHttp, and handler3 routes the
 * reply.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.OrderSuccessActivity;
import com.ixrodor.b2bhd.activity.PaymentChooseActivity;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.CouponBean;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
import com.ixrodor.b2bhd.threadhttp.TiJiaoHttp;
import com.ixrodor.b2bhd.threadhttp.UseCouponHttp;
import com.ixrodor.b2bhd.utils.GlobalUtil;
import com.ixrodor.b2bhd.widget.ScrollGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:结算界面从属于结算界面Activity ToSettlementActivity.
 */
public class ToSettlementFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Coupon cell tapped last; handler restyles it once the server answers, so it must be set
	 * before UseCouponHttp starts.
	 */
	private View tempView;
	/**
	 * Order data from the "allBean" argument. initView reads it without a null check, so the
	 * arguments must carry it. Its ShowCoupon field is rewritten as the running sum of selected
	 * coupon prices.
	 */
	private OrderProductionBean allBean = null;
	/**
	 * Read from the "IsActive" argument; sent as "Type" in the coupon request and forwarded to
	 * UseCouponFragment.
	 */
	int IsActive;
	/**
	 * Address id captured in initView; onActivityResult compares a newly chosen address with it to
	 * decide whether the payment label stays.
	 */
	private String checkAddressId;
	private String AddressId;
	private String CelPhone;

	private String RegionFullName;
	private String ShipName;
	private String Address;
	/**
	 * Starts from the bean's payment and is replaced by request-code-2 results; after submission
	 * only the value "7" leads to PaymentChooseActivity.
	 */
	private String PaymentId;
	private String PaymentName;
	private String ShipmentId;
	private String ShipmentName;
	/**
	 * Freight through ShowCoupon hold the bean's amounts as text; several methods parse them with
	 * Float.parseFloat, so they must be numeric.
	 */
	private String Freight;
	private String ShowPreferential;
	private String TotalPrice;
	private String TotalShowPreferential;
	private String ShowCoupon;
	/**
	 * Set by a request-code-3 result and cleared to "" when that result reports "-100".
	 */
	private String CouponCode = "";
	/**
	 * Order type from the "Type" argument, submitted as "OrderType".
	 */
	int Type = 0;// 此商品类型
	public static String TAG = "toSettlementFragment";
	private ScrollGridView gridView;
	private TextView text5_1;
	private TextView text5_2;
	private TextView text5_3;
	private TextView text5_4;
	private TextView xuanze;
	private MyAdapter adapter;
	private CouponBean couponBean;
	/**
	 * Refilled by processData; each MyAdapter built there wraps this same list object.
	 */
	private List<CouponBean> listAllCoupon = new ArrayList<CouponBean>();
	/**
	 * The three selection lists are replaced in onCreateView by GlobalUtil's lists. handler
	 * appends to all three together, so one index refers to one coupon; removals go by value.
	 */
	private List<String> listSelectPrice = new ArrayList<String>();
	private List<String> listSelectCode = new ArrayList<String>();
	private List<String> listSelectName = new ArrayList<String>();

	// View====================================================
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout3;
	private RelativeLayout relativeLayouttipsall;

	// 支付要用到的描述参数====================================================
	String PName;
	String PDescription;

	// 文本框界面刷新====================================================
	private TextView text1_1;
	private TextView text1_2;
	private TextView text1_3;
	private TextView text1_33;
	private TextView text3_2;
	private TextView text3_3;
	private TextView text4_1;
	private TextView text4_2;
	private TextView text4_21tips;
	private TextView text4_21bank1;
	private TextView text4_21bank2;
	private TextView text4_21bank3;
	/**
	 * Remark box whose text is submitted as "Remark".
	 */
	EditText text4_2liuyan;
	// 全部金额
	private TextView text_all;

	// 按钮
	private Button btn_tijiao;

	/**
	 * Null until onActivityCreated runs initializeComponents; toasts and initView depend on it.
	 */
	private ToSettlementActivity mParentActivity;

	private void initializeComponents() {
		// Throws ClassCastException if the fragment is hosted by any other activity.
		mParentActivity = (ToSettlementActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With a null parent, the root's layout_ attributes are not applied from a container.
		View view = inflater.inflate(R.layout.fragment_tosettlement, null);
		findViewById(view);
		// Assigns the same list objects that GlobalUtil holds, so onStop's clear() on GlobalUtil's
		// lists also empties these.
		listSelectPrice = GlobalUtil.listSelectPrice;
		listSelectCode = GlobalUtil.listSelectCode;
		listSelectName = GlobalUtil.listSelectName;

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		initializeComponents();

		Bundle bundle = getArguments();
		// initView runs even without arguments, and then fails on the null allBean.
		if (bundle != null && !bundle.isEmpty()) {
			allBean = (OrderProductionBean) bundle.getSerializable("allBean");
			IsActive = bundle.getInt("IsActive");
			Type = bundle.getInt("Type");
		}

		// Must follow initializeComponents, because initView looks up views through
		// mParentActivity.
		initView();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Coupons are requested again each time the fragment starts, after onStop has cleared the
		// selections and reset ShowCoupon.
		getData();
	}

	/**
	 * Posts Action GetAvailableCoupon with the user, the current PaymentId and IsActive as Type. A
	 * reply goes to processData; a failure shows a retry toast.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GetAvailableCoupon");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("PaymentId", PaymentId);
		params.addBodyParameter("Type", String.valueOf(IsActive));

		http.send(HttpRequest.HttpMethod.POST,
				"https://api.store.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.relativeLayout4:// 选择折扣和优惠券
			Bundle bundle4 = new Bundle();
			bundle4.putString("TotalPrice", TotalPrice);

			bundle4.putString("PaymentId", PaymentId);
			bundle4.putString("ShippingAddressId", AddressId);
			bundle4.putString("ShippingTypeId", ShipmentId);
			bundle4.putInt("IsActive", IsActive);
			bundle4.putSerializable("allBean", allBean);
			AddToFragment(getActivity().getSupportFragmentManager(),
					UseCouponFragment.class, UseCouponFragment.TAG,
					R.id.orderProductionRightFragmentContainer, bundle4, false,
					false);
			break;
		case R.id.relativeLayout1:// 到选地址界面
			Bundle bundle1 = new Bundle();

			bundle1.putSerializable("allBean", allBean);
			bundle1.putInt("Type", Type);
			AddToFragment(getActivity().getSupportFragmentManager(),
					MyAddressFragment.class, MyAddressFragment.TAG,
					R.id.orderProductionRightFragmentContainer, bundle1, false,
					false);

			break;
		case R.id.relativeLayout3:// 到选支付和快递方式界面
			Bundle bundle = new Bundle();
			bundle.putString("AddrId", AddressId);
			bundle.putString("PaymentId", PaymentId);
			bundle.putString("ShipmentId", ShipmentId);
			bundle.putString("PaymentName", PaymentName);
			bundle.putString("ShipmentName", ShipmentName);
			bundle.putString("TotalShowPreferential", TotalShowPreferential);
			bundle.putInt("Type", Type);
			bundle.putSerializable("allBean", allBean);
			AddToFragment(getActivity().getSupportFragmentManager(),
					PaymentMethodFragment.class, PaymentMethodFragment.TAG,
					R.id.orderProductionRightFragmentContainer, bundle, false,
					false);

			break;

		case R.id.xuanze:
			// flg is true while the grid is hidden, matching findViewById hiding it. The first tap
			// shows the grid and sets flg to false; the next tap hides it again.
			if (flg) {
				gridView.setVisibility(View.VISIBLE);

				flg = !flg;
			} else {
				gridView.setVisibility(View.GONE);
				flg = !flg;
			}

			break;

		default:

			break;
		}
	}

	@SuppressLint("DefaultLocale")
	private String getTotalShowPrice(String totalPrice, String ShowPreferential,
			String ShowCoupon, String Freight) {
		if (totalPrice == null || totalPrice.equals("")) {
			totalPrice = "0.00";
		}
		if (ShowPreferential == null || ShowPreferential.equals("")) {
			ShowPreferential = "0.00";
		}
		if (ShowCoupon == null || ShowCoupon.equals("")) {
			ShowCoupon = "0.00";
		}
		if (Freight == null || Freight.equals("")) {
			Freight = "0.00";
		}
		float temp1 = Float.parseFloat(totalPrice);
		float temp2 = Float.parseFloat(ShowPreferential);
		float temp3 = Float.parseFloat(ShowCoupon);
		float temp4 = Float.parseFloat(Freight);
		float temp = temp1 + temp4 - temp2 - temp3;

		return String.format("%.2f", temp);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		float dtotal;
		float dFreight;
		float dShowPreferential;
		if (requestCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("AddressId")) {
				if (!bundle.getString("AddressId").equals("-100")) {
					AddressId = bundle.getString("AddressId");
					CelPhone = bundle.getString("CelPhone");
					RegionFullName = bundle.getString("RegionFullName");
					ShipName = bundle.getString("ShipName");
					Address = bundle.getString("Address");
					text1_1.setText(ShipName);
					text1_2.setText(CelPhone);
					text1_3.setText(RegionFullName + Address);
					// The payment label falls back to the no_choose_pay prompt unless the address
					// is again the one captured in initView.
					if (!AddressId.equals(checkAddressId)) {
						text3_2.setText(R.string.no_choose_pay);
					} else {
						text3_2.setText(PaymentName);
					}

				}

			}

		} else if (requestCode == 2) {
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("PaymentId")) {
				if (!bundle.getString("PaymentId").equals("-100")) {
					PaymentId = bundle.getString("PaymentId");
					ShipmentId = bundle.getString("ShipmentId");
					PaymentName = bundle.getString("PaymentName");
					ShipmentName = bundle.getString("ShipmentName");

					text3_2.setText(PaymentName);
					text3_3.setText(ShipmentName);

					// tips start
					if (bundle.getString("Tips").equals("")) {

						relativeLayouttipsall.setVisibility(View.GONE);
					} else {
						relativeLayouttipsall.setVisibility(View.VISIBLE);
						text4_21tips.setText(bundle.getString("Tips"));

					}
					// Bank is split on commas into account name, number and bank, so it needs at
					// least three parts: "A,123,B" shows A, 123 and B. Fewer parts throw
					// ArrayIndexOutOfBoundsException.
					if (bundle.getString("Bank").equals("")) {

						text4_21bank1.setVisibility(View.GONE);
						text4_21bank2.setVisibility(View.GONE);
						text4_21bank3.setVisibility(View.GONE);
					} else {
						text4_21bank1.setVisibility(View.VISIBLE);
						text4_21bank2.setVisibility(View.VISIBLE);
						text4_21bank3.setVisibility(View.VISIBLE);
						text4_21bank1.setText("户名："
								+ bundle.getString("Bank").toString()
										.split(",")[0]);
						text4_21bank2.setText("账号："
								+ bundle.getString("Bank").toString()
										.split(",")[1]);
						text4_21bank3.setText("开户行："
								+ bundle.getString("Bank").toString()
										.split(",")[2]);

					}
					// tips end

				}
			}

		} else if (requestCode == 3)
		{
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("CouponPrice")) {

				// Parsed before the "-100" check, so both branches work from the same base
				// amounts.
				dtotal = Float.parseFloat(TotalPrice);
				dFreight = Float.parseFloat(Freight);
				dShowPreferential = Float.parseFloat(ShowPreferential);

				if (!bundle.getString("CouponPrice").equals("-100")) {
					CouponCode = bundle.getString("CouponCode");

					text4_1.setText(bundle.getString("CouponName"));

					Log.v("ToSettlementFragment", "onActivityResult CouponCode= "
							+ CouponCode);

					// The discount is the sum of all selected prices, not only the returned
					// coupon: ["5","3"] gives 8.0. text4_2 shows the raw float "￥8.0", while the
					// total is formatted to two decimals.
					float Price = 0.0f;
					if (listSelectPrice.size() != 0) {
						for (int i = 0; i < listSelectPrice.size(); i++) {
							Price += Float.parseFloat(listSelectPrice.get(i));
						}
					}

					text4_2.setText("￥" + Price);
					text5_4.setText("-￥" + Price);
					text_all.setText("￥"
							+ String.format("%.2f",
									dtotal + dFreight - dShowPreferential
											- Price));

				} else {
					// Clearing drops the coupon from the total and resets the coupon labels.
					CouponCode = "";

					text_all.setText("￥"
							+ String.format("%.2f",
									dtotal + dFreight - dShowPreferential));
					text4_1.setText("选择优惠券");
					text4_2.setText("");
					text5_4.setText("-￥0.00");
				}

			}
		}

	}

	/**
	 * Builds the payment description from the order code and the user id.
	 * 
	 * @param OrderCode
	 *            the OrderCode
	 * 
	 * @return the description text
	 */

	private String getDescriptionInfo(String OrderCode) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("示例渠道订单-");
		buffer.append("订单号：");
		buffer.append(OrderCode);
		buffer.append("-客户：");
		buffer.append(UserId);
		return buffer.toString();
	}

	protected void findViewById(View v) {
		// Binds this fragment's own views from the inflated root. It must run before processData
		// or initView touches them. The grid starts hidden to match flg.
		gridView = (ScrollGridView) v.findViewById(R.id.gridview);
		gridView.setVisibility(View.GONE);
		xuanze = (TextView) v.findViewById(R.id.xuanze);
		xuanze.setOnClickListener(ToSettlementFragment.this);
		gridView.setOnItemClickListener(ToSettlementFragment.this);

		text1_1 = (TextView) v.findViewById(R.id.text1_11);
		text1_2 = (TextView) v.findViewById(R.id.text1_2);
		text1_3 = (TextView) v.findViewById(R.id.text1_3);
		text1_33 = (TextView) v.findViewById(R.id.text1_33);
		text3_2 = (TextView) v.findViewById(R.id.text3_2);
		text3_3 = (TextView) v.findViewById(R.id.text3_3);
		text4_1 = (TextView) v.findViewById(R.id.text4_1);
		text4_2 = (TextView) v.findViewById(R.id.text4_2);
		// 优惠======
		text5_1 = (TextView) v.findViewById(R.id.text5_1);
		text5_2 = (TextView) v.findViewById(R.id.text5_2);
		text5_3 = (TextView) v.findViewById(R.id.text5_3);
		text5_4 = (TextView) v.findViewById(R.id.text5_4);
		// 优惠======

		// tips start
		text4_21tips = (TextView) v.findViewById(R.id.text4_21tips);
		text4_21bank1 = (TextView) v.findViewById(R.id.text4_21bank1);
		text4_21bank2 = (TextView) v.findViewById(R.id.text4_21bank2);
		text4_21bank3 = (TextView) v.findViewById(R.id.text4_21bank3);
		// tips end

		// View====================================================
		relativeLayout1 = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
		relativeLayout3 = (RelativeLayout) v.findViewById(R.id.relativeLayout3);
		relativeLayouttipsall = (RelativeLayout) v
				.findViewById(R.id.relativeLayouttipsall);

		relativeLayout1.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);

		// 留言
		text4_2liuyan = (EditText) v.findViewById(R.id.text4_2liuyan);

	}

	/**
	 * initialize Views of this Fragment.
	 */
	protected void initView() {
		// The header and the submit bar belong to the parent activity's layout, not to this
		// fragment's view.
		if (mParentActivity.findViewById(R.id.header1).getVisibility() == View.GONE) {
			mParentActivity.findViewById(R.id.header1).setVisibility(
					View.VISIBLE);
		}

		text_all = (TextView) mParentActivity.findViewById(R.id.text_all);
		btn_tijiao = (Button) mParentActivity.findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Codes go as a quoted, comma-joined string built by getCouponCode.
				String listCode = getCouponCode(listSelectCode);
				JSONObject obj = new JSONObject();
				try {
					obj.put("OrderType", Type + "");
					obj.put("FlashBuySkuCode", "");

					// buyCount is read from the parent activity at click time.
					obj.put("BuyCount", mParentActivity.buyCount+ "");
					obj.put("Remark", text4_2liuyan.getText().toString());
				

					obj.put("PaymentModeId", PaymentId);
					obj.put("ShippingAddressId", AddressId);
					obj.put("ShippingTypeId", ShipmentId);
					obj.put("DataSource", "Android");
					obj.put("Ip", "");
					obj.put("Coupon", listCode);
					obj.put("ProSaleId", "");
					obj.put("GroupBuyId", "");
					obj.put("AcceId", "");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The reply arrives in handler3 under Constants.HTTP_TiJiaoOrder.
				TiJiaoHttp lh = new TiJiaoHttp(handler3, mParentActivity,
						obj.toString());
				lh.start();
			}

		});

		// Every getter result is converted with toString, so each of these bean fields must be
		// non-null.
		Freight = allBean.getData().getFreight().toString();
		ShowPreferential = allBean.getData().getShowPreferential().toString();
		TotalPrice = allBean.getData().getTotalPrice().toString();
		TotalShowPreferential = allBean.getData().getTotalShowPreferential()
				.toString();
		ShowCoupon = allBean.getData().getShowCoupon().toString();

		text5_1.setText(TotalPrice);
		text5_2.setText(Freight);
		text5_3.setText(ShowPreferential);
		text5_4.setText(ShowCoupon);

		text_all.setText("￥"
				+ getTotalShowPrice(TotalPrice, ShowPreferential, ShowCoupon,
						Freight));

		AddressId = allBean.getData().getShipAddress().getAddressId()
				.toString();
		ShipName = allBean.getData().getShipAddress().getShipName().toString();
		CelPhone = allBean.getData().getShipAddress().getCelPhone().toString();
		RegionFullName = allBean.getData().getShipAddress().getRegionFullName()
				.toString();
		Address = allBean.getData().getShipAddress().getAddress().toString();

		// Snapshot of the starting address for the comparison in onActivityResult.
		checkAddressId = AddressId;

		text1_1.setText("收件人：" + ShipName);
		text1_2.setText("(" + CelPhone + ")");
		// When UserName is empty, text1_33 keeps its layout text.
		if (UserName != null && !UserName.equals(""))
			text1_33.setText("送达方：" + UserName);
		text1_3.setText("收货地址：" + RegionFullName + Address);
		PaymentId = allBean.getData().getPaymenet().getPaymentId().toString();
		PaymentName = allBean.getData().getPaymenet().getPaymentName()
				.toString();
		text3_2.setText(PaymentName);

		// tips start
		String tips = allBean.getData().getPaymenet().getTips().toString();
		if (tips != null && !tips.equals("")) {
			relativeLayouttipsall.setVisibility(View.VISIBLE);
			text4_21tips.setText(tips);
			String Bank = allBean.getData().getPaymenet().getBank().toString();
			if (Bank != null && !Bank.equals("")) {
				text4_21bank1.setVisibility(View.VISIBLE);
				text4_21bank2.setVisibility(View.VISIBLE);
				text4_21bank3.setVisibility(View.VISIBLE);
				// Same three-part comma format as in onActivityResult.
				text4_21bank1.setText("户名：" + Bank.split(",")[0]);
				text4_21bank2.setText("账号：" + Bank.split(",")[1]);
				text4_21bank3.setText("开户行：" + Bank.split(",")[2]);
			} else {
				text4_21bank1.setVisibility(View.GONE);
				text4_21bank2.setVisibility(View.GONE);
				text4_21bank3.setVisibility(View.GONE);
			}
		} else {
			relativeLayouttipsall.setVisibility(View.GONE);
		}

		// tips end

		ShipmentId = allBean.getData().getShipment().getShipmentId().toString();
		ShipmentName = allBean.getData().getShipment().getShipmentName()
				.toString();
		text3_3.setText(ShipmentName);

	}

	private String getCouponCode(List<String> listSelectCode) {
		// Null or empty input gives "". Otherwise each code is wrapped in single quotes and
		// joined: ["A","B"] builds ",'A','B'", and dropping the leading comma gives "'A','B'".
		String strCode = "";

		if (listSelectCode == null || listSelectCode.size() == 0)
			return strCode;
		StringBuffer sbCode = new StringBuffer();

		if (listSelectCode.size() != 0) {
			for (int i = 0; i < listSelectCode.size(); i++) {
				sbCode.append(",'");
				sbCode.append(listSelectCode.get(i) + "'");

			}
		}

		strCode = sbCode.toString();
		if (strCode.startsWith(",")) {
			strCode = strCode.substring(1);

		}
		return strCode;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void processData(String result) {
		// "code" and "msg" stay "" if parsing fails, and then no toast appears.
		String code = "";
		String msg = "";

		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();

			// "data" must be an array; comparing its text with "[]" detects an empty one. A
			// non-empty array shows the coupon chooser and rebuilds listAllCoupon. A null or empty
			// one hides the label, the chooser and the grid.
			if (!jsonObject.isNull("data")
					&& !jsonObject.getJSONArray("data").toString().equals("[]")) {
				text4_1.setVisibility(View.VISIBLE);
				xuanze.setVisibility(View.VISIBLE);

				JSONArray jsonarray = jsonObject.getJSONArray("data");
				listAllCoupon.clear();

				for (int j = 0; j < jsonarray.length(); j++) {

					CouponBean bean = new CouponBean();
					JSONObject object = jsonarray.getJSONObject(j);
					// All six keys are required. A missing key jumps to the catch, which leaves
					// listAllCoupon partly refilled and sets no new adapter.
					String CouponCode = object.getString("CouponCode");
					String CouponName = object.getString("CouponName");
					String CouponPrice = object.getString("CouponPrice");
					String LimitPrice = object.getString("LimitPrice");
					String StartDate = object.getString("StartDate");
					String EndDate = object.getString("EndDate");
					bean.setCouponCode(CouponCode);
					bean.setCouponName(CouponName);
					bean.setCouponPrice(CouponPrice);
					bean.setLimitPrice(LimitPrice);
					bean.setStartDate(StartDate);
					bean.setEndDate(EndDate);

					listAllCoupon.add(bean);

				}
				if (listAllCoupon.size() > 0) {
					adapter = new MyAdapter(mParentActivity, listAllCoupon, 1);
					gridView.setAdapter(adapter);
				}
			} else {
				text4_1.setVisibility(View.GONE);
				xuanze.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The toast appears only when code is "1".
		if (!code.equals("0") && code.equals("1")) {
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
		}

	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<CouponBean> couponList;
		private int position1;
		private Context context;

		MyAdapter(Context context, List<CouponBean> couponList,
				int poss) {
			this.couponList = couponList;
			this.position1 = poss;
			this.context = context;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new inflater is taken from the parent activity on every call.
			layoutInflater = LayoutInflater.from(mParentActivity);
			ViewPager2 holder = null;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_usecoupon1,
						null);
				holder = new ViewPager2();
				holder.image_coupon = (ImageView) convertView
						.findViewById(R.id.image_coupon);
				holder.text_code = (TextView) convertView
						.findViewById(R.id.text_code);
				holder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				holder.text_name = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.text_date = (TextView) convertView
						.findViewById(R.id.text_date);

				// The plain tag holds the view holder for reuse; the keyed tag below carries the
				// coupon itself.
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewPager2) convertView.getTag();// 取出ViewHolder对象
			}

			// Set on every bind, so a recycled cell always carries its current coupon, which
			// onItemClick reads back.
			convertView.setTag(R.id.image_coupon, couponList.get(position));

			holder.text_code.setText(couponList.get(position).getCouponCode()
					.toString());
			// CouponPrice must parse as a float; "5" shows as "5.00".
			holder.text_price.setText(String.format("%.2f", Float
					.valueOf(couponList.get(position).getCouponPrice()
							.toString())));
			holder.text_name.setText("("
					+ couponList.get(position).getCouponName().toString()
					+ ")");

			holder.text_date.setText(couponList.get(position).getStartDate()
					.toString()
					+ "至"
					+ couponList.get(position).getEndDate().toString());

			if (listSelectCode.contains(couponList.get(position)
					.getCouponCode().toString())) {
				holder.image_coupon.setVisibility(View.VISIBLE);

			} else {
				holder.image_coupon.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	/**
	 * Starts true because the grid starts hidden.
	 */
	private boolean flg = true;

	/**
	 * View holder for one coupon cell, stored as the cell's plain tag.
	 */
	public class ViewPager2 {// 存放控件

		ImageView image_coupon;
		RelativeLayout relativeLayout1;
		TextView text_code;
		TextView text_price;
		TextView text_name;

		TextView text_date;

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		couponBean = (CouponBean) view.getTag(R.id.image_coupon);// 该优惠券对象
		float price1 = 0.0f;
		float price2 = 0.0f;// 限额

		float price = (Float.parseFloat(TotalPrice) - Float
				.parseFloat(allBean.getData().getShowCoupon()));// 金额

		price2 = Float.parseFloat(couponBean.getLimitPrice().toString());// 限额

		if (price < price2) // 订单金额低于限额
		{
			for (int i = 0; i < listSelectCode.size(); i++) {
				if (listSelectCode.contains(couponBean.getCouponCode()
						.toString())) {
					listSelectCode.remove(couponBean.getCouponCode().toString());
					listSelectPrice.remove(couponBean.getCouponPrice()
							.toString());
					listSelectName.remove(couponBean.getCouponName().toString());
					GlobalUtil.listSelectPrice = listSelectPrice;
					GlobalUtil.listSelectCode = listSelectCode;
					GlobalUtil.listSelectName = listSelectName;
					Toast.makeText(mParentActivity, "取消使用该优惠券！", Toast.LENGTH_SHORT)
							.show();
					view.setBackgroundResource(R.drawable.bg_coupon_n);
					view.findViewById(R.id.image_coupon).setVisibility(
							View.GONE);

					// Deselecting subtracts the coupon from the running sum: 20 − 5 stores "15.0"
					// and shows "15.00". If the coupon is larger, "0.00" is shown and ShowCoupon
					// is left unchanged.
					String OriginalCoupon = allBean.getData().getShowCoupon();// 原始优惠券金额
					price1 = Float.parseFloat(OriginalCoupon);

					String CouponPrice = couponBean.getCouponPrice();// 该优惠券金额
					price2 = Float.parseFloat(CouponPrice);

					int retval = Float.compare(price1, price2);
					if (retval >= 0) {
						allBean.getData().setShowCoupon(
								String.valueOf(price1 - price2));
						text5_4.setText(String.format("%.2f", (price1 - price2)));
					} else {
						text5_4.setText("0.00");
					}
					setTotalPrice();
					return;
				} else {
					Toast.makeText(mParentActivity, "您的订单金额还不能使用该优惠券！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Toast.makeText(mParentActivity, "您的订单金额还不能使用该优惠券！",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 使用优惠券
		for (int i = 0; i < listSelectCode.size(); i++) {

			if (listSelectCode.contains(couponBean.getCouponCode().toString())) {
				listSelectCode.remove(couponBean.getCouponCode().toString());
				listSelectPrice.remove(couponBean.getCouponPrice().toString());
				listSelectName.remove(couponBean.getCouponName().toString());
				GlobalUtil.listSelectPrice = listSelectPrice;
				GlobalUtil.listSelectCode = listSelectCode;
				GlobalUtil.listSelectName = listSelectName;
				Toast.makeText(mParentActivity, "取消使用该优惠券！", Toast.LENGTH_SHORT)
						.show();
				view.setBackgroundResource(R.drawable.bg_coupon_n);
				view.findViewById(R.id.image_coupon).setVisibility(View.GONE);

				String OriginalCoupon = allBean.getData().getShowCoupon();// 原始优惠券金额
				price1 = Float.parseFloat(OriginalCoupon);

				String CouponPrice = couponBean.getCouponPrice();// 该优惠券金额
				price2 = Float.parseFloat(CouponPrice);

				int retval = Float.compare(price1, price2);
				if (retval >= 0) {
					allBean.getData().setShowCoupon(
							String.valueOf(price1 - price2));
					text5_4.setText(String.format("%.2f", (price1 - price2)));
				} else {
					text5_4.setText("0.00");
				}
				setTotalPrice();
				return;
			}
		}

		// Selecting: the coupon is kept as pending in tempView, Price, Code and Name until handler
		// confirms it.
		tempView = view;
		Price = couponBean.getCouponPrice().toString();
		Code = couponBean.getCouponCode().toString();
		Name = couponBean.getCouponName().toString();

		StringBuffer sbCode = new StringBuffer();

		// The already-selected codes are joined without quotes: ["A","B"] gives "A,B". The new
		// coupon goes separately as CurrentCouponCode.
		if (listSelectCode.size() != 0) {
			for (int i = 0; i < listSelectCode.size(); i++) {
				sbCode.append(listSelectCode.get(i) + ",");
			}
		}
		String strCode = sbCode.toString();
		if (strCode.endsWith(",")) {
			strCode = strCode.substring(0, strCode.length() - 1);

		}
		Log.v("UseCouponActivity", "onKeyDown strCode= " + strCode);
		JSONObject obj = new JSONObject();
		try {
			obj.put("PaymentModeId", PaymentId);
			obj.put("ShippingAddressId", AddressId);
			obj.put("ShippingTypeId", ShipmentId);
			obj.put("DataSource", "Android");
			obj.put("SelectedCouponCodeList", strCode);
			obj.put("CurrentCouponCode", Code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Nothing is recorded until handler reads the reply.
		UseCouponHttp lh = new UseCouponHttp(handler, mParentActivity,
				obj.toString());
		lh.start();

	}

	private void setTotalPrice() {
		// Passes the bean's total, freight, preferential and running coupon sum to GlobalUtil and
		// shows the result with a currency sign.
		String temp = GlobalUtil.getTotalShowPrice(allBean.getData()
				.getTotalPrice(), allBean.getData().getFreight(),
				allBean.getData().getShowPreferential(), allBean.getData()
						.getShowCoupon());

		text_all.setText("￥" + temp);
	}

	/**
	 * On message 18, it parses totalPrice and couponPrice from returnString. On code "0" it stores
	 * the price as TotalShowPreferential and updates the labels; either way it toasts msg.
	 */
	RequestHandler handler2 = new RequestHandler() {

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {

			case 18:
				String code = "";
				String msg = "";
				String price = "";
				String couponPrice = "";

				try {
					JSONObject jsonObject = new JSONObject(returnString);
					code = jsonObject.get("code").toString();
					msg = jsonObject.get("msg").toString();
					if (!jsonObject.isNull("data")) {
						JSONObject jsonObject1 = jsonObject
								.getJSONObject("data");
						price = jsonObject1.get("totalPrice").toString(); // 金额
						couponPrice = jsonObject1.get("couponPrice")
								.toString();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (code.equals("0")) {

					TotalShowPreferential = price;
					text_all.setText("￥" + price);
					text5_4.setText(couponPrice);
					Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT)
							.show();

				} else {

					Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		}
	};

	/**
	 * Pending coupon fields filled by onItemClick just before UseCouponHttp starts and read back
	 * by handler.
	 */
	private String Price = "";
	private String Code = "";
	private String Name = "";
	/**
	 * On message 18 with code "0", it appends the pending coupon to the three lists in the same
	 * order and marks tempView as selected. It then adds the coupon price to ShowCoupon, for
	 * example "15.0" + "5" gives "20.0", and refreshes the total. Any other code restores
	 * tempView's unselected look and toasts msg.
	 */
	RequestHandler handler = new RequestHandler() {

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 18:
				JSONObject jO = null;
				try {
					jO = new JSONObject(returnString);
					String code = jO.get("code").toString();
					String msg = jO.get("msg").toString();

					if (code.equals("0")) {

						listSelectCode.add(Code);
						listSelectPrice.add(Price);
						listSelectName.add(Name);
						GlobalUtil.listSelectPrice = listSelectPrice;
						GlobalUtil.listSelectCode = listSelectCode;
						GlobalUtil.listSelectName = listSelectName;
						tempView.setBackgroundResource(R.drawable.bg_coupon_h);
						tempView.findViewById(R.id.image_coupon)
								.setVisibility(View.VISIBLE);
						Toast.makeText(mParentActivity, "已使用该优惠券！",
								Toast.LENGTH_SHORT).show();
						if (couponBean.getCouponPrice() != null
								&& !couponBean.getCouponPrice().equals("")) {
							// The label is computed from the sum before ShowCoupon is rewritten
							// below, so both show the same amount.
							text5_4.setText(String.format(
									"%.2f",
									Float.parseFloat(allBean.getData()
											.getShowCoupon())
											+ Float.parseFloat(couponBean
													.getCouponPrice())));
						} else {
							text5_4.setText(String.format("%.2f",
									Float.parseFloat("0.00")));
						}



						allBean.getData().setShowCoupon(
								String.valueOf(Float.parseFloat(allBean
										.getData().getShowCoupon())
										+ Float.parseFloat(couponBean
												.getCouponPrice())));
						setTotalPrice();
					} else {
						tempView.setBackgroundResource(R.drawable.bg_coupon_n);
						tempView.findViewById(R.id.image_coupon)
								.setVisibility(View.GONE);
						Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// These are the same lists this fragment adds to, so the selection is emptied. ShowCoupon
		// returns to "0.00", and the next onStart reloads the coupons from a clean state.
		GlobalUtil.listSelectPrice.clear();
		GlobalUtil.listSelectCode.clear();
		GlobalUtil.listSelectName.clear();
		allBean.getData().setShowCoupon("0.00");
	}

	RequestHandler handler3 = new RequestHandler() {

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {

			case Constants.HTTP_TiJiaoOrder:
				System.out.println("提交订单返回结果：" + returnString);
				String code = "";
				String msg = "";
				JSONObject jsonObject;
				String OrderCode = "";
				String OrderPrice = "";
				String OrderId = "";
				try {
					jsonObject = new JSONObject(returnString);
					code = jsonObject.get("code").toString();
					msg = jsonObject.get("msg").toString();
					if (!jsonObject.isNull("data")) {
						JSONObject jsonObject1 = jsonObject
								.getJSONObject("data");
						JSONObject jObject = jsonObject1
								.getJSONObject("DATA");
						OrderCode = jObject.get("OrderCode").toString();
						OrderPrice = jObject.get("Amount").toString();
						OrderId = jObject.get("OrderId").toString();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (code.equals("0")) {

					if (PaymentId.equals("7")) {
						String PDescription = getDescriptionInfo(OrderCode);
						Intent intent = new Intent();
						intent.setClass(mParentActivity,
								PaymentChooseActivity.class);
						intent.putExtra("OrderCode", OrderCode);
						intent.putExtra("OrderPrice", OrderPrice);
						intent.putExtra("OrderId", OrderId);

						intent.putExtra("PName", ShipName);
						intent.putExtra("PDescription", PDescription);

						startActivity(intent);
						Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
					} else {
						// 到订单提交成功
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								OrderSuccessActivity.class);

						intent.putExtra("OrderCode", OrderCode);
						intent.putExtra("OrderPrice", OrderPrice);
						intent.putExtra("OrderId", OrderId);
						startActivity(intent);
					}

				} else {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}

				break;

			}
		}
	};

}
