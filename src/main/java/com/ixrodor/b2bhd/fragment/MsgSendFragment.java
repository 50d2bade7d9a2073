/*
 * Composes and sends one message from the stored user. A click on the submit button trims the
 * recipient, title and content. If all three are non-empty, it shows a loading dialog and POSTs a
 * "SendMessage" request. Both callbacks dismiss the dialog. On code "0" the three fields are
 * cleared and a success toast appears; otherwise the server's msg text is shown.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.DialogLoading;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class MsgSendFragment extends BaseFragment implements View.OnClickListener{
	
	private EditText edt_name, edt_title, edt_content;
	private Button btn_submit;
	private Activity context;
	/**
	 * Created in inital during onCreateView, so it exists before any click can show it.
	 */
	private DialogLoading dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty string when no user id is stored; it is sent as the sender.
		UserId = SharePrefUtil.getString(getActivity(), Constants.USER_ID, "");
	}
	@Override
	public void onAttach(Activity activity) {
		// The Activity is needed for the loading dialog and every toast.
		context=activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_msg_edtsend, null);
		inital();
		initView(view);
		return view;
	}
	private void inital() {
		dialog=new DialogLoading(context, "发送中");
	}
	private void initView(View v) {
		edt_name = (EditText) v.findViewById(R.id.edt_name);
		edt_title = (EditText) v.findViewById(R.id.edt_title);
		edt_content = (EditText) v.findViewById(R.id.edt_content);
		btn_submit = (Button) v.findViewById(R.id.btn_submit);
		// The fragment itself is the listener; onClick dispatches on the view id.
		btn_submit.setOnClickListener(this);
	}
	
	/**
	 * Callers must already have checked that all three strings are non-empty and shown the dialog,
	 * since both callbacks dismiss it.
	 */
	private void submit(String recvName,String title,String content){
		RequestParams params=new RequestParams();
		params.addBodyParameter("Action", "SendMessage");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("RecvName", recvName);
		params.addBodyParameter("Title", title);
		params.addBodyParameter("Content", content);
		
		http.send(HttpRequest.HttpMethod.POST, "https://shop-api.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// The fields keep their text on failure, so the user can retry without retyping.
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The dialog is dismissed before parsing, so a parse exception cannot leave it on
				// screen.
				dialog.dismiss();
				processData(response.result);
			}
		});
		
	}
	private void processData(String result) {
		try {
			CommonBean commonBean = GsonTools.changeGsonToBean(result,CommonBean.class);
			// Only a "0" code clears the form; any other code keeps the input and shows the
			// server's msg instead.
			if(commonBean.code.equals("0")){
				edt_name.setText("");
				edt_title.setText("");
				edt_content.setText("");
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// A malformed response is only printed, with no toast, after the dialog is already
			// gone.
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Trimming means input of only spaces becomes "" and fails the check below.
			String recvName=edt_name.getText().toString().trim();
			String title=edt_title.getText().toString().trim();
			String content=edt_content.getText().toString().trim();
			// All three values must be non-empty; if any one is empty, nothing is sent and a
			// single combined warning is shown.
			if(!recvName.equals("")&&!title.equals("")&&!content.equals("")){
				dialog.show();
				submit(recvName, title, content);
			}else{
				Toast.makeText(context, "收件人，标题，内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
