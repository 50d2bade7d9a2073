/*
 * Lets the user pick a shipping address during settlement inside a host ToSettlementActivity.
 * onActivityCreated hides the host's header1, reads allBean and Type from the arguments, and
 * requests "MyAddress". processAddress parses the JSON by hand into AddressBean rows in listAll
 * and builds a new adapter over them. Tapping a row copies that address into allBean's ship
 * address and shows ToSettlementFragment with the updated bundle. A scroll listener may request a
 * further page when PageIndex, PageSize and TotalRecord allow it.
 */
package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.adapter.MyAddressAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.AddressBean;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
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

public class MyAddressFragment extends BaseFragment implements AdapterView.OnItemClickListener ,View.OnClickListener, AbsListView.OnScrollListener{
	public static String TAG = "myAddressFragment";
	private ProgressBar pb;
	/**
	 * Set by casting getActivity() in onActivityCreated, so any other host Activity throws
	 * ClassCastException.
	 */
	private ToSettlementActivity mParentActivity;
	private ListView listview;
	/**
	 * Added under the list in initView and removed once no more rows are expected.
	 */
	private View mFooterView;

	private int PageIndex = 0;// 当前页数
	private int PageSize;
	private int TotalRecord;
	/**
	 * Stops onScroll from starting a second request while one is marked as loading; processAddress
	 * clears it only when the response has a data value.
	 */
	private boolean isLoading;

	private MyAddressAdapter adapter;

