/*
 * Settings screen with a guide toggle, an about dialog and a manual update check. The checkbox
 * mirrors the GUIDE_ISSHOW preference, which defaults to shown, and writes every change straight
 * back. The update row forces a check through the Umeng agent and uses isNow so the up-to-date
 * toast appears at most once per click.
 */
package com.ixrodor.b2bhd.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.AboutUsDialog;
import com.lidroid.xutils.HttpUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置fragment
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private CheckBox cb_isGuide;
	private TextView  tv_name;
	private RelativeLayout rl_help;
	private RelativeLayout rl_about;
	private RelativeLayout rl_update;
	/**
	 * Set to true on each update click and cleared after the first up-to-date toast, so repeated
	 * listener callbacks for one check show it only once.
	 */
	private boolean isNow = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_setting, null);
		inital();
		initView(rootView);
		return rootView;
	}
	
	/**
	 * 初始化
	 */
	private void inital() {
		http = new HttpUtils();
	}
	
	/**
	 * 初始化布局文件
	 * @param v
	 */
	private void initView( View v) {
		rl_help = (RelativeLayout)v.findViewById(R.id.rl_help);
		rl_about = (RelativeLayout)v.findViewById(R.id.rl_about);
		rl_update = (RelativeLayout)v.findViewById(R.id.rl_update);
		cb_isGuide = (CheckBox)v.findViewById(R.id.cb_isGuide);
		tv_name = (TextView)v.findViewById(R.id.tv_name);
		tv_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tv_name.getPaint().setAntiAlias(true);//抗锯齿
		
		rl_help.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		// Defaults to true when nothing was saved yet, so the guide shows until the user unticks
		// it.
		boolean isGuide = SharePrefUtil.getBoolean(getActivity(),Constants.GUIDE_ISSHOW, true);
		cb_isGuide.setChecked(isGuide);
		// Registered after setChecked so that restoring the saved value neither saves again nor
		// shows the toast.
		cb_isGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				SharePrefUtil.saveBoolean(getActivity(),
						Constants.GUIDE_ISSHOW, arg1);
				Toast.makeText(getActivity(), "设置成功！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/**
	 * 控件的点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about:
			// 关于
			AboutUsDialog dialog = new AboutUsDialog(getActivity(),R.style.DialogStyle);
			dialog.show();
			break;

		case R.id.rl_update:
			// 更新版本
			isNow = true;
			UmengUpdateAgent.forceUpdate(getActivity());
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Status 1 with a non-null response is the case this code answers with the
					// up-to-date toast; other statuses show nothing here.
					if (updateStatus == 1 && updateInfo != null) {
						if (isNow == true) {
							isNow = false;
							Toast.makeText(getActivity(), "当前版本为最新版本！", Toast.LENGTH_SHORT).show();
						}
					} 
				}
			});
			
			break;
		}
	}

}
