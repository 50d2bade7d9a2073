/*
 * Shows a list of news items beside a web view. When the fragment starts and the device reports a
 * connection, initData posts a request for the list, processDate turns the JSON into a
 * CommonAdapter, and the first item's link is loaded. Tapping a row stores its position in
 * selectedPosition, redraws the list so that row gets the highlighted background, and loads that
 * row's link. The progress bar is shown when the request is sent and hidden when either callback
 * runs.
 */
package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.KuaiBaoListlBean;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.widget.ProgressWebView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class KuaiBaoFragment extends BaseFragment {
	private ListView lv;
	private ProgressBar pb;
	/**
	 * Created anew for each successful reply; rows, and so clicks, exist only after processDate
	 * has set it.
	 */
	CommonAdapter<KuaiBaoListlBean.KuaiBaoOne> adapter;
	private ProgressWebView webview;
	/**
	 * Index of the highlighted row; starts at 0 to match the first item's link, which is loaded
	 * when the list arrives.
	 */
	private int selectedPosition=0;
	public static String TAG="KuaiBaoFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_kuaibao, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		lv = (ListView) v.findViewById(R.id.lv);
		pb = (ProgressBar) v.findViewById(R.id.pb);
		webview = (ProgressWebView) v.findViewById(R.id.webview);
		
		WebSettings websettings = webview.getSettings();
		
		websettings.setTextSize(WebSettings.TextSize.LARGER);
		// JavaScript, zoom and the wide viewport are enabled for the linked pages, and page text
		// is drawn at the larger size.
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true); 
		websettings.setUseWideViewPort(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectedPosition = position;
				// Redrawing runs convert again for the visible rows, which moves the highlight to
				// the tapped row.
				adapter.notifyDataSetChanged();
				
				KuaiBaoListlBean.KuaiBaoOne one = (KuaiBaoListlBean.KuaiBaoOne) parent.getItemAtPosition(position);
				webview.loadUrl(one.Link);
			}
		});
	}

	private void initData() {
		pb.setVisibility(View.VISIBLE);

		RequestParams params = new RequestParams();
        params.addBodyParameter("ACTION", "CONTENTGONGGAO");
        // UserId is not declared here and so comes from the base class, as does the http client
        // used below.
        params.addBodyParameter("UserId", UserId);
        params.addBodyParameter("ClassID", "9");
        params.addBodyParameter("Top", "2000");
		params.addBodyParameter("CustCode", SharePrefUtil.getString(
				getActivity(), Constants.USER_NAME, ""));
		
		http.send(HttpRequest.HttpMethod.POST,"https://b2b.portal.example/AppInterface/DataSyncService.aspx?",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("瑞达快报列表：" + responseInfo.result);
				processDate(responseInfo.result);
				// The bar is hidden after processDate returns, whatever its outcome, because
				// processDate catches its own exceptions.
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pb.setVisibility(View.GONE);
				// The getActivity check skips the toast when the fragment is no longer attached as
				// the reply arrives.
				if (getActivity() != null) Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void processDate(String json) {
		try {
			final KuaiBaoListlBean kuaiBaoListlBean = GsonTools.changeGsonToBean(
					json, KuaiBaoListlBean.class);

			// Only code "0" builds the list; any other code shows the server's msg. An empty
			// contentList makes get(0) throw, and the catch below prints it, leaving the adapter
			// set but the web view unchanged.
			if (kuaiBaoListlBean.code.equals("0")) {

				adapter = new CommonAdapter<KuaiBaoListlBean.KuaiBaoOne>(
						getActivity(), kuaiBaoListlBean.contentList,
						R.layout.item_kuaibao) {
					@Override
					public void convert(ViewHolder helper,
							KuaiBaoListlBean.KuaiBaoOne item,int position) {

						helper.setText(R.id.tv_title, item.Title);
						// Both backgrounds are set on every bind because row views are reused and
						// would otherwise keep their old background.
						if (selectedPosition == position) {
							helper.setImageBackGround(R.id.rl_kuaibao,R.drawable.shape_kuaibao_s);
						}else{
							helper.setImageBackGround(R.id.rl_kuaibao,R.drawable.shape_propackage_bg);
						}
					}
				};
				lv.setAdapter(adapter);

				webview.loadUrl(kuaiBaoListlBean.contentList.get(0).Link);

			} else {
				Toast.makeText(getActivity(), kuaiBaoListlBean.msg, Toast.LENGTH_SHORT).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
			// The list is requested on every onStart, so returning to the fragment reloads it and
			// loads the first item's link again.
			if(!CheckNetworkUtil.isNetworkConnected(getActivity())){
				Toast.makeText(getActivity(),"亲，网络断了哦，请检查网络设置",Toast.LENGTH_SHORT).show();
			}else{
				initData();
			}
	}
}
