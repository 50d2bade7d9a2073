/*
 * Shows a list of addresses. Creating the view posts a MyAddress request with the inherited
 * UserId, and a response with code "0" becomes rows of name, address and phone. The progress bar
 * is shown while the request runs and is hidden in both outcomes.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.entity.AddressNewBean;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AddressFragment extends BaseFragment {
	private ListView lv;
	private Activity context;
	private ProgressBar pb;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_address, null);
		// inital does nothing. initView must run before initData, because getAddress uses pb and
		// processData uses lv.
		inital();
		initView(v);
		initData();
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		// context is set here because onAttach runs before onCreateView, and the response handlers
		// use it for the adapter and the toasts.
		this.context = activity;
		super.onAttach(activity);
	}

	private void inital() {

	}

	private void initView(View v) {
		lv = (ListView) v.findViewById(R.id.lv);
		pb=(ProgressBar) v.findViewById(R.id.pb);

	}

	private void initData() {
		getAddress();
	}

	private void getAddress() {
		pb.setVisibility(View.VISIBLE);
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("Action", "MyAddress");
		// UserId and http are inherited from BaseFragment; this class never assigns them.
		rp.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.example/AppInterface/DataSyncService.aspx?", rp,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pb.setVisibility(View.GONE);
				Toast.makeText(context, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pb.setVisibility(View.GONE);
				processData(arg0.result);
			}
		});

	}
	private void processData(String json) {
		try {
			AddressNewBean address= GsonTools.changeGsonToBean(json, AddressNewBean.class);
			// Only code "0" builds the list; any other code shows the server's msg, and a null
			// code throws a NullPointerException that the catch below handles.
			if (address.code.equals("0")) {
				CommonAdapter<AddressNewBean.AddressOne> adapter=new CommonAdapter<AddressNewBean.AddressOne>(context, address.data, R.layout.item_address) {

					@Override
					public void convert(ViewHolder helper, AddressNewBean.AddressOne item,
							int position) {
						helper.setText(R.id.tv_name, item.ShipName);
						helper.setText(R.id.tv_address, item.Address);
						helper.setText(R.id.tv_phone, item.CelPhone);

					}
				};
				lv.setAdapter(adapter);
			}else{
				Toast.makeText(context, address.msg, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Failures are only logged: no toast is shown, and the list keeps whatever adapter it
			// had before.
			e.printStackTrace();
		}
	}
}
