/*
 * Hosts the seckill settlement screen. It reads SkuCode, ProductID and CountDownId from the
 * launching intent and posts them, with the user id, to the server action FALSHBUYDETAIL. On a
 * reply whose code is "0", it puts the parsed bean into one bundle and adds two fragments with it
 * to the left and right containers. count and totalPrice are public so the order list fragment can
 * write them, and count and skuCode are saved and restored when the activity is recreated.
 */
package com.ixrodor.b2bhd.seckill;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class SeckillSettlementActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Left container holds the order list fragment, right container the settlement fragment.
	 */
	public final int CONTAINER_ID1 = R.id.seckillLeftFragmentContainer;
	public final int CONTAINER_ID2 = R.id.seckillRightFragmentContainer;
	private ProgressBar pb;
	private LinearLayout header1;
	private SecKillOrderDetailBean secKillOrderDetailBean = null;
	private Bundle bundle;
	private String productid;

	public String skuCode;
	public String totalPrice;
	/**
	 * Starts at 1 until the order list fragment overwrites it with the item's minimum quantity.
	 */
	public int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seckillsettlement);
		initView();
		skuCode = getIntent().getStringExtra("SkuCode");
		productid = getIntent().getStringExtra("ProductID");
		String CountDownId = getIntent().getStringExtra("CountDownId");
		getData(skuCode, CountDownId);
		bundle = new Bundle();

	}

	/**
	 * 加载网络数据
	 */
	private void getData(String skuCode, String CountDownId) {
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		String url = "https://b2b.shop.example/AppInterface/DataSyncService.aspx?";
		params.addBodyParameter("ACTION", "FALSHBUYDETAIL");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("SkuCode", skuCode);
		params.addBodyParameter("CountDownId", CountDownId);
		// The request runs asynchronously, and both callbacks hide the progress bar.
		HttpRequestClient.post(url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(SeckillSettlementActivity.this, "请求服务器失败",
						Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
				// On failure the header stays hidden and no fragments are added.
				header1.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pb.setVisibility(View.GONE);
				header1.setVisibility(View.VISIBLE);
				// The try also covers ProcessDate, so an exception while adding fragments shows
				// the same JSON-format error toast.
				try {
					secKillOrderDetailBean = GsonTools.changeGsonToBean(
							responseInfo.result, SecKillOrderDetailBean.class);
					// Code "0" means success; any other code shows the server's msg, and a missing
					// code throws into the catch below.
					if (secKillOrderDetailBean.code.equals("0")) {
						// 代表数据请求成功，加载数据
						ProcessDate(secKillOrderDetailBean);
					} else {
						Toast.makeText(SeckillSettlementActivity.this,
								secKillOrderDetailBean.msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// json格式解析错误
					Toast.makeText(SeckillSettlementActivity.this,
							"服务器返回错误json格式", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 将数据传递并启用
	 */

	private void ProcessDate(SecKillOrderDetailBean data) {
		// Both fragments receive this same bundle; the field stored here is the same bean that was
		// passed in as data.
		bundle.putSerializable("allBean", secKillOrderDetailBean);
		AddToFragment(getSupportFragmentManager(),
				SeckillOrderListFragment.class, SeckillOrderListFragment.TAG,
				CONTAINER_ID1, bundle, false, false);
		AddToFragment(getSupportFragmentManager(),
				SeckillSettlementFragment.class,
				SeckillSettlementFragment.TAG, CONTAINER_ID2, bundle, false, false);
	}

	private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
		header1 = (LinearLayout) findViewById(R.id.header1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finishThis();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the quantity and SKU code under keys that onRestoreInstanceState reads back.
		outState.putInt("Count", count);
		outState.putString("SkuCode", skuCode);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		count = savedInstanceState.getInt("Count");
		skuCode = savedInstanceState.getString("SkuCode");
		super.onRestoreInstanceState(savedInstanceState);
	}
}