	private List<AddressBean> listAll = new ArrayList<AddressBean>();
	/**
	 * Sent as the PageSize parameter on follow-up requests; it is separate from the PageSize field
	 * used in the scroll check.
	 */
	private int pagesize = 10;
	/**
	 * Comes from the arguments. onItemClick writes into it, so it must be supplied there.
	 */
	private OrderProductionBean allBean = null;
	private int Type = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaddress, null);
		// listview must be bound before initView adds the footer to it.
		findViewById(view);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParentActivity = (ToSettlementActivity) getActivity();
		// The host's header1 is hidden while this list is shown.
		if (mParentActivity.findViewById(R.id.header1).getVisibility() == View.VISIBLE) {
			mParentActivity.findViewById(R.id.header1).setVisibility(View.GONE);
		}

		Bundle bundle = getArguments();
		// A missing or empty bundle leaves allBean null and Type 0.
		if (bundle != null && !bundle.isEmpty()) {
			allBean = (OrderProductionBean) bundle.getSerializable("allBean");
			Type = bundle.getInt("Type", 0);
		}

		// The first request sends no PageIndex or PageSize parameters.
		getData();
	}
	
	private void getData(){
		pb.setVisibility(View.VISIBLE);
		RequestParams params=new RequestParams();
		params.addBodyParameter("Action", "MyAddress");
		params.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST, "https://shop-api.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String arg1) {
						pb.setVisibility(View.GONE);
						Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						processAddress(response.result);
						pb.setVisibility(View.GONE);
					}
				});
	}

	protected void processAddress(String result) {
		// These defaults let the code check after the catch run even when parsing fails before
		// code and msg are read.
		String code = "";
		String msg = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			// get throws JSONException when the key is absent, which jumps to the catch and skips
			// all list handling.
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			if (!jsonObject.isNull("data")) {
				// An empty "data" array adds nothing and only removes the footer.
				if (jsonObject.isNull("data") || jsonObject.getJSONArray("data").toString().equals("[]")) {
					listview.removeFooterView(mFooterView);
				} else {
					JSONArray jsonarray = jsonObject.getJSONArray("data");
					for (int j = 0; j < jsonarray.length(); j++) {
						AddressBean bean = new AddressBean();
						JSONObject object = jsonarray.getJSONObject(j);
						String AddressId = object.getString("AddressId");// 地址Id
						String ShipName = object.getString("ShipName");// 收货人姓名
						// Rows with an empty ShipName are skipped. A missing key throws inside the
						// loop, keeping the rows already added and dropping the rest.
						if(!ShipName.equals("")){
							
						
						String CelPhone = object.getString("CelPhone");// 收货人手机号
						String RegionFullName = object.getString("RegionFullName");// 收货地址（省市县）
						String Address = object.getString("Address");// 路名、门牌号、社区
						String IsDefault = object.getString("IsDefault");//是否默认地址
						bean.setAddressId(AddressId);
						bean.setShipName(ShipName);
						bean.setCelPhone(CelPhone);
						bean.setRegionFullName(RegionFullName);
						bean.setAddress(Address);
						bean.setIsDefault(IsDefault);
						listAll.add(bean);
						}
					}
					// Set to 1 after every non-empty data array, so the first branch runs whenever
					// listAll has rows. That branch builds a new adapter over the whole listAll
					// and removes the footer.
					PageIndex = 1;
					// For example, a response with three named addresses leaves listAll at size 3
					// and PageIndex at 1, so a new adapter is attached.
					if (listAll.size() > 0 && PageIndex == 1) {
						adapter = new MyAddressAdapter(mParentActivity, allBean,listAll, 1);
						listview.setAdapter(adapter);
						listview.removeFooterView(mFooterView);
						if (listAll.size() == TotalRecord) {
							listview.removeFooterView(mFooterView);
						}
					} else if (listAll.size() == TotalRecord) {
						listview.removeFooterView(mFooterView);
					} else if (PageIndex > 1) {
						adapter.notifyDataSetChanged();
					}

				}
				// Cleared only when the response has a data value; otherwise the flag keeps its
				// earlier state.
				isLoading = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		// Code "1" shows the server's msg; this also runs after a parse error if code was read
		// first.
		if (code.equals("1")) {
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

		// True when the last visible position reaches the adapter's total count, which includes
		// the footer while it is attached.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (!isLoading) {
				isLoading = true;
				// A follow-up page is requested only when all three numbers allow it. For example,
				// PageIndex 1, PageSize 10 and TotalRecord 25 gives 10 < 25, so page 2 is
				// requested.
				if (PageIndex != 0 && PageSize != 0 && PageIndex * PageSize < TotalRecord) {

					RequestParams params1 = new RequestParams();
					params1.addBodyParameter("Action", "MyAddress");
					params1.addBodyParameter("UserId", UserId);
					params1.addBodyParameter("PageIndex", String.valueOf(PageIndex + 1));
					params1.addBodyParameter("PageSize", String.valueOf(pagesize));
					http.send(HttpRequest.HttpMethod.POST, "https://shop-api.example/AppInterface/DataSyncService.aspx?", params1,new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,String msg) {
									// A failed follow-up page falls back to getData, which shows
									// the bar and repeats the request without page parameters.
									getData();
								}

								@Override
								public void onSuccess(ResponseInfo<String> response) {
									processAddress(response.result);
								}
							});

				}else{
					// The footer is removed only while one is still attached.
					if (listview.getFooterViewsCount() != 0) {
						listview.removeFooterView(mFooterView);
					}
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Bundle bundle = new Bundle();

		// position indexes listAll directly.
		String addressId = listAll.get(position).getAddressId();
		String celPhone = listAll.get(position).getCelPhone();
		String regionFullName = listAll.get(position).getRegionFullName();
		String shipName = listAll.get(position).getShipName();
		String address = listAll.get(position).getAddress();
		String isDefault = listAll.get(position).getIsDefault();
		// The chosen address is copied field by field into allBean's existing ship address, so
		// allBean and its data must be non-null here.
		allBean.getData().getShipAddress().setAddressId(addressId);
		allBean.getData().getShipAddress().setCelPhone(celPhone);
		allBean.getData().getShipAddress().setRegionFullName(regionFullName);
		allBean.getData().getShipAddress().setShipName(shipName);
		allBean.getData().getShipAddress().setAddress(address);
		allBean.getData().getShipAddress().setIsDefault(isDefault);
		bundle.putSerializable("allBean", allBean);
		bundle.putInt("Type", Type);

		// The settlement fragment takes over the right-hand container, receiving the updated
		// allBean and the unchanged Type.
		AddToFragment(mParentActivity.getSupportFragmentManager(),ToSettlementFragment.class, ToSettlementFragment.TAG, R.id.orderProductionRightFragmentContainer,bundle, false, false);
	}

	protected void findViewById(View v) {
		pb = (ProgressBar) v.findViewById(R.id.pb);
		listview = (ListView) v.findViewById(R.id.listview);
		// This fragment is both the scroll listener and the item-click listener for the list.
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	private void initView(View v) {
		// The footer is inflated without a parent and added before any adapter is set; older
		// Android versions require footers to be added before setAdapter.
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer,null);
		listview.addFooterView(mFooterView);
	}

	/**
	 * Only calls through to the superclass, as does onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
