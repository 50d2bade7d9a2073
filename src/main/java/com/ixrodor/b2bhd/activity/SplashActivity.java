/*
 * Chooses which screen follows the launch screen. With no network it shows a toast and opens
 * MainActivity after 2 s. Otherwise checkGuidePage starts a BusinessInfoHttp request
 * (GETGUIDEIMGFORPAD), and the handler routes the reply. A non-empty data array stores the reply
 * and opens GuideActivity after 2 s. An empty or null data array opens MainActivity after 2 s. A
 * JSON error or an EXCEPTION message opens MainActivity after 500 ms. Every path finishes this
 * activity after starting the next one.
 */
package com.ixrodor.b2bhd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.threadhttp.BusinessInfoHttp;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private Activity mActivity;
	private static boolean flag = true;
	private Intent intent;
	private boolean IsGuideShow = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		boolean rember = SharePrefUtil.getBoolean(SplashActivity.this,Constants.IS_REMEMBER, true);
		String username = SharePrefUtil.getString(SplashActivity.this, Constants.USER_NAME, "");
		if(rember){
			if(username.equals("")){
			}
		}
		runGuide();
	}

	/**
	 * 跳转过程
	 */
	private void runGuide() {
		intent = new Intent();
		boolean isconnectnetwork = isNetworkConnected(mActivity);
		// When offline the guide check is skipped entirely; the return keeps checkGuidePage from
		// running.
		if (!isconnectnetwork) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity,"亲，网络断了哦，请检查网络设置",Toast.LENGTH_SHORT).show();
					intent.setClass(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					SplashActivity.this.finish();
				}
			}, 2000);
			return;
		}
		checkGuidePage();
	}
	//检查引导页是否跟新
	private void checkGuidePage(){
		// The version flag defaults to 0 when nothing has been stored under guideCheckFlg, and is
		// sent as the Version parameter.
		int flg = SharePrefUtil.getInt(this, "guideCheckFlg", 0);
		HashMap<String, Object> hparams = new HashMap<String, Object>();
		hparams.put("Action", "GETGUIDEIMGFORPAD");
		hparams.put("Version", flg);
		hparams.put("Type", 1);
		BusinessInfoHttp businessInfoHttp = new BusinessInfoHttp(handler,
				hparams);
		businessInfoHttp.start();
	}
	
	/**
	 * Receives the result posted by BusinessInfoHttp; the response text is read from returnString,
	 * which this handler carries.
	 */
	RequestHandler handler = new RequestHandler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HTTP_BusinessInfo:// 引导页检测返回结果
				System.out.println("引导页图片返回结果："+returnString);
				try {
					JSONObject jsonObject = new JSONObject(returnString);
					// get throws JSONException when the key is absent, so a reply lacking code or
					// msg falls to the catch and goes to MainActivity after 500 ms.
					jsonObject.get("code").toString();
					jsonObject.get("msg").toString();
					// data must be present, not JSON null, and not serialize to "[]"; for example
					// {"data":[]} goes to MainActivity. A non-array data value makes getJSONArray
					// throw, which is handled by the catch.
					if(!jsonObject.isNull("data") && !jsonObject.getJSONArray("data").toString().equals("[]")){
						 //跳转页面
						 SharePrefUtil.saveString(SplashActivity.this, "guideImageJson",returnString);
						 goToNewPage(GuideActivity.class,2000);
					}else{
						 goToNewPage(MainActivity.class,2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					goToNewPage(MainActivity.class, 500);
				}
				break;
			case Constants.EXCEPTION:// 引导页检测请求失败
				goToNewPage(MainActivity.class, 500);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * time is a delay in milliseconds; calling finish() right after startActivity drops the splash
	 * screen from the back stack.
	 */
	private void goToNewPage(final Class<? extends Activity> pageClass,int time){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this,pageClass);
				startActivity(intent);
				SplashActivity.this.finish();
			}
			}, time);
	}
	
}
