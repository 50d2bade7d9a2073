/*
 * Drop-down menu of four rows anchored under a view. Each tap reads the stored user id; an empty
 * id means no login, so rows 1 to 3 show a LoginDialog instead of navigating, while row 4 opens
 * BrandMoreActivity without a check. Rows 1 and 2 save a tabInfo value of 4 or 2 before opening
 * PersonInfoActivity through toInfo, and every tap closes the popup afterwards.
 */
package com.ixrodor.b2bhd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.BrandMoreActivity;
import com.ixrodor.b2bhd.activity.BrowseRecordActivity;
import com.ixrodor.b2bhd.activity.PersonInfoActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

public class HomePopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity context;
	private View conentView;

	@SuppressLint("InflateParams")
	public HomePopupWindow(Activity context) {

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root's layout parameters are dropped; the popup's
		// own size is set to wrap content below.
		conentView = inflater.inflate(R.layout.home_popu_window, null);
		setContentView(conentView);

		// 设置显示的大小
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// 可获取焦点，点击外部区域时关闭
		setFocusable(true);
		setOutsideTouchable(true);
		// Applies the size, focus and outside-touch settings set above to the window.
		update();

		// 设置背景
		ColorDrawable dw = new ColorDrawable(0000);
		setBackgroundDrawable(dw);
		// 设置进出动画
		setAnimationStyle(R.style.PopupAnimation);
		LinearLayout popup_layout1 = (LinearLayout) conentView.findViewById(R.id.popup_layout1);
		LinearLayout popup_layout2 = (LinearLayout) conentView.findViewById(R.id.popup_layout2);
		LinearLayout popup_layout3 = (LinearLayout) conentView.findViewById(R.id.popup_layout3);
		LinearLayout popup_layout4 = (LinearLayout) conentView.findViewById(R.id.popup_layout4);
		popup_layout1.setOnClickListener(this);
		popup_layout2.setOnClickListener(this);
		popup_layout3.setOnClickListener(this);
		popup_layout4.setOnClickListener(this);
	}

	/**
	 * 显示popupWindow，已显示时则关闭
	 * @param parent 锚点视图
	 * @param toY 纵向偏移
	 */
	public void showPopupWindow(View parent, int toY) {

		// Toggles: a call while already showing dismisses instead of showing again.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, toY);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		
		//判断是否登录
		String UserId = SharePrefUtil.getString(context, Constants.USER_ID, "");
		switch (v.getId()) {
		case R.id.popup_layout1:
			//判断是否登录
			if(!UserId.equals(""))
			{
				// Written to preferences before PersonInfoActivity is launched; row 2 writes 2
				// instead.
				SharePrefUtil.saveInt(context, "tabInfo", 4);
				toInfo(PersonInfoActivity.class);
			}else
			{
				LoginDialog logindialog=new LoginDialog(context, R.style.LoginDialogTheme, 1);
				logindialog.show();		
			}
			break;
		case R.id.popup_layout2:
			if(!UserId.equals(""))
			{
				SharePrefUtil.saveInt(context, "tabInfo", 2);
				toInfo(PersonInfoActivity.class);
			}
			else
			{
				LoginDialog logindialog=new LoginDialog(context, R.style.LoginDialogTheme, 1);
				logindialog.show();
			}
			break;
		case R.id.popup_layout3:
			if(!UserId.equals(""))
			{
				Intent intent2=new Intent(context,BrowseRecordActivity.class);
				context.startActivity(intent2); 
				context.overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);	//滑动切换
			}else{
				LoginDialog logindialog=new LoginDialog(context, R.style.LoginDialogTheme, 1);
				logindialog.show();
			}
			break;
		case R.id.popup_layout4:
			Intent intent=new Intent(context,BrandMoreActivity.class);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
			break;
		}
		// Reached for every view id, including ones no case matches, so any tap closes the menu.
		dismiss();
	}
	
	/**
	 * Starts the given activity and applies the slide-left transition, which must follow
	 * startActivity to take effect.
	 */
	private void toInfo(Class<?> activity){
		Intent intent = new Intent(context, activity);
		context.startActivity(intent);            
		context.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);			
	}
}
