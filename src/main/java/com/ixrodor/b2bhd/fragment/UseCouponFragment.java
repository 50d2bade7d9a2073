/*
 * Lets the user apply or withdraw coupons while settling an order inside ToSettlementActivity.
 * After the activity is created, the fragment reads the order data from its arguments, asks the
 * server for available coupons, and lists them with each row's used state. Tapping a row's button
 * either withdraws an already chosen coupon locally or sends the chosen codes through
 * UseCouponHttp, and the handler records the coupon only when the reply's code is "0". Both paths
 * change the order's shown coupon amount and refresh the activity's total. The back button writes
 * the chosen codes into the order bean and swaps in ToSettlementFragment.
 */
package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.CouponBean;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
import com.ixrodor.b2bhd.threadhttp.UseCouponHttp;
import com.ixrodor.b2bhd.utils.GlobalUtil;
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

public class UseCouponFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    public static String TAG = "useCouponFragment";
    private ListView listview1;
	private MyAdapter adapter;
	private ToSettlementActivity mParentActivity;
	private List<CouponBean> listAll = new ArrayList<CouponBean>();
	private ProgressBar pb;
	private RelativeLayout emptyrl;
	private TextView tv_back; // 返回按钮
	private String PaymentId, ShippingAddressId, ShippingTypeId,TotalPrice;
	private int IsActive;

	/**
	 * Parallel lists of chosen coupons: entries are added together in the handler and removed by
	 * value together in the row click. onCreateView replaces all three with the lists held by
	 * GlobalUtil, so selections are shared through GlobalUtil rather than owned by this fragment.
	 */
	private List<String> listSelectPrice = new ArrayList<String>();
	private List<String> listSelectCode = new ArrayList<String>();
	private List<String> listSelectName = new ArrayList<String>();
	/**
	 * The coupon waiting for server confirmation: the row click sets these before starting
	 * UseCouponHttp, and the handler reads them when the reply arrives.
	 */
	private String Price="",Code="",Name="";
	
	
	private OrderProductionBean allBean=null;
	private TextView text_all;
	/** 接收处理的数据 **/
	RequestHandler handler = new RequestHandler() {

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Only what 18 is handled; for any other value just the progress bar is hidden.
			switch (msg.what) {
			case 18:
				try {
					JSONObject jsonObject = new JSONObject(returnString);
					String code = jsonObject.get("code").toString();
					String msg1 = jsonObject.get("msg").toString();
					// On success the pending coupon is recorded and its price is added to
					// ShowCoupon, e.g. ShowCoupon "10.0" plus Price "5" becomes "15.0".
					// setTotalPrice then recomputes the displayed total from that new value.
					if (code.equals("0")) {
						// 当前使用
						listSelectCode.add(Code);
						listSelectPrice.add(Price);
						listSelectName.add(Name);
						String temp=allBean.getData().getShowCoupon();
						allBean.getData().setShowCoupon(String.valueOf((Float.parseFloat(temp)+Float.parseFloat(Price))));
						Toast.makeText(mParentActivity, "已使用该优惠券！", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
						
						setTotalPrice();
						
					} else {
						Toast.makeText(mParentActivity, msg1,Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			pb.setVisibility(ProgressBar.GONE);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_usecoupon, null);
		// These assignments must run before any row is drawn, because getView and both click
		// handlers read the shared lists.
		listSelectPrice = GlobalUtil.listSelectPrice;
		listSelectCode = GlobalUtil.listSelectCode;
		listSelectName = GlobalUtil.listSelectName;

		findViewById(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// text_all lives in the activity's layout, not in this fragment's view, so it can only be
		// looked up once the activity exists.
		mParentActivity = (ToSettlementActivity) this.getActivity();
		text_all=(TextView)mParentActivity.findViewById(R.id.text_all);
		// 获取Activity传递过来的值
		Bundle bundle = this.getArguments();
		if (bundle != null&&!bundle.isEmpty()) {
			  allBean = (OrderProductionBean) bundle.getSerializable("allBean");
			  TotalPrice = bundle.getString("TotalPrice");
			  PaymentId = bundle.getString("PaymentId");
			  ShippingAddressId = bundle.getString("ShippingAddressId");
			  ShippingTypeId = bundle.getString("ShippingTypeId");
			  // IsActive falls back to 0 when the key is absent and is later sent as the request's
			  // Type.
			  IsActive = bundle.getInt("IsActive", 0);
		}

		// getData runs even when no arguments were supplied, so PaymentId may then be sent as
		// null.
		getData();

		
	}
	private void getData() {
		pb.setVisibility(ProgressBar.VISIBLE);

		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GetAvailableCoupon");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("PaymentId", PaymentId);// 付款方法ID
		// IsActive is sent as text, so 0 becomes "0".
		params.addBodyParameter("Type", String.valueOf(IsActive));
		http.send(HttpRequest.HttpMethod.POST,
				"https://b2b.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pb.setVisibility(ProgressBar.GONE);
						Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The progress bar is hidden only after parsing has filled or emptied the
						// list.
						processData(responseInfo.result);
						pb.setVisibility(ProgressBar.GONE);

					}
				});

	}

	private void processData(String result) {
		
		// Both start empty, so if parsing fails before "code" is read, the toast check at the end
		// does nothing.
		String code ="", msg ="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			
			// A missing data field and an empty array both show the empty layout instead of the
			// list.
			if (jsonObject.isNull("data") || jsonObject.getJSONArray("data").toString().equals("[]")) {
				listview1.setVisibility(ListView.GONE);
				emptyrl.setVisibility(RelativeLayout.VISIBLE);
			}else{
				listview1.setVisibility(ListView.VISIBLE);
				emptyrl.setVisibility(RelativeLayout.GONE);
				
				// 解析优惠券列表
				JSONArray jsonarray = jsonObject.getJSONArray("data");
				for(int j=0;j<jsonarray.length();j++){

					CouponBean bean = new CouponBean();
					JSONObject object = jsonarray.getJSONObject(j);
	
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
	
					// Parsed coupons are appended to listAll, so a second call would add to the
					// earlier entries instead of replacing them.
					listAll.add(bean);
				}
				
				if (listAll.size() > 0) {
					// A new adapter is set only when there is at least one coupon.
					adapter = new MyAdapter(listAll,1);
					listview1.setAdapter(adapter);
				}
	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A code of "1" shows the server's message in addition to whatever list state was set
		// above.
		if (code.equals("1")) {
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:// 返回
			// Builds a quoted, comma-separated list for the order bean: codes A and B first give
			// ",'A','B'", and dropping the leading comma leaves "'A','B'". With nothing chosen,
			// CouponCode is set to "".
			StringBuffer sbCode = new StringBuffer();
			if (listSelectCode.size() != 0) {
				for (int i = 0; i < listSelectCode.size(); i++) {
					sbCode.append(",'"+listSelectCode.get(i) + "'");
				}
			} 

			String strCode = sbCode.toString();
			
			if (strCode.startsWith(",")) {
				strCode = strCode.substring(1);
			}
			allBean.getData().setCouponCode(strCode);
			skipToFragment();
			
			break;
		}
	}
	private void skipToFragment() {
		Bundle bundle = new Bundle();
		// The order bean, now holding any changed ShowCoupon and CouponCode, is handed to the
		// settlement fragment.
		bundle.putSerializable("allBean", allBean);
		FragmentManager fm = mParentActivity.getSupportFragmentManager();
		AddToFragment(fm, ToSettlementFragment.class, ToSettlementFragment.TAG,R.id.orderProductionRightFragmentContainer, bundle, false, false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;//对于一个没有被载入或者想要动态载入的界面，需要使用LayoutInflater.inflate()来载入
		private List<CouponBean> couponList;
        private int type;

		MyAdapter(List<CouponBean> couponList,int type) {
			this.couponList = couponList;
			this.type = type;
		}



		public int getCount() {
			return couponList.size();
		}

		public Object getItem(int position) {
			return couponList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {

			// Rows are recycled through the tag holder. Only a null convertView inflates a new
			// layout and looks up its child views.
			layoutInflater = LayoutInflater.from(mParentActivity);
			ViewPager2 holder = null;

			if (convertView == null) {

				convertView = layoutInflater.inflate(R.layout.item_usecoupon, null);

				holder = new ViewPager2();
				
				holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
				holder.text_price = (TextView) convertView.findViewById(R.id.text_price);// 优惠券金额
				holder.text_name = (TextView) convertView.findViewById(R.id.text_name);// 介绍
				holder.text_date = (TextView) convertView.findViewById(R.id.text_date);// 有效期
				holder.text_ok = (TextView) convertView.findViewById(R.id.text_ok);// 立即使用
				
				convertView.setTag(holder);

			} else {

				holder = (ViewPager2) convertView.getTag();

			}

			/* 优惠券背景颜色 */
			if (position % 4 == 0) {
				holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_0));
			} else if (position % 4 == 1) {
				holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_1));
			} else if (position % 4 == 2) {
				holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_2));
			} else {
				holder.relativeLayout1.setBackgroundColor(mParentActivity.getResources().getColor(R.color.color_3));
			}
			
			holder.text_price.setText(couponList.get(position).getCouponPrice().toString());
			holder.text_name.setText(couponList.get(position).getCouponName().toString());
			holder.text_date.setText(couponList.get(position).getStartDate().toString()+ "~"+ couponList.get(position).getEndDate().toString());
			
			// Labels a row as used when its code is in the shared selection list, so
			// notifyDataSetChanged refreshes these labels.
			if (listSelectCode.contains(couponList.get(position).getCouponCode().toString())) {
				holder.text_ok.setText("已使用");
			}else{
				holder.text_ok.setText("立即使用");
			}
			
			holder.text_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					float price=Float.parseFloat(TotalPrice);
					float price1=Float.parseFloat(couponList.get(position).getLimitPrice().toString());
					// A coupon needs the order total to reach its limit: with TotalPrice 80 and
					// LimitPrice 100 it is refused, while equal values pass.
					if(price<price1){
						Toast.makeText(mParentActivity, "您的订单金额还不能使用该优惠券！", Toast.LENGTH_SHORT).show();
					}else {
						Price = couponList.get(position).getCouponPrice().toString();
				    	Code = couponList.get(position).getCouponCode().toString();
				    	Name = couponList.get(position).getCouponName().toString();
				    	
						// If the coupon is already chosen, the first pass removes it from all
						// three lists and returns without any server call. An empty list skips the
						// loop, and so does a code not in the list, and both go on to the request
						// below.
						for(int i=0;i<listSelectCode.size();i++){
					        if (listSelectCode.contains(couponList.get(position).getCouponCode().toString())) {
								/** 如果选过，则取消选择 **/
								listSelectCode.remove(couponList.get(position).getCouponCode().toString());
								listSelectPrice.remove(couponList.get(position).getCouponPrice().toString());
								listSelectName.remove(couponList.get(position).getCouponName().toString());
								Toast.makeText(mParentActivity, "取消使用该优惠券！", Toast.LENGTH_SHORT).show();
								MyAdapter.this.notifyDataSetChanged();
								
								String OriginalCoupon=allBean.getData().getShowCoupon();
				    			float temp1=Float.parseFloat(OriginalCoupon);	
				    			float temp2=Float.parseFloat(Price);
				    			// The price is subtracted only when ShowCoupon is at least the
				    			// coupon price, e.g. 15.0 minus 5 gives 10.0, while 3.0 with a
				    			// price of 5 stays 3.0, so the shown amount cannot go below zero.
				    			int retval = Float.compare(temp1, temp2);
				    			if(retval>=0){
				    				allBean.getData().setShowCoupon(String.valueOf(temp1-temp2));
				    			}
				    			setTotalPrice();	
				    			return;
							}
						}
						
						// Joins the codes already chosen, without quotes: A and B give "A,B," and
						// then "A,B". The coupon just tapped is not in this list; it is sent
						// separately as CurrentCouponCode.
						StringBuffer sbCode = new StringBuffer();
						if (listSelectCode.size() != 0) {
							for (int i = 0; i < listSelectCode.size(); i++) {
								sbCode.append(listSelectCode.get(i) + ",");
							}
						} 

						String strCode = sbCode.toString();
						if (strCode.endsWith(",")) {
							strCode = strCode.substring(0, strCode.length() - 1);

						}
						Log.v("UseCouponActivity", "onKeyDown strCode= "+ strCode);
				        	
						JSONObject obj = new JSONObject();  
				        try {
							obj.put("PaymentModeId", PaymentId);
					        obj.put("ShippingAddressId", ShippingAddressId);
					        obj.put("ShippingTypeId", ShippingTypeId);
				            obj.put("DataSource", "Android");// 数据来源Android.IOS
				            obj.put("SelectedCouponCodeList", strCode); // 已选的优惠券列表，逗号分隔
				            obj.put("CurrentCouponCode", Code); // 现在选的优惠券号
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        // The reply comes back through handler, which adds the coupon to the lists
				        // only on code "0".
				        UseCouponHttp useCouponHttp =new UseCouponHttp(handler,mParentActivity,obj.toString()); 
				        useCouponHttp.start();
					}
					
				}
			});
			
			return convertView;
		}

	}

	protected void findViewById(View v) {
		pb = (ProgressBar) v.findViewById(R.id.pb);
		tv_back = (TextView)v.findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		emptyrl=(RelativeLayout)v.findViewById(R.id.emptyrl);// 空图片
		listview1 = (ListView) v.findViewById(R.id.listview);
	}
	public class ViewPager2 {
		RelativeLayout relativeLayout1;
		TextView text_price;
		TextView text_name;
		TextView text_date;
		TextView text_ok;
	}
	/**
	 * The total is built from four strings of the order bean by GlobalUtil and written into the
	 * activity's text_all, so ShowCoupon must be updated before this is called.
	 */
	private void setTotalPrice(){
		String priceString = GlobalUtil.getTotalShowPrice(allBean.getData().getTotalPrice(),
				allBean.getData().getFreight(),
				allBean.getData().getShowPreferential(),
				allBean.getData().getShowCoupon());
		text_all.setText(priceString);
	}
}
