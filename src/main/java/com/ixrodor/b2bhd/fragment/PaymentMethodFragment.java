/*
 * Lets the user pick a payment method and a shipment method for the order being settled, then
 * passes the choice on to ToSettlementFragment. onActivityCreated fills the selection fields from
 * the arguments and fires two POST requests. Their JSON replies are parsed into paymentList and
 * shipmentList and shown in two lists, with the current PaymentId and ShipmentId given to the
 * adapters as the selection. Tapping a row updates the matching field and the payment or shipment
 * part of allBean, which the OK button forwards together with Type.
 */
package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.adapter.PaymentMethod1Adapter;
import com.ixrodor.b2bhd.adapter.PaymentMethod2Adapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
import com.ixrodor.b2bhd.entity.PaymentBean;
import com.ixrodor.b2bhd.widget.DetailsListView;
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

public class PaymentMethodFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	public static String TAG="paymentMethodFragment";
	private PaymentMethod1Adapter adapter;
	private PaymentMethod2Adapter adapter1;
	private DetailsListView listview1,listview2;
	private ToSettlementActivity mParentActivity;	
	private ProgressBar pb;
	/**
	 * Current selections: empty at first, possibly restored from saved state, then overwritten by
	 * the arguments in onActivityCreated.
	 */
	private String ShipmentId="",PaymentId="",AddrId="",PaymentName="",ShipmentName="";
	private List<PaymentBean> paymentList=new ArrayList<PaymentBean>();
	private List<PaymentBean> shipmentList=new ArrayList<PaymentBean>();
	private String TotalShowPreferential="";
	private String Tips="";
	private String Bank="";
	/**
	 * Sent with the payment request and forwarded to the settlement screen; 0 unless the arguments
	 * or saved state supply it.
	 */
	private int Type=0;
	/**
	 * Order model taken from the arguments. The row click handlers write the chosen payment and
	 * shipment into it, so it must be present before any row is tapped.
	 */
	private OrderProductionBean allBean=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){      
		View view=inflater.inflate(R.layout.fragment_paymentmethod, null);		
		// The same keys are read again by onRestoreInstanceState below, which sets these fields to
		// the same values.
		if (savedInstanceState != null) {
			PaymentId = savedInstanceState.getString("PaymentId");			
			AddrId = savedInstanceState.getString("AddrId");
			ShipmentId = savedInstanceState.getString("ShipmentId");
			PaymentName = savedInstanceState.getString("PaymentName");
			ShipmentName = savedInstanceState.getString("ShipmentName");
			TotalShowPreferential= savedInstanceState.getString("TotalShowPreferential");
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
		mParentActivity = (ToSettlementActivity)getActivity();	
		// Hides the host's header1 while this screen is shown.
		if(mParentActivity.findViewById(R.id.header1).getVisibility()==View.VISIBLE){
			mParentActivity.findViewById(R.id.header1).setVisibility(View.GONE);
		}			
		Bundle bundle = getArguments();
		if (bundle!= null) {
			if(!bundle.isEmpty()){
				// These values win over any restored in onCreateView because this runs later; an
				// argument bundle with no entries leaves the restored values in place.
				allBean=(OrderProductionBean) bundle.getSerializable("allBean");
				PaymentId=bundle.getString("PaymentId");
				AddrId=bundle.getString("AddrId");
				ShipmentId=bundle.getString("ShipmentId");
				PaymentName=bundle.getString("PaymentName");
				ShipmentName=bundle.getString("ShipmentName");	
				TotalShowPreferential=bundle.getString("TotalShowPreferential");	
				Type=bundle.getInt("Type",0);	
			}
		}
		//1、获取支付信息
		getPayWay();
		//2、获取发货运输信息
		getShipWay();
	}

	/**
	 * Requests the payment options for the address, amount and Type. It runs alongside getShipWay,
	 * and each request hides the shared progress bar when it finishes, so the bar can vanish while
	 * the other request is still pending.
	 */
	private void getPayWay(){
		pb.setVisibility(View.VISIBLE);		
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "PaymentNEW");
		params.addBodyParameter("UserName",UserName);
		params.addBodyParameter("AddrId",AddrId);
		params.addBodyParameter("Amount", TotalShowPreferential);
		params.addBodyParameter("Type", Type+"");	
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.example/AppInterface/DataSyncService.aspx?", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				pb.setVisibility(View.GONE);			
				Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {	
				// Parsing runs before the bar is hidden; processPayWay catches its own
				// JSONException, so the bar is still hidden after a malformed reply.
				processPayWay(responseInfo.result);
				pb.setVisibility(View.GONE);
			}
		});
	}	

	/**
	 * Turns the JSON reply into paymentList rows. If parsing fails before code is read, code stays
	 * empty and no toast appears; code "1" shows msg, and code "0" does nothing more.
	 */
	private void processPayWay(String returnString){
		String code = "";
		String msg="";	
		try {
			JSONObject jsonObject=new JSONObject(returnString);
			code=jsonObject.get("code").toString();
			msg=jsonObject.get("msg").toString();	
			if(!jsonObject.isNull("data")){
				if(!jsonObject.isNull("data")){
					String data=jsonObject.getJSONArray("data").toString();
					// An empty array leaves the current list and adapter untouched.
					if(!data.equals("[]")){
						JSONArray jsonarray = jsonObject.getJSONArray("data");		
						for (int j = 0; j < jsonarray.length(); j++) {	
							PaymentBean bean=new PaymentBean();
							JSONObject object = jsonarray.getJSONObject(j);
							String PaymentId1=object.getString("PaymentId");
							// Entries whose PaymentId is "5" are left out, and the entry with "7"
							// gets a fixed display name instead of the server's.
							if(!PaymentId1.equals("5")){
								String PaymentName1=object.getString("PaymentName");
								if(PaymentId1.equals("7")){
									PaymentName1="在线支付";
								}
								String Description=object.getString("Description");				
								bean.setPaymentId(PaymentId1);
								bean.setPaymentName(PaymentName1);
								bean.setDescription(Description);
								bean.setTips(object.getString("Tips"));
								bean.setBank(object.getString("Bank"));
								// Unlike shipmentList, this list is never cleared, so a second
								// successful reply appends duplicates.
								paymentList.add(bean);
							}
						}			 
						if(paymentList.size()>0){               
							// A new adapter is built on each reply, given the current PaymentId so
							// that row shows as selected.
							adapter=new PaymentMethod1Adapter(mParentActivity,PaymentId, paymentList,1);		
							listview1.setAdapter(adapter);	           
						}	
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		if (code.equals("0")){


		}else if(code.equals("1")){
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();

		}		
	}	

	/**
	 * Sends the PaymentId known when the screen opened. Choosing another payment later does not
	 * repeat this request, so the shipment options stay as first loaded.
	 */
	private void getShipWay(){
		pb.setVisibility(View.VISIBLE);		
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "Shipment");
		params.addBodyParameter("PaymentId",PaymentId);
		params.addBodyParameter("UserId", UserId);	
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.example/AppInterface/DataSyncService.aspx?", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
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
	/**
	 * Uses the same reply format and code handling as processPayWay, but each non-empty reply
	 * replaces shipmentList rather than adding to it.
	 */
	private void processShipWay(String returnString){
		String code = "";
		String msg="";	
		String shipmentId="";
		try {
			JSONObject jsonObject=new JSONObject(returnString);
			code=jsonObject.get("code").toString();
			msg=jsonObject.get("msg").toString();	
			if(!jsonObject.isNull("data")){
				if(!jsonObject.isNull("data")){
					String data=jsonObject.getJSONArray("data").toString();
					// An empty array keeps the previous shipmentList and adapter on screen.
					if(!data.equals("[]")){
						if(shipmentList.size()>0){
							shipmentList.clear();
						}
						JSONArray jsonarray = jsonObject.getJSONArray("data");		
						for (int j = 0; j < jsonarray.length(); j++) {	
							PaymentBean bean=new PaymentBean();
							JSONObject object = jsonarray.getJSONObject(j);
							shipmentId=object.getString("ShipmentId");
							String shipmentName=object.getString("ShipmentName");
							String Description=object.getString("Description");				
							// Shipment entries reuse PaymentBean, with the shipment id and name
							// stored in its payment fields.
							bean.setPaymentId(shipmentId);
							bean.setPaymentName(shipmentName);
							bean.setDescription(Description);
							shipmentList.add(bean);
						}			 
						if(shipmentList.size()>0){               
							// The current ShipmentId marks which row is shown as selected.
							adapter1=new PaymentMethod2Adapter(mParentActivity,ShipmentId, shipmentList,1);		
							listview2.setAdapter(adapter1);	           
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		if (code.equals("0")){


		}else if(code.equals("1")){
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();

		}		
	}	

	@Override
	public void onClick(View v) {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	

	}

	protected void findViewById(View v) {
		pb=(ProgressBar)v.findViewById(R.id.pb);
		listview1=(DetailsListView)v.findViewById(R.id.listview1);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes paymentList directly, which matches because the adapter was
				// built from that list.
				PaymentId=paymentList.get(position).getPaymentId().toString();
				PaymentName=paymentList.get(position).getPaymentName().toString();
				Tips=paymentList.get(position).getTips().toString();
				Bank=paymentList.get(position).getBank().toString();	
				// The choice is copied into allBean so the OK button forwards it; setting the
				// adapter's PaymentId and notifying it redraws the selected marker.
				allBean.getData().getPaymenet().setPaymentId(PaymentId);			
				allBean.getData().getPaymenet().setPaymentName(PaymentName);			
				allBean.getData().getPaymenet().setTips(Tips);
				allBean.getData().getPaymenet().setBank(Bank);
				adapter.setPaymentId(PaymentId);
				adapter.notifyDataSetChanged();			
			}
		});

		listview2=(DetailsListView)v.findViewById(R.id.listview2);
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				// Reads the shipment id and name back from the payment fields where processShipWay
				// stored them.
				ShipmentId=shipmentList.get(position).getPaymentId().toString();
				ShipmentName=shipmentList.get(position).getPaymentName().toString();
				allBean.getData().getShipment().setShipmentId(ShipmentId);			
				allBean.getData().getShipment().setShipmentName(ShipmentName);			
				adapter1.setShipmentId(ShipmentId);
				adapter1.notifyDataSetChanged();		

			}
		});

	}

	protected void initView(View v) {
		Button btn_ok=(Button)v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The bundle carries only allBean, which holds the choices made here, and Type.
				Bundle bundle=new Bundle();
				bundle.putSerializable("allBean", allBean);
				bundle.putInt("Type", Type);
				// The inherited AddToFragment helper shows ToSettlementFragment in the host's
				// orderProductionRightFragmentContainer.
				AddToFragment(mParentActivity.getSupportFragmentManager(), ToSettlementFragment.class,ToSettlementFragment.TAG, R.id.orderProductionRightFragmentContainer, bundle,false,false);			


			}
		});		
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// allBean and the two option lists are not saved. allBean comes back from the arguments,
		// and the lists from the requests sent again in onActivityCreated.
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
	 * Called from onCreateView with the saved state; on first creation the bundle is null and the
	 * fields keep their defaults.
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null) {
			PaymentId = bundle.getString("PaymentId");
			ShipmentId = bundle.getString("ShipmentId");
			PaymentName = bundle.getString("PaymentName");
			ShipmentName = bundle.getString("ShipmentName");
			AddrId = bundle.getString("AddrId");	
			TotalShowPreferential= bundle.getString("TotalShowPreferential");
			Type = bundle.getInt("Type");	
		}
	}

}
