/*
 * Shows and edits a user's profile. On creation it posts a UserInfo request, parses the JSON reply
 * into string fields and fills the form views. Birthday, job and constellation are picked through
 * a date picker and list dialogs, which write the chosen values back into those same fields, and
 * the gender radio buttons keep Sex in step. The update button posts the edited text and the
 * stored codes, then shows the server message and closes a loading dialog.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.view.DialogLoading;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 *
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
	private ProgressBar pb;// 加载时进度条
	private EditText edit_NickName;// 昵称
	private EditText edit_Email;// 邮箱
	private EditText edit_MobilePhone;// 手机号
	private EditText edit_Phone;// 电话
	private EditText edit_qianming;
	/**
	 * Values read from the server reply. Constellation, PersonalStatus and Sex hold numeric codes
	 * as strings, and the update request sends these codes rather than the displayed labels.
	 */
	private String UserName, NickName, Sex, MobilePhone, Phone, Email,
			Birthday, Constellation, PersonalStatus,Singature;
	String[] sexs = { "女", "男" };
	/**
	 * A list dialog index maps to the stored code as index + 1, so 白领 is "1" and 学生 is "2",
	 * matching getZhiWei.
	 */
	String[] job = { "白领", "学生" };
	/**
	 * The order must match getXingZuo: index 0 is code "1" (水瓶座) and index 11 is code "12".
	 */
	String[] sign = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "魔羯座" };
	/**
	 * Starting date for the birthday picker. It is set to today and then overwritten with each
	 * date the user picks. The month is 0-based, as Calendar returns it.
	 */
	private int year, month, day;
	private RadioButton rb_male, rb_female;
	private TextView edit_UserName, edit_shengri, text_zhiwei, text_xingzuo;
	private Button btn_update;
	private DialogLoading loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order of these calls matters. The HTTP client has to exist before initData sends a
		// request, and the views have to be bound before processData writes into them.
		View view = inflater.inflate(R.layout.fragment_userinfo, null);
		inital();
		initView(view);
		initData();
		return view;
	}

	private void inital() {
		http = new HttpUtils();
	}

	private void initView(View view) {
		pb = (ProgressBar) view.findViewById(R.id.pb);
		text_zhiwei = (TextView) view.findViewById(R.id.text_zhiwei);
		text_xingzuo = (TextView) view.findViewById(R.id.text_xingzuo);
		edit_shengri = (TextView) view.findViewById(R.id.edit_shengri);
		edit_UserName = (TextView) view.findViewById(R.id.UserName);
		edit_NickName = (EditText) view.findViewById(R.id.NickName);
		edit_Email = (EditText) view.findViewById(R.id.Email);
		edit_MobilePhone = (EditText) view.findViewById(R.id.MobilePhone);
		edit_Phone = (EditText) view.findViewById(R.id.Phone);
		edit_qianming = (EditText) view.findViewById(R.id.edit_qianming);
		btn_update = (Button) view.findViewById(R.id.btn_update);
		rb_male = (RadioButton) view.findViewById(R.id.rb_male);
		rb_female = (RadioButton) view.findViewById(R.id.rb_female);
		edit_shengri.setOnClickListener(this);
		text_zhiwei.setOnClickListener(this);
		text_xingzuo.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		// Each radio button sets Sex from its own checked state, using "0" for female and "1" for
		// male. These listeners also fire when processData calls setChecked, so Sex stays
		// consistent with the button shown.
		rb_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					Sex = "0";
				} else {
					Sex = "1";
				}

			}
		});
		rb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					Sex = "1";
				} else {
					Sex = "0";
				}

			}
		});
	}

	/**
	 * 处理用户详细资料数据
	 */
	private void processData(String returnString) {
		System.out.println("个人资料返回结果：" + returnString);
		String code = "";
		String msg = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(returnString);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			// If the reply has no data, every field and view keeps its previous value. A key
			// missing inside data makes get throw, which ends filling at that key; code and msg
			// keep whatever was already read.
			if (!(jsonObject.isNull("data"))) {
				JSONObject dataObject = new JSONObject(jsonObject.get("data")
						.toString());
				UserId = dataObject.get("UserId").toString();
				UserName = dataObject.get("UserName").toString();
				NickName = dataObject.get("NickName").toString();
				// toString never returns null, so a missing sex is caught by the else branch and
				// shown as male.
				Sex = dataObject.get("Sex").toString();
				if(Sex==null){
					this.Sex = "1";
					rb_male.setChecked(true);
				}else if(Sex.equals("1")){
					rb_male.setChecked(true);
				}else if(Sex.equals("0")){
					rb_female.setChecked(true);
				}else{
					rb_male.setChecked(true);
				}
				MobilePhone = dataObject.get("MobilePhone").toString();
				Phone = dataObject.get("Phone").toString();
				Email = dataObject.get("Email").toString();
				Birthday = dataObject.get("Birthday").toString();
				Constellation = dataObject.get("Constellation").toString();
				PersonalStatus = dataObject.get("PersonalStatus").toString();
				Singature = dataObject.get("Singature").toString();
				edit_UserName.setText(UserName);
				edit_NickName.setText(NickName);
				text_zhiwei.setText(getZhiWei(PersonalStatus));
				edit_MobilePhone.setText(MobilePhone);
				edit_Phone.setText(Phone);
				edit_Email.setText(Email);
				// A JSON null arrives here as the text "null". In that case the placeholder 请选择 is
				// shown, and the update request later recognises that placeholder and leaves the
				// birthday out.
				if(Birthday==null||Birthday.equals("null")){
					edit_shengri.setText("请选择");
				}else{
					edit_shengri.setText(Birthday);	
				}
				text_xingzuo.setText(getXingZuo(Constellation));
				edit_qianming.setText(Singature);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Code "0" means success and does nothing more. Code "1" shows the server message, while
		// any other code, or a reply that failed to parse (code still ""), shows nothing.
		if (code.equals("0")) {
			
		} else {
			if (code.equals("1") && getActivity() != null) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 处理修改用户详细资料数据
	 */
	private void processUpdateData(String returnString) {
		System.out.println("修改个人资料返回结果：" + returnString);
		String code = "";
		String msg = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(returnString);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			if (!(jsonObject.isNull("data"))) {
		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Both code "0" and code "1" show the server's message. The loading dialog is closed
		// afterwards whatever the outcome, including a parse failure.
		if (code.equals("0") && getActivity() != null) {
		
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		} else {
			if (code.equals("1") && getActivity() != null) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}
		if (loading != null) {
			loading.dismiss();
		}
	}

	/**
	 * 初始化查询用户资料数据
	 */
	private void initData() {
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "UserInfo");
		// UserId has to be set before the fragment's view is created, because it is read at this
		// point to choose whose profile to load.
		params.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pb.setVisibility(View.GONE);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "数据加载失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pb.setVisibility(View.GONE);
						processData(arg0.result);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_shengri:
			// The picker opens on the last date picked, or on today if none has been picked yet.
			// It does not open on the birthday loaded from the server.
			DatePickerDialog dpd = new DatePickerDialog(getActivity(),
					Datelistener, year, month, day);
			dpd.show();

			break;
		case R.id.text_zhiwei:
			showListDialog("选择职位", job, 2);

			break;
		case R.id.text_xingzuo:
			showListDialog("选择星座", sign, 1);

			break;

		case R.id.btn_update:
			// A new loading dialog replaces the field on each tap. Only the most recent dialog is
			// dismissed, by onFailure or by processUpdateData.
			loading = new DialogLoading(getActivity(), "正在执行...");
			loading.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("Action", "UpdateUserInfo");
			params.addBodyParameter("UserId", UserId);
			params.addBodyParameter("TelPhone", edit_MobilePhone.getText()
					.toString());
			// The birthday is sent only after a date has been loaded or picked; otherwise the
			// parameter is omitted.
			if (!edit_shengri.getText().toString().equals("请选择")) {
				params.addBodyParameter("Birthday", edit_shengri.getText()
						.toString());
			}
			// Constellation and PersonalStatus come from the loaded data or from the most recent
			// dialog choice, not from the TextViews. If neither has happened, they are still null.
			params.addBodyParameter("Constellation", Constellation);
			params.addBodyParameter("PersonalStatus", PersonalStatus);
			params.addBodyParameter("Singature", edit_qianming.getText()
					.toString());
			params.addBodyParameter("Sex", Sex);
			params.addBodyParameter("Email", edit_Email.getText()
					.toString());
			params.addBodyParameter("NickName", edit_NickName.getText()
					.toString());
			params.addBodyParameter("Phone", edit_Phone.getText()
					.toString());
				
			http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (loading != null) {
								loading.dismiss();
							}
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println(arg0.result);
							processUpdateData(arg0.result);
						}
					});
			
			break;
		default:
			break;
		}

	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Storing the picked date makes the next opening of the dialog start from it.
			year = myyear;

			month = monthOfYear;
			day = dayOfMonth;
			// 更新显示的日期
			updateDate();
		}

		private void updateDate() {
			// monthOfYear is 0-based, hence the + 1. For example, picking 5 March 2020 gives
			// monthOfYear 2 and the text "2020-3-5", with no zero padding.
			edit_shengri.setText(new StringBuilder().append(year).append("-")
					.append((month + 1)).append("-").append(day));

		}
	};

	/**
	 * type selects which field the chosen index updates. 0 stores the index itself as Sex,
	 * matching sexs, where "女" is 0. 1 and 2 store index + 1 as Constellation or PersonalStatus
	 * and show the chosen label. For example, picking 学生 (index 1) stores "2".
	 */
	private void showListDialog(String title, String[] items, final int type) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(
				title).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				case 0:
					Sex = which  + "";
					break;
				case 1:
					Constellation = which + 1 + "";
					text_xingzuo.setText(sign[which]);

					break;
				case 2:
					PersonalStatus = which + 1 + "";
					text_zhiwei.setText(job[which]);

					break;

				}
				dialog.dismiss();
			}
		}).create();
		dialog.show();

	}



	/**
	 * 标准性别转化为汉字
	 */
	private String getXingBie(String sex) {
		String xingBie;
		if (sex.equals("1")) {
			xingBie = "男";
		} else if (sex.equals("0")) {
			xingBie = "女";
		} else {
			xingBie = "请选择";
		}
		return xingBie;
	}
	/**
	 * Turns the PersonalStatus code into its label, using the same index + 1 numbering as the job
	 * array. Unknown codes, including the text "null", show 请选择.
	 */
	private String getZhiWei(String position) {
		String zhiWei;
		if (position.equals("1")) {
			zhiWei = "白领";
		} else if (position.equals("2")) {
			zhiWei = "学生";
		} else {
			zhiWei = "请选择";
		}

		return zhiWei;
	}
	/**
	 * Turns a constellation code from "1" to "12" into its name in the same order as the sign
	 * array. Anything else, including the text "null", shows 请选择.
	 */
	private String getXingZuo(String constellation) {
		String xingZuo;
		if (constellation.equals("1")) {
			xingZuo = "水瓶座";
		} else if (constellation.equals("2")) {
			xingZuo = "双鱼座";
		} else if (constellation.equals("3")) {
			xingZuo = "白羊座";
		} else if (constellation.equals("4")) {
			xingZuo = "金牛座";
		} else if (constellation.equals("5")) {
			xingZuo = "双子座";
		} else if (constellation.equals("6")) {
			xingZuo = "巨蟹座";
		} else if (constellation.equals("7")) {
			xingZuo = "狮子座";
		} else if (constellation.equals("8")) {
			xingZuo = "处女座";
		} else if (constellation.equals("9")) {
			xingZuo = "天秤座";
		} else if (constellation.equals("10")) {
			xingZuo = "天蝎座";
		} else if (constellation.equals("11")) {
			xingZuo = "射手座";
		}else if (constellation.equals("12")) {
			xingZuo = "魔羯座";
		} else {
			xingZuo = "请选择";
		}
		return xingZuo;
	}

}
