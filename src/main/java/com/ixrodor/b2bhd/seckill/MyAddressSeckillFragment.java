/*
 * Shows the user's shipping addresses in a list on the flash-sale settlement screen and writes the
 * tapped address back into the order. Once the host activity exists, onActivityCreated hides its
 * header, takes the SecKillOrderDetailBean from the arguments and calls getData. The POST reply
 * from getData goes to processAddress, which fills listAll and the adapter. onScroll asks for a
 * further page when the end of the list is visible, guarded by isLoading, and feeds that reply
 * through processAddress too. onItemClick copies the chosen row into the order bean and replaces
 * this screen with SeckillSettlementFragment, passing the bean along.
 */
package com.ixrodor.b2bhd.seckill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.MyAddressAdapter2;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.AddressBean;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll and item-click listener; findViewById registers this instance on the
 * list.
 */
public class MyAddressSeckillFragment extends BaseFragment implements
		OnItemClickListener, OnClickListener,  OnScrollListener {
	
	public static String TAG = "myAddressFragment";
	private SeckillSettlementActivity mParentActivity;
	private View mFooterView;
	private MyAddressAdapter2 adapter;
	private int PageSize;
	/**
	 * Stays 0 until processAddress has parsed a non-empty data array; onScroll requests page
	 * PageIndex+1.
	 */
	private int PageIndex = 0;
	private int TotalRecord;
	private ListView listview;
	private ProgressBar pb;
	private List<AddressBean> listAll = new ArrayList<AddressBean>();
	/**
	 * Set by onScroll before a page request and cleared in processAddress only when the reply
	 * holds data, so onScroll sends no second page request until such a reply arrives.
	 */
	private boolean isLoading;
	private int pos = -1;
	/**
	 * Sent to the server as the page size, while onScroll's bounds check multiplies by PageSize.
	 */
	private int pagesize = 10;
	
	/**
	 * The order being assembled; onItemClick writes into it, so it must arrive in the arguments.
	 */
	private SecKillOrderDetailBean allBean = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myaddress, null);
        
        // Views must be bound before initView, which adds the footer to listview.
        findViewById(view);
        
        initView(view);
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This cast means the fragment only works inside SeckillSettlementActivity; any other host
		// throws ClassCastException here.
		mParentActivity = (SeckillSettlementActivity) getActivity();
		
		if (mParentActivity.findViewById(R.id.header1).getVisibility() == View.VISIBLE)
		{
			mParentActivity.findViewById(R.id.header1).setVisibility(View.GONE);
		}
		
		Bundle bundle = getArguments();
		
		if (bundle != null && !bundle.isEmpty()) {
			allBean = (SecKillOrderDetailBean) bundle.getSerializable("allBean");
		}
		
		// First load; unlike the paged request in onScroll, it sends no PageIndex or PageSize.
		getData();
	}
	
	private void getData() {
    	pb.setVisibility(View.VISIBLE);
    	RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "MyAddress");
        params.addBodyParameter("UserId", UserId);
        
        http.send(HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
 
            @Override
            public void onFailure(HttpException error, String msg) {
            	pb.setVisibility(View.GONE);
            	Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
            }
 
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	processAddress(responseInfo.result);
            	
            	pb.setVisibility(View.GONE);
            }
        });
    }
	
	/**
	 * Parses a MyAddress reply into AddressBeans appended to listAll, rebuilds the adapter and
	 * decides whether the loading footer stays.
	 */
	protected void processAddress(String result) {
		String code = "";
		String msg = "";
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			  code = jsonObject.get("code").toString();
			 msg = jsonObject.get("msg").toString();
			 if (!jsonObject.isNull("data")) {
			      // An empty array skips parsing and only removes the footer, since there is
			      // nothing to show or load.
			      if (!jsonObject.isNull("data") && !jsonObject.getJSONArray("data").toString().equals("[]")) {
				      JSONArray jsonarray = jsonObject.getJSONArray("data");
				     
					 for (int j = 0; j < jsonarray.length(); j++)
					 {
					     // getString throws JSONException for a missing key, which aborts the
					     // loop; beans added before it stay in listAll.
					     AddressBean bean = new AddressBean();
					     JSONObject object = jsonarray.getJSONObject(j);
					     
					     String AddressId = object.getString("AddressId");
					     String ShipName = object.getString("ShipName");
					     String CelPhone = object.getString("CelPhone");
					     String RegionFullName = object.getString("RegionFullName");
					     String Address = object.getString("Address");
					     String IsDefault = object.getString("IsDefault");
					     
					     bean.setAddressId(AddressId);
					     bean.setShipName(ShipName);
					     bean.setCelPhone(CelPhone);
					     bean.setRegionFullName(RegionFullName);
					     bean.setAddress(Address);
					     bean.setIsDefault(IsDefault);
					     
					     // Appended without clearing, so every reply adds to what earlier replies
					     // left.
					     listAll.add(bean);
					 }
					 // PageIndex is forced to 1, so the first branch below runs whenever listAll
					 // has entries: a new adapter is built over the whole list and the footer
					 // removed.
					 PageIndex = 1;
					 
					 if (listAll.size() > 0 && PageIndex == 1) {
						 	adapter = new MyAddressAdapter2(mParentActivity, allBean, listAll, 1);
						 	listview.setAdapter(adapter);
						 	//请求第一页数据时移除FooterView  
						 	listview.removeFooterView(mFooterView); 
						 	if (listAll.size() == TotalRecord)
							{
								listview.removeFooterView(mFooterView);
							}
					 }
					 else {
						 if (listAll.size() == TotalRecord)
						 {
								listview.removeFooterView(mFooterView);
						 }
						 else if (PageIndex > 1)
						 {
							 adapter.notifyDataSetChanged();
						 }
					 }
						      }
				 else {
					 listview.removeFooterView(mFooterView);
				 }
	      
			        // Reached only when data is present, so a reply without data leaves isLoading
			        // true.
			        isLoading = false;
	    	  }
			} catch (JSONException e) {
			e.printStackTrace();
			}
		
		// Toast only when code is "1", showing the server's msg; if parsing failed before code was
		// read, code stays empty and nothing is shown.
		if (!code.equals("0") && code.equals("1")) {
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row, counting the footer, is on screen; for example first 5 + visible
		// 6 == total 11.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {  
			if (!isLoading){  
				isLoading = true;
				
				//当前页数不能为0，每页数量不能为0，当前页数*每一页的数量要小于总量  
				if (PageIndex != 0 && PageSize != 0 && PageIndex * PageSize < TotalRecord){
					// Example: PageIndex 1, PageSize 10, TotalRecord 25 gives 10 < 25, so page 2
					// is requested.
					RequestParams params1 = new RequestParams();
					params1.addBodyParameter("Action", "MyAddress");
					params1.addBodyParameter("UserId", UserId);
					params1.addBodyParameter("PageIndex", String.valueOf(PageIndex+1));
					params1.addBodyParameter("PageSize", String.valueOf(pagesize));
				    
					http.send(HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params1, new RequestCallBack<String>() {
							    
					            @Override
					            public void onFailure(HttpException error, String msg) {
					            	// A failed page request falls back to getData, the unpaged
					            	// first-load request.
					            	getData();
					            }
					
					            @Override
					            public void onSuccess(ResponseInfo<String> responseInfo) {
					            	processAddress(responseInfo.result);
					            }
					        });
				}
				else{
					//如果页数超出范围，移除底部项  
					if(listview.getFooterViewsCount() != 0){  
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
	public void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
		Bundle bundle = new Bundle();
		
		// position indexes listAll directly, matching the rows the adapter was built from.
		String addressId = listAll.get(position).getAddressId();
		String celPhone = listAll.get(position).getCelPhone();
		String shipName = listAll.get(position).getShipName();
		String address = listAll.get(position).getAddress();
		
		allBean.data.ShippingAddressId = addressId;
		// The street address text is stored as the shipping address name.
		allBean.data.ShippingAddressName = address;
		allBean.data.ShippingPhone = celPhone;
		allBean.data.ShippingUser = shipName;
		
		bundle.putSerializable("allBean", allBean);
		
		// Returns to the settlement screen with the updated bean.
		AddToFragment(mParentActivity.getSupportFragmentManager(), SeckillSettlementFragment.class, SeckillSettlementFragment.TAG, R.id.seckillRightFragmentContainer, bundle, false, false);
	}

    protected void findViewById(View v) {
		pb = (ProgressBar) v.findViewById(R.id.pb);
		listview = (ListView) v.findViewById(R.id.listview);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
		
    }
	
	private void initView(View view) {
		// The footer is added here, before processAddress sets any adapter on listview.
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
		listview.addFooterView(mFooterView); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
}
