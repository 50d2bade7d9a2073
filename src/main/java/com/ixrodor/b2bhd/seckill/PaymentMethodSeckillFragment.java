/*
 * Lets the user pick a payment method and a shipping method for a flash-sale order and carries the
 * picks back to the settlement screen. onCreateView restores saved fields, then onActivityCreated
 * overwrites them from the arguments when those are present and also takes the
 * SecKillOrderDetailBean. It then starts getPayWay and getShipWay together. Their replies are
 * parsed by processPayWay and processShipWay into listAll and listAll1 and shown through two
 * adapters. Taps on either list write the choice into the bean and refresh the adapter's
 * selection, and btn_ok passes the bean to SeckillSettlementFragment.
 */
package com.ixrodor.b2bhd.seckill;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.PaymentMethod1Adapter;
import com.ixrodor.b2bhd.adapter.PaymentMethod2Adapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.PaymentBean;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;
import com.ixrodor.b2bhd.widget.DetailsListView;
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

public class PaymentMethodSeckillFragment  extends BaseFragment implements OnItemClickListener,OnClickListener {
	
	public static String TAG = "paymentMethodSeckillFragment";
	private SeckillSettlementActivity mParentActivity;
	private ProgressBar pb;
	private PaymentMethod1Adapter adapter;
	private PaymentMethod2Adapter adapter1;
	private DetailsListView listview1;
	private DetailsListView listview2;
	/**
	 * Current selections and request inputs; taps on the lists change the IDs and names, and
	 * onSaveInstanceState persists them.
	 */
	private String ShipmentId = "";
	private String PaymentId = "";
	private String AddrId = "";
	private String PaymentName = "";
	private String ShipmentName = "";
	/**
	 * listAll holds payment options; listAll1 holds shipping options, reusing PaymentBean with the
	 * shipment ID and name in its payment fields.
	 */
	private List<PaymentBean> listAll = new ArrayList<PaymentBean>();
	private List<PaymentBean> listAll1 = new ArrayList<PaymentBean>();
	private String TotalShowPreferential = "";
	private String Tips = "";
	/**
	 * Comma-separated bank details of the chosen payment method, split in the listview1 tap
	 * handler.
	 */
	private String Bank = "";
	private int Type = 0;
	
