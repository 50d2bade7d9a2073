/*
 * Shows a login dialog that sends the typed account and password to the server and acts on the
 * reply code. A click on the login button goes through login(), which POSTs the form with xUtils
 * HttpUtils and hands the response body to processLogin() on success. processLogin() parses it
 * into a UserBean. On code "0" it saves the user fields to shared preferences and posts an
 * EventFirst on the default EventBus. Other codes offer a forced update, open the password page,
 * or clear the saved fields. The tab value given at construction is carried into that event.
 */
package com.ixrodor.b2bhd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.JoinIxrodorActivity;
import com.ixrodor.b2bhd.activity.WebActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.UserBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.utils.CommUtils;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

/**
 * The Activity is kept, not just a Context, because overridePendingTransition and the update agent
 * both need it.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	private Activity context;
	private TextView tv_addqixin;
	private TextView tv_findpassword;
	private Button btn_login;
	private ImageView iv_dismiss;
	private EditText edt_username;
	private EditText edt_password;
	private DialogLoading loading;
	/**
	 * Set only by the three-argument constructor; 0 makes the success event's last flag false, any
	 * other value makes it true.
	 */
	private int tab = 0;

	// 判断是由哪个页面打开的
	public LoginDialog(Activity context, int theme, int tab) {
		super(context, theme);
		this.context = context;
		this.tab = tab;
	}

	public LoginDialog(Context context) {
		super(context);
	}

	protected LoginDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		initView();
		initData();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 弹出时隐藏软键盘
	}

	private void initView() {
		iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		tv_addqixin = (TextView) findViewById(R.id.tv_addqixin);
		tv_findpassword = (TextView) findViewById(R.id.tv_findpassword);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_addqixin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_addqixin.getPaint().setAntiAlias(true);
		tv_findpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_findpassword.getPaint().setAntiAlias(true);
		tv_addqixin.setOnClickListener(this);
		tv_findpassword.setOnClickListener(this);
		iv_dismiss.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	private void initData() {
		// Prefills the account saved by the last successful login; the default keeps the field
		// empty on first use.
		edt_username.setText(SharePrefUtil.getString(context, Constants.USER_NAME, ""));
	}

	private void editPass() {
		Intent intent = new Intent();
		// The trimmed account is appended to this relative page path, so WebActivity opens the
		// password page for the user typed in.
		intent.putExtra("myinfourl",
				"m/a/fp?A=" + edt_username.getText().toString().trim());
		intent.putExtra("myinfo", "修改密码");
		intent.setClass(context, WebActivity.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dismiss:
			// The keyboard is hidden before dismiss() while the dialog still has a focused window
			// to take the token from.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			dismiss();
			break;
		case R.id.tv_addqixin:
			context.startActivity(new Intent(context, JoinIxrodorActivity.class));
			context.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			break;
		case R.id.tv_findpassword:
			editPass();
			break;
		case R.id.btn_login:
			final String username = edt_username.getText().toString().trim();
			final String password = edt_password.getText().toString().trim();
			// A toast is shown only when both fields are empty; if either has text, the request is
			// sent.
			if (password.equals("") && username.equals("")) {
				showToast(context.getResources()
						.getString(R.string.userpass_notnull));
			} else {
				login(username, password);
			}
			break;

		default:
			break;
		}

	}

	// 处理登录返回的内容
	private void processLogin(String string) {
		try {

			UserBean userBean = GsonTools.changeGsonToBean(string,
					UserBean.class);
			// Code 0：验证通过，5：修改密码，6：软件有更新
			if (userBean.code.equals("0")) {
				EventFirst event;

				// The tab value picks the fourth EventFirst argument; for example tab 2 gives true
				// and tab 0 gives false.
				if (tab == 0) {
					event = new EventFirst(true, userBean.userinfo.UserID, tab,
							false);
				} else {
					event = new EventFirst(true, userBean.userinfo.UserID, tab,
							true);
				}
				// The stored account is the untrimmed field text, while the stored password is the
				// value CommUtils.sha256 returns for the raw password text.
				SharePrefUtil.saveString(context, Constants.USER_ID,
						userBean.userinfo.UserID);
				SharePrefUtil.saveString(context, Constants.USER_NAME,
						edt_username.getText().toString());
				SharePrefUtil.saveString(context, Constants.PASSWORD,
						CommUtils.sha256(edt_password.getText().toString()));
				SharePrefUtil.saveString(context, Constants.NIKE_NAME,
						userBean.userinfo.NickName);
				SharePrefUtil.saveString(context, Constants.POINTS,
						userBean.userinfo.Points);
				SharePrefUtil.saveString(context, Constants.PHONE,
						userBean.userinfo.Phone);
				SharePrefUtil.saveString(context, Constants.Enterprise_Name,
						userBean.userinfo.EnterpriseName);
				// The dialog is dismissed before the event is posted, so subscribers run after the
				// login window is gone.
				dismiss();
				EventBus.getDefault().post(event);

			} else if (userBean.code.equals("6")) {
				AlertDialog.Builder mDialog = new AlertDialog.Builder(context);
				mDialog.setMessage(userBean.msg);
				mDialog.setTitle("提示");
				mDialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Lifts the Wi-Fi-only limit so the forced update check also runs
								// on mobile data.
								UmengUpdateAgent.setUpdateOnlyWifi(false);
								UmengUpdateAgent.forceUpdate(context);
								dialog.dismiss();

							}

						});

				mDialog.create().show();

			}

			else if (userBean.code.equals("5")) {

				// Code 5 opens the same password page as the find-password link, and the dialog
				// stays open behind it.
				editPass();
			}

			else {
				// Any other code wipes every saved login field, so a stale user id or password is
				// not reused, then shows the server's message.
				SharePrefUtil.saveString(context, Constants.USER_ID, "");
				SharePrefUtil.saveString(context, Constants.PASSWORD, "");
				SharePrefUtil.saveString(context, Constants.USER_NAME, "");
				SharePrefUtil.saveString(context, Constants.NIKE_NAME, "");
				SharePrefUtil.saveString(context, Constants.POINTS, "");
				SharePrefUtil.saveString(context, Constants.PHONE, "");
				SharePrefUtil.saveString(context, Constants.Enterprise_Name, "");
				showToast(userBean.msg);
			}
		} catch (Exception e) {
			// A body that fails to parse, or lacks code or userinfo, ends here with only a stack
			// trace, and nothing is saved or shown.
			e.printStackTrace();
		}
	}

	// login接口
	private void login(String username, String password) {
		// A new spinner is made for each request; both callbacks dismiss it, so it never outlives
		// the reply.
		loading = new DialogLoading(context, "正在登录");
		loading.show();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The raw trimmed password is sent in the form body; only the locally stored copy goes
		// through sha256.
		params.addBodyParameter("Action", "USERLOGINEX");
		params.addBodyParameter("account", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("MobileType", "ANDROIDPAD");
		params.addBodyParameter("Version",
				CommUtils.getVersionName(context));
		http.send(HttpRequest.HttpMethod.POST,
				"https://b2b.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On a network failure the spinner closes and nothing else happens, so the
						// user can press login again.
						loading.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("loginactivity登陆"
								+ responseInfo.result);

						// The reply is processed before the spinner is dismissed, so any dialog or
						// toast it opens shows while loading is still up.
						processLogin(responseInfo.result);
						loading.dismiss();

					}
				});
	}

	// 自定义吐司
	public void showToast(String msg) {
		// The toast layout is inflated using this dialog's view with id toast_layout_root as its
		// parent for layout params.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_login,
				(ViewGroup) findViewById(R.id.toast_layout_root));
		TextView textView = (TextView) view.findViewById(R.id.text);
		Toast toast = new Toast(context);
		SpannableString ss = new SpannableString(msg);
		ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
		textView.setText(msg);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		// The toast is placed at the bottom of the screen, raised 50 pixels from the edge.
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.show();
	}
}
