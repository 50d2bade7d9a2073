/*
 * Collects a join request made of company details plus a contact name, phone, email and remark,
 * and posts it to the shop service with action "JoinUs". The click handler first checks three
 * required fields. The JSON reply's code then decides between showing the server's message and
 * closing the screen, or showing a generic failure toast.
 */
package com.ixrodor.b2bhd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinIxrodorActivity extends BaseActivity implements View.OnClickListener{
	private EditText text_one,text_two,text_three,text_four,text_five,text_six,text_seven,text_eight,text_nine;
	private Button btn_commit;
	private TextView tv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joincomix);
		findViewById();
		initView();
	}
	
	/**
	 * code and msg start empty, so a reply that isn't JSON or lacks "code" leaves code empty and
	 * ends in the failure toast.
	 */
	private void processsubmit(String strResult) {
		String code = "",msg = "";
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
		} catch (JSONException e) {	
			e.printStackTrace();
		}	
		// Only code "0" counts as success; the server's msg is shown and the form closes.
		if(code.equals("0")){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Sends eight form values as body parameters, with a new HttpUtils for each submit. A failed
	 * request does nothing, so the form stays open with its input and submit can be pressed again.
	 */
	private void submit() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("Action", "JoinUs");
        params.addBodyParameter("CompanyName", text_one.getText().toString());
        params.addBodyParameter("CompanyAddress", text_two.getText().toString());
        params.addBodyParameter("CompanyCity", text_three.getText().toString());
        params.addBodyParameter("CompanyMonthly", text_four.getText().toString());
        params.addBodyParameter("ContactName", text_five.getText().toString());
        params.addBodyParameter("ContactTelephone", text_six.getText().toString());
        params.addBodyParameter("ContactEmail", text_seven.getText().toString());
        params.addBodyParameter("Remark", text_nine.getText().toString());
        http.send(HttpRequest.HttpMethod.POST, "https://shop.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {}

            @SuppressWarnings("static-access")
			@Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("加盟示例"+responseInfo.result);
                processsubmit(responseInfo.result);
            }
        });
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finishThis();
			break;
		case R.id.btn_commit:
			// The required fields are checked in this order: company name, contact name, phone.
			// Only the first empty one is reported, and input of only spaces passes because only
			// the empty string is rejected.
			if(text_one.getText().toString().equals("")){
				Toast.makeText(this, "\"公司名称\"不能为空！", Toast.LENGTH_SHORT).show();
			}else if(text_five.getText().toString().equals("")){
				Toast.makeText(this, "\"您的姓名\"不能为空！", Toast.LENGTH_SHORT).show();
			}else if(text_six.getText().toString().equals("")){
				Toast.makeText(this, "\"联系电话\"不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				submit();
			}
			break;
		}
	}
	
	/**
	 * A no-argument overload of Activity.findViewById(int) that looks up all the form views;
	 * onCreate calls it before initView, which needs btn_commit and tv_back to be set.
	 */
	protected void findViewById() {
		text_one = (EditText)findViewById(R.id.text_one);
		text_two = (EditText)findViewById(R.id.text_two);
		text_three = (EditText)findViewById(R.id.text_three);
		text_four = (EditText)findViewById(R.id.text_four);
		text_five = (EditText)findViewById(R.id.text_five);
		text_six = (EditText)findViewById(R.id.text_six);
		text_seven = (EditText)findViewById(R.id.text_seven);
		text_eight = (EditText)findViewById(R.id.text_eight);
		text_nine = (EditText)findViewById(R.id.text_nine);
		btn_commit = (Button)findViewById(R.id.btn_commit);
		tv_back = (TextView)findViewById(R.id.tv_back);
	}
	
	protected void initView() {
		btn_commit.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}
}
