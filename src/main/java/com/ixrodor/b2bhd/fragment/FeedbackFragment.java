/*
 * Collects user feedback and posts it to the server. A spinner picks the feedback type, and two
 * text fields hold the content and the contact details. The submit button runs onClick, which
 * checks that both fields are filled before submit sends the request. The selected type is kept in
 * strFklx, which starts from a fixed default. processData reads "code" and "msg" from the JSON
 * reply, shows the message and dismisses the loading dialog that submit opened.
 */
package com.ixrodor.b2bhd.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.DialogLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements OnClickListener
{
	private Button buttonsubmit;
	private EditText editText_fknr, editText_lxfs;
	private Spinner spinner1;
	private ArrayAdapter<String> adapter;
	private DialogLoading loading;
	/**
	 * Sent as TypeName; replaced by the spinner's item text whenever onItemSelected runs.
	 */
	private String strFklx = "功能意见";
	private TextView tv_name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_feedback, null);
		inital();
		initView(view);
		return view;
	}

	private void inital()
	{
		// http is not declared here and so comes from the base class; it is assigned here, in
		// onCreateView, before the submit button can be pressed.
		http = new HttpUtils();
	}

	private void initView(View v)
	{
		buttonsubmit = (Button) v.findViewById(R.id.buttonsubmit);
		buttonsubmit.setOnClickListener(this);
		editText_fknr = (EditText) v.findViewById(R.id.editText_fknr);
		editText_lxfs = (EditText) v.findViewById(R.id.editText_contact);
		spinner1 = (Spinner) v.findViewById(R.id.spinner1);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_name.getPaint().setAntiAlias(true);// 抗锯齿
		// The spinner's items come from this string array resource, so every TypeName value chosen
		// in the spinner is one of these texts.
		final String[] mItems = getResources().getStringArray(R.array.spinner_yjfkname);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spanner, mItems);
		spinner1.setAdapter(adapter);
		spinner1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{

				// Stores the item text rather than its position, so the server receives the label
				// the user saw.
				strFklx = adapter.getItem(position);
				Log.v("question", "strFklx= " + strFklx);
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				parent.setVisibility(View.VISIBLE);
			}
		});

	}

	private void processData(String json)
	{
		// If parsing fails, both values stay empty, so the else branch shows an empty toast and
		// the dialog is still dismissed.
		String code = "";
		String msg = "";
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			// JSONObject.get throws JSONException when a key is missing, which skips reading msg
			// as well.
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Both branches show the same toast, so the code does not change what the user sees.
		if (code.equals("0"))
		{
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
		if(loading!=null){
			loading.dismiss();
		}
	}

	private void submit()
	{
		loading = new DialogLoading(getActivity(), "正在执行...");
		loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "FEEDBACK");
		params.addBodyParameter("UserName", SharePrefUtil.getString(getActivity(), Constants.USER_NAME, ""));
		params.addBodyParameter("Description", editText_fknr.getText().toString());
		params.addBodyParameter("ContactInfo", editText_lxfs.getText().toString());
		params.addBodyParameter("TypeName", strFklx);
		params.addBodyParameter("UserIP", "");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.portal.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// On success the dialog is dismissed inside processData, after the toast.
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// On failure the dialog is only dismissed; no message is shown.
				if (loading != null)
				{
					loading.dismiss();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttonsubmit:
			// Content is checked before contact details, so only one toast appears even when both
			// are blank. The text is compared as typed, so input made only of spaces passes.
			if (editText_fknr.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
			}
			else if (editText_lxfs.getText().toString().equals(""))
			{
				Toast.makeText(getActivity(), "请输入联系方式", Toast.LENGTH_SHORT).show();
			}
			else
			{
				submit();
			}
			break;
		}

	}
}
