/*
 * Lets a signed-in user change their password. onCreateView inflates the form and wires the
 * button, onClick validates the three fields, saveData posts the new password, and processingData
 * acts on the server's JSON reply. The old password is checked on the device: its CommUtils.sha256
 * value is compared with the value stored in shared preferences under Constants.PASSWORD, and no
 * request is sent when they differ. The accepted new password is kept in passText between the
 * click and the asynchronous reply, where it is hashed, saved and passed on to MainActivity.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.UpdatePassWordBean;
import com.ixrodor.b2bhd.utils.CommUtils;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.DialogLoading;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class EditPswtFragment extends BaseFragment implements OnClickListener
{
	private EditText oldPassword, newPassword, confirmPassword;
	private Button btn_update;
	private DialogLoading loading;
	/**
	 * Set only when onClick's checks all pass, and read again in processingData, so the reply
	 * handler uses the same text that was sent.
	 */
	private String passText;

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_updatepsd, null);
		// findViewById must run before initView, because initView uses btn_update, which
		// findViewById assigns.
		findViewById(view);
		initView(view);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_update:
			// The checks run in order and only the first one that fails shows its toast; a request
			// is sent only when all three pass.
			if (newPassword.getText().toString().equals("") || confirmPassword.getText().toString().equals("") || oldPassword.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
			}
			else if (!CommUtils.sha256(oldPassword.getText().toString()).equals(SharePrefUtil.getString(getActivity(), Constants.PASSWORD, "")))
			{
				Toast.makeText(getActivity(), "输入的原密码不正确", Toast.LENGTH_SHORT).show();
			}
			else if (!confirmPassword.getText().toString().equals(newPassword.getText().toString()))
			{
				Toast.makeText(getActivity(), "新密码与确认密码不相同", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Either field would do here, since the previous branch has just shown that the
				// two are equal.
				passText = confirmPassword.getText().toString();
				saveData(passText);
			}
			break;
		}

	}

	protected void findViewById(View v)
	{
		TextView text_title = (TextView) v.findViewById(R.id.text_title);
        text_title.setText("修改密码");
        // setFlags replaces all paint flags with the underline flag, which is why anti-aliasing is
        // switched back on in the next line.
        text_title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
        text_title.getPaint().setAntiAlias(true);//抗锯齿 
		oldPassword = (EditText) v.findViewById(R.id.edittext_1);
		newPassword = (EditText) v.findViewById(R.id.edittext_2);
		confirmPassword = (EditText) v.findViewById(R.id.edittext_3);
		btn_update = (Button) v.findViewById(R.id.btn_update);
	}

	protected void initView(View view)
	{
		btn_update.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * 发送网络请求，保存数据
	 */
	private void saveData(String pass)
	{
		// A new dialog is made for each save and dismissed in whichever callback runs.
		loading = new DialogLoading(getActivity(), "正在执行...");
		loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "SetNewPassword");
		params.addBodyParameter("NewPwd", pass);
		// UserName is not declared in this class and so comes from the base class.
		params.addBodyParameter("UserName", UserName);
		HttpRequestClient.post("https://b2b.portal.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> response)
			{
				// The reply is parsed and acted on before the dialog is dismissed.
				processingData(response.result);
				if (loading != null)
				{
					loading.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException exception, String message)
			{
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
				if (loading != null)
				{
					loading.dismiss();
				}
			}
		});
	}

	/**
	 * 解析数据
	 * 
	 * @param result
	 */
	private void processingData(String result)
	{
		try
		{
			UpdatePassWordBean bean = GsonTools.changeGsonToBean(result, UpdatePassWordBean.class);
			// Code "0" marks success; any other code only shows the server's message. An exception
			// from parsing or a null code is caught below and printed, and onSuccess still
			// dismisses the dialog afterwards.
			if (bean.getCode().equals("0"))
			{

				Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
				SharePrefUtil.saveString(getActivity(), Constants.USER_NAME, UserName);
				// The hashed form is stored so the next onClick comparison matches; the plain text
				// goes only into the Intent extras.
				SharePrefUtil.saveString(getActivity(), Constants.PASSWORD, CommUtils.sha256(passText));
				Intent intent = new Intent();
				intent.putExtra("username", UserName);
				intent.putExtra("pass", passText);
				intent.setClass(getActivity(), MainActivity.class);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