	/**
	 * Not saved in onSaveInstanceState; it comes only from the arguments, and both tap handlers
	 * and btn_ok write to or pass it.
	 */
	private SecKillOrderDetailBean allBean = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paymentmethod, null);
        
        // Restores selections saved by onSaveInstanceState after the fragment is recreated.
        if (savedInstanceState != null) {
			PaymentId = savedInstanceState.getString("PaymentId");
			AddrId = savedInstanceState.getString("AddrId");
			ShipmentId = savedInstanceState.getString("ShipmentId");
			PaymentName = savedInstanceState.getString("PaymentName");
			ShipmentName = savedInstanceState.getString("ShipmentName");
			TotalShowPreferential = savedInstanceState.getString("TotalShowPreferential");
			Type = savedInstanceState.getInt("Type");
		}
        
        findViewById(view);
        initView(view);
        onRestoreInstanceState(savedInstanceState);
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mParentActivity = (SeckillSettlementActivity) getActivity();
		
		if (mParentActivity.findViewById(R.id.header1).getVisibility() == View.VISIBLE)
		{
			mParentActivity.findViewById(R.id.header1).setVisibility(View.GONE);
		}
		
		Bundle bundle = getArguments();
		
		// Runs after onCreateView, so argument values replace restored ones; getString returns
		// null for a key the arguments lack, replacing the empty-string defaults.
		if (bundle != null && !bundle.isEmpty()) {
			allBean = (SecKillOrderDetailBean) bundle.getSerializable("allBean");
			PaymentId = bundle.getString("PaymentId");
			AddrId = bundle.getString("AddrId");
			ShipmentId = bundle.getString("ShipmentId");
			PaymentName = bundle.getString("PaymentName");
			ShipmentName = bundle.getString("ShipmentName");
			TotalShowPreferential = bundle.getString("TotalShowPreferential");
			Type = bundle.getInt("Type", 0);
		}
		
		// Both requests start at once and share pb, so whichever reply arrives first hides it
		// while the other may still be pending. getShipWay sends the PaymentId known now; choosing
		// another payment later does not request shipping methods again.
		getPayWay();
		getShipWay();
	}
	
	/**
	 * Turns a PaymentNEW reply into PaymentBeans in listAll and binds them to listview1 with the
	 * current selection.
	 */
	private void processPayWay(String returnString) {
		String code = "";
		String msg = "";
		
		try {
			JSONObject jsonObject = new JSONObject(returnString);
			 code = jsonObject.get("code").toString();
			 msg = jsonObject.get("msg").toString();
			 if (!jsonObject.isNull("data")) {
			      if (!jsonObject.isNull("data") && !jsonObject.getJSONArray("data").toString().equals("[]")) {
				      JSONArray jsonarray = jsonObject.getJSONArray("data");
				      
					 for (int j = 0; j < jsonarray.length(); j++)
					 {
					     PaymentBean bean = new PaymentBean();
					     
					     JSONObject object = jsonarray.getJSONObject(j);
					     // These locals shadow the fields of the same name, so the fields keep the
					     // current selection.
					     String PaymentId = object.getString("PaymentId");
					     // Entries with ID "5" are never listed.
					     if (!PaymentId.equals("5"))
					     {
						     String PaymentName = object.getString("PaymentName");
						     // ID "7" is shown with a fixed online-payment label instead of the
						     // server's name.
						     if (PaymentId.equals("7"))
						     {
						    	 PaymentName = "在线支付";
						     }
						     String Description = object.getString("Description");
						     
						     bean.setPaymentId(PaymentId);
						     bean.setPaymentName(PaymentName);
						     bean.setDescription(Description);
						     // Tips and Bank are required; a missing key throws JSONException and
						     // leaves the adapter unset for this reply.
						     bean.setTips(object.getString("Tips"));
						     bean.setBank(object.getString("Bank"));
						     
						     listAll.add(bean);
					     }
					 }
					 if (listAll.size() > 0) {
							 	// this.PaymentId is the field, the selection from arguments or
							 	// saved state, not the loop's local.
							 	adapter = new PaymentMethod1Adapter(mParentActivity, this.PaymentId, listAll, 1);
							 	listview1.setAdapter(adapter);
					 }
					 
				 }}
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		// Toast only when code is "1"; a parse failure before code was read leaves it empty and
		// shows nothing.
		if (!code.equals("0") && code.equals("1")) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void processShipWay(String returnString) {
		String code = "";
		String msg = "";
		
		try {
			JSONObject jsonObject = new JSONObject(returnString);
			 code = jsonObject.get("code").toString();
			 msg = jsonObject.get("msg").toString();
			 if (!jsonObject.isNull("data")) {
			      if (!jsonObject.isNull("data") && !jsonObject.getJSONArray("data").toString().equals("[]")) {
			    	  // Cleared first, so each reply replaces the shipping options instead of
			    	  // adding to them.
			    	  if (listAll1.size() > 0) {
					  listAll1.clear();
					 }
				      JSONArray jsonarray = jsonObject.getJSONArray("data");
				      
					 for (int j = 0; j < jsonarray.length(); j++)
					 {
					     PaymentBean bean = new PaymentBean();
					     
					     JSONObject object = jsonarray.getJSONObject(j);
					     // Shipment ID and name go into PaymentBean's payment fields, which is
					     // where the listview2 tap handler reads them.
					     String ShipmentId = object.getString("ShipmentId");
					     String ShipmentName = object.getString("ShipmentName");
					     String Description = object.getString("Description");
					     
					     bean.setPaymentId(ShipmentId);
					     bean.setPaymentName(ShipmentName);
					     bean.setDescription(Description);
					     
					     listAll1.add(bean);
					 }
					 if (listAll1.size() > 0) {
						 	// ShipmentId here is the field; the loop's locals are out of scope.
						 	adapter1 = new PaymentMethod2Adapter(mParentActivity, ShipmentId, listAll1, 1);
						 	listview2.setAdapter(adapter1);
					 }
					 
				 }}
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		if (!code.equals("0") && code.equals("1")) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
		
	}
	
    protected void findViewById(View v) {
		pb = (ProgressBar) v.findViewById(R.id.pb);
		listview1 = (DetailsListView) v.findViewById(R.id.listview1);
		listview1.setOnItemClickListener(new OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				
				// Copies the tapped payment option into the fields and into allBean.data.
				PaymentId = listAll.get(position).getPaymentId().toString();
			    PaymentName = listAll.get(position).getPaymentName().toString();
			    Tips = listAll.get(position).getTips().toString();
			    Bank = listAll.get(position).getBank().toString();
			    
			    allBean.data.PaymentModeId = PaymentId;
			    allBean.data.PaymentModeName = PaymentName;
			    allBean.data.TipsPayOnLine = Tips;
			    
			    if (Bank != null && ! Bank.equals(""))
			    {
			    	String[] array = Bank.split(",");
			    	
			    	// Needs at least three parts. Example: "Name,123,BankX" sets BankAccountName
			    	// Name, BankAccountNo 123 and BankName BankX; with fewer parts the bank fields
			    	// in allBean keep their old values.
			    	if (array.length > 2)
			    	{
					    allBean.data.BankAccountName = Bank.split(",")[0];
					    allBean.data.BankAccountNo = Bank.split(",")[1];
					    allBean.data.BankName = Bank.split(",")[2];
			    	}
			    }
			    
			    // Tells the adapter the new selection, then redraws so the marked row follows the
			    // tap.
			    adapter.setPaymentId(PaymentId);
			    adapter.notifyDataSetChanged();
			} 
		});
		listview2 = (DetailsListView) v.findViewById(R.id.listview2);
		listview2.setOnItemClickListener(new OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
				
				// Reads the shipment ID and name back out of the payment fields where
				// processShipWay stored them.
				ShipmentId = listAll1.get(position).getPaymentId().toString();
			    ShipmentName = listAll1.get(position).getPaymentName().toString();
			    
			    allBean.data.ShippingTypeId = ShipmentId;
			    allBean.data.ShippingTypeName = ShipmentName;
			    
			    // Same refresh as for payments, using the shipping adapter's own selection setter.
			    adapter1.setShipmentId(ShipmentId);
			    adapter1.notifyDataSetChanged();
			} 
		});
    }
	
	protected void initView(View view) {
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		// Returns to the settlement screen with whatever selections allBean now holds; nothing
		// forces a choice first.
		btn_ok.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Bundle bundle = new Bundle();
				bundle.putSerializable("allBean", allBean);
				
                AddToFragment(mParentActivity.getSupportFragmentManager(), SeckillSettlementFragment.class, SeckillSettlementFragment.TAG, R.id.seckillRightFragmentContainer, bundle, false, false);
            }
        });
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Tips and Bank are not saved, so after recreation they return to empty until a payment
		// row is tapped.
		savedInstanceState.putString("PaymentId", PaymentId);
		savedInstanceState.putString("ShipmentId", ShipmentId);
		savedInstanceState.putString("PaymentName", PaymentName);
		savedInstanceState.putString("ShipmentName", ShipmentName);
		savedInstanceState.putString("AddrId", AddrId);
		savedInstanceState.putString("TotalShowPreferential", TotalShowPreferential);
		savedInstanceState.putInt("Type", Type);
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Called from onCreateView with the saved bundle; a null bundle leaves the fields unchanged.
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null)
		{
			PaymentId = bundle.getString("PaymentId");
			ShipmentId = bundle.getString("ShipmentId");
			PaymentName = bundle.getString("PaymentName");
			ShipmentName = bundle.getString("ShipmentName");
			AddrId = bundle.getString("AddrId");
			TotalShowPreferential = bundle.getString("TotalShowPreferential");
			Type = bundle.getInt("Type");
		}
	}
	
	/**
	 * Sends the address, amount and Type so the server can return the payment methods that apply
	 * to this order.
	 */
	private void getPayWay() {
    	pb.setVisibility(View.VISIBLE);
    	RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "PaymentNEW");
        params.addBodyParameter("UserName", UserName);
        params.addBodyParameter("AddrId", AddrId);
        params.addBodyParameter("Amount", TotalShowPreferential);
        params.addBodyParameter("Type", Type + "");
        
        http.send(HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
 
            @Override
            public void onFailure(HttpException error, String msg) {
            	pb.setVisibility(View.GONE);
            	Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
            }
 
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	processPayWay(responseInfo.result);
            	
            	// Logs the whole raw reply at error level.
            	Log.e("123456", responseInfo.result);
            	
            	pb.setVisibility(View.GONE);
            }
        });
    }
	
	/**
	 * Requests shipping methods for the PaymentId held at call time.
	 */
	private void getShipWay() {
    	pb.setVisibility(View.VISIBLE);
    	RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "Shipment");
        params.addBodyParameter("PaymentId", PaymentId);
        params.addBodyParameter("UserId", UserId);
        
        http.send(HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
 
            @Override
            public void onFailure(HttpException error, String msg) {
            	pb.setVisibility(View.GONE);
            	Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
            }
 
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            	processShipWay(responseInfo.result);
            	
            	pb.setVisibility(View.GONE);
            }
        });
    }
}
