/*
 * Shows a search screen with a saved history grid, a hot-keyword grid loaded from the server and a
 * text box. Every path (tapping a history item, tapping a hot keyword, or submitting the box)
 * opens ProductsSearchListActivity with the keyword and an empty category id. onCreate's order
 * matters: inital sets width, http and UserId; initView uses width and finds tv_clean and
 * tv_nohistory; loadHistory needs those views; initData sends the request through http. The
 * history list lives in shared preferences under SEARCH_HISTORY and in the history field, which
 * loadHistory rebuilds together with a new adapter.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.HotRcommendBean;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_search;
	private EditText edt_search;
	private LinearLayout ll_back;
	private RelativeLayout rl_search_top;
	private GridView gv_search_history;
	private GridView gv_search_recommend;
	private TextView tv_clean;
	private TextView tv_nohistory;
	private CommonAdapter<String> adapter;
	/**
	 * Newest search first; replaced each time loadHistory runs.
	 */
	private List<String> history;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		inital();
		initView();
		loadHistory();
		initData();
	}

	private void inital() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕高度（像素）
		width = metric.widthPixels; // 屏幕宽度（像素）
		
		// http and UserId must be set here, before initData sends the hot-keyword request.
		http = new HttpUtils();
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");
	}

	private void initView() {
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_search_top = (RelativeLayout) findViewById(R.id.rl_search_top);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		tv_nohistory = (TextView) findViewById(R.id.tv_nohistory);
		
		gv_search_history = (GridView) findViewById(R.id.gv_search_history);
		gv_search_recommend = (GridView) findViewById(R.id.gv_search_recommend);
		ll_back.setOnClickListener(this);
		tv_clean.setOnClickListener(this);
		
		ViewGroup.LayoutParams params = rl_search.getLayoutParams(); 
		// A 0 spec is UNSPECIFIED, giving the back button's natural width; the box width leaves
		// that width plus 40 dp on each side, e.g. 1080 - (100 + 80) * 2 = 720 px at 2x density.
		ll_back.measure(0, 0);// 布局前先测量返回按钮的宽度
		//默认情况下距离左右40dp
		params.width = width - (ll_back.getMeasuredWidth()+DensityUtil.dip2px(this, 40))*2;
		
		ViewGroup.LayoutParams paramsTop = rl_search_top.getLayoutParams();
		// Uses the header height PersonInfoActivity stored, or 70 if none was stored.
		paramsTop.height = SharePrefUtil.getInt(this, "height", 70);//获取头部的高度
		rl_search_top.setLayoutParams(paramsTop);
		
		edt_search = (EditText) findViewById(R.id.edt_search);
		
		gv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String keywords = (String) (parent).getItemAtPosition(position);
				startSearchProducts(keywords,"");
			}
		});
		
		gv_search_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HotRcommendBean.HotRecommendOne hotRecommendOne = (HotRcommendBean.HotRecommendOne) (parent).getItemAtPosition(position);
				startSearchProducts(hotRecommendOne.Keywords,"");
			}
		});
		
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search and done keys are handled and consumed; a blank entry only shows
				// a toast.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					if(!edt_search.getText().toString().trim().equals("")){
						String content = edt_search.getText().toString().trim();
						// Entries equal to the term are removed before it is put at index 0, so a
						// repeated search moves to the front instead of being listed twice.
						for(int i=0; i< history.size(); i++){
							if(history.get(i).equals(content)){
								history.remove(i);
							}
						}
						history.add(0, content);
						// The whole history list is saved after every search so it survives a
						// restart, and the grid and the empty-history text are shown again from it.
						SharePrefUtil.saveObj(SearchActivity.this, Constants.SEARCH_HISTORY, history);
						loadHistory();
						startSearchProducts(content,"");
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_notnull), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
	}
	
	private void initData() {
		if (// 判断是否有网
		!CheckNetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		} else {
			getRcommendData(); // 加载热门推荐
		}
		
	}

	/**
	 * 加载历史数据
	 */
	private void loadHistory() {
		history = (List<String>)SharePrefUtil.getObj(this, Constants.SEARCH_HISTORY);
		// A null from storage, including the null that tv_clean saves, is replaced by an empty
		// list.
		if(history == null){
			history = new ArrayList<String>();
		}
		// The clear button is shown only when there is history, otherwise the no-history text.
		if(history.size() > 0){
			tv_clean.setVisibility(View.VISIBLE);
			tv_nohistory.setVisibility(View.INVISIBLE);
		}else{
			tv_clean.setVisibility(View.INVISIBLE);
			tv_nohistory.setVisibility(View.VISIBLE);
		}
		// A new adapter is built each call because history now refers to a newly loaded list.
		adapter = new CommonAdapter<String>(this, history, R.layout.item_history) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setText(R.id.tv_history, item);
			}
		};
		gv_search_history.setAdapter(adapter);
	}

	/**
	 * 开始查询
	 */
	private void startSearchProducts(String keywords,String CategoryId){
		// All callers here pass an empty category id.
		Intent intent = new Intent(SearchActivity.this, ProductsSearchListActivity.class);
		intent.putExtra("keywords", keywords);
		intent.putExtra("CategoryId", CategoryId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * 热门推荐
	 * 
	 * @param result
	 */
	private void processRcommend(String result) {
		try {
			final HotRcommendBean bean = GsonTools
					.changeGsonToBean(result, HotRcommendBean.class);
			// Only code "0" fills the grid; other codes leave it as it was, and parse errors are
			// logged by the catch.
			if (bean.code.equals("0")) {
				CommonAdapter<HotRcommendBean.HotRecommendOne> adapterHotRecommend = new CommonAdapter<HotRcommendBean.HotRecommendOne>(
						this, bean.data, R.layout.item_hotrecommed) {
					@Override
					public void convert(ViewHolder helper, HotRcommendBean.HotRecommendOne item,
							int position) {
						helper.setText(R.id.tv_hotrecommend, item.Keywords);
					}
				};
				gv_search_recommend.setAdapter(adapterHotRecommend);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 热门推荐
	 */
	private void getRcommendData() {
		RequestParams params = new RequestParams();
		// This request uses the key "Action", while the cart request in PersonInfoActivity uses
		// "ACTION".
		params.addBodyParameter("Action", "GETHOTWORDS");
		params.addBodyParameter("UserId", UserId);
		http.send(
				HttpRequest.HttpMethod.POST,
				"https://shop.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("热门推荐：" + responseInfo.result);
						processRcommend(responseInfo.result);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			SearchActivity.this.finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.tv_clean://清空历史
			// Saving null clears the stored history; loadHistory then shows the empty state.
			SharePrefUtil.saveObj(getApplicationContext(), Constants.SEARCH_HISTORY, null);
			loadHistory();
			break;
		}
	}
}
