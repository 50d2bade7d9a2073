/*
 * Loads and shows the user's account balance figures. onCreateView binds the four text views.
 * onActivityCreated then POSTs a "MyBalance" request keyed by UserName. On code "0",
 * processingData writes four fields from the response data into those views; on failure a
 * retry-later toast is shown.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.MyAccountBean;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 *我的账户
 */
public class MyAccountFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Saved in onAttach so the failure toast has an Activity.
	 */
	private Activity mParentActivity;
	

	private TextView text_1;//当前还款方式	
	private TextView text_2;//计划风险管理金额
	private TextView text_5;//超期风险管理金额
	private TextView text_6;//开卡总额
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParentActivity=activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallet_myaccount, null);
		// The views are bound here, before onActivityCreated starts the request, so processingData
		// always has its text views.
		findViewById(view);
		return view;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request starts only after the view exists, so a response cannot arrive before the
		// text views are bound.
		getData();
	}
	
	private void getData() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("Action", "MyBalance");
		// This request identifies the user by UserName, whereas the other requests in these
		// fragments use UserId.
		params.addBodyParameter("UserName", UserName);
		// Sent through HttpRequestClient.post rather than the inherited http object.
		HttpRequestClient.post("https://shop-api.example/AppInterface/DataSyncService.aspx?",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				processingData(response.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	protected void processingData(String result) {
		try {
			MyAccountBean bean=GsonTools.changeGsonToBean(result, MyAccountBean.class);
			// Only code "0" fills the views; any other code leaves them as they are, with no
			// message.
			if(bean.getCode().equals("0")){
				text_1.setText(bean.getData().getPayType());
				text_2.setText(bean.getData().getRiskManagementAmount());
				text_5.setText(bean.getData().getOutDateAmount());
				text_6.setText(bean.getData().getSaveTotal());
			}
			
		} catch (Exception e) {
			// A parse error or missing data object is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the inflated root view and looks up the four text views inside it.
	 */
	private void findViewById(View view){
		text_1 = (TextView) view.findViewById(R.id.text_1);
		text_2 = (TextView) view.findViewById(R.id.text_2);
		text_5 = (TextView) view.findViewById(R.id.text_5);
		text_6 = (TextView) view.findViewById(R.id.text_6);
	}

	/**
	 * Only calls through to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
	}


	@Override
	public void onClick(View v) {
		
	}

}
