/*
 * Shows a two-level category browser. When the view is created and the network is up, a C1List
 * request fills the left list. Its first entry is selected, and that entry's CategoryId is sent as
 * ParentId in a CategoryItemList request that fills the right list, where each row has a title and
 * a grid of inner entries. Tapping a left entry reloads the right list for that entry. Tapping a
 * grid cell opens ProductsSearchListActivity with the cell's CategoryId and Name and its row's
 * CategoryId.
 */
package com.ixrodor.b2bhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ProductsSearchListActivity;
import com.ixrodor.b2bhd.adapter.CategoryLeftAdapter;
import com.ixrodor.b2bhd.adapter.CategoryRightAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.entity.CategoryLeftBean;
import com.ixrodor.b2bhd.entity.CategoryRightBean;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class CategoryFragment extends BaseFragment{
	public static String TAG="PersonalInfoFragment";
	private ListView lv_left;

	private ListView lv_right;
	private ProgressBar pb;
	private CategoryLeftAdapter adapterLeft;
	private CategoryRightAdapter  adapterRight;
	private CommonAdapter<CategoryRightBean.CategoryRightOne> adapterRightLv;
	/**
	 * Replaced by each right-hand response; the grid click handlers read it at tap time, so they
	 * use whichever response was stored last.
	 */
	private CategoryRightBean categoryRightBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.frament_category, null);
		inital();
		initView(v);
		// When offline, only a toast is shown and no request is made, so both lists stay empty
		// until the view is created again.
		if(!CheckNetworkUtil.isNetworkConnected(getActivity())){
			Toast.makeText(getActivity(), "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT).show();

		}else{
			initData();

		}
		return v;
	}

	private void inital() {
		// Assigns a fresh HttpUtils to the inherited http field before any request is sent.
		http=new HttpUtils();
	}

	private void initView(View v) {
		pb=(ProgressBar) v.findViewById(R.id.pb);

		lv_left = (ListView) v.findViewById(R.id.lv_left);
		lv_right = (ListView) v.findViewById(R.id.lv_right);

	}


	private void processLeftDate(String json) {
		try {
			final CategoryLeftBean categoryLeftBean=GsonTools.changeGsonToBean(json, CategoryLeftBean.class);
			// Only code "0" fills the lists and other codes show msg; exceptions, such as get(0)
			// on an empty data list, land in the catch and are only logged.
			if (categoryLeftBean.code.equals("0")) {
				adapterLeft = new CategoryLeftAdapter(
						categoryLeftBean.data, getActivity());
				lv_left.setAdapter(adapterLeft);
				// Highlighting row 0 matches the initial right-hand load for data.get(0) below.
				adapterLeft.setSelectedPosition(0);
				adapterLeft.notifyDataSetChanged();
				lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int posision, long id) {
						CategoryLeftBean.CategoryLefOne temp = (CategoryLeftBean.CategoryLefOne) ((ListView) parent).getItemAtPosition(posision);
						// The tapped row becomes the highlighted one and is scrolled to the top
						// before its sub-categories are requested.
						adapterLeft.setSelectedPosition(posision);
						adapterLeft.notifyDataSetChanged();
						lv_left.smoothScrollToPositionFromTop(posision, 0);

						initCategoryRight(temp.CategoryId);

					}

				});


				initCategoryRight(categoryLeftBean.data.get(0).CategoryId);


			} else {
				Toast.makeText(getActivity(), categoryLeftBean.msg,Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processRightDate(String json) {
		try {
			categoryRightBean=GsonTools.changeGsonToBean(json, CategoryRightBean.class);
			if (categoryRightBean.code.equals("0")) {
				adapterRightLv=new CommonAdapter<CategoryRightBean.CategoryRightOne>(getActivity(), categoryRightBean.data, R.layout.item_category_right_lv) {

					@Override
					public void convert(ViewHolder helper, CategoryRightBean.CategoryRightOne item, final int position) {

						helper.setText(R.id.textview, item.Name.trim());

						// convert runs each time a row is bound, so the grid adapter and its click
						// listener are rebuilt from that row's C3List on every bind; adapterRight
						// only ever points at the last one built.
						adapterRight = new CategoryRightAdapter(
								categoryRightBean.data.get(position).C3List, getActivity());
						((GridView)helper.getView(R.id.gridview)).setAdapter(adapterRight);

						((GridView)helper.getView(R.id.gridview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int posittion, long id) {
								CategoryRightBean.CategoryRightInner temp= (CategoryRightBean.CategoryRightInner) ((GridView) parent).getItemAtPosition(posittion);
								Intent intent=new Intent(getActivity(), ProductsSearchListActivity.class);
								intent.putExtra("CategoryId",temp.CategoryId);
								intent.putExtra("keywords",temp.Name);
								// position is the right-list row, so SecCId is that row's
								// CategoryId, while CategoryId and keywords come from the tapped
								// grid cell.
								intent.putExtra("SecCId",categoryRightBean.data.get(position).CategoryId);
								startActivity(intent);
								// The slide animation is set after startActivity, so it applies to
								// the transition just started.
								getActivity().overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);

							}
						});

					}
				};
				lv_right.setAdapter(adapterRightLv);

			} else {
				Toast.makeText(getActivity(), categoryRightBean.msg,Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		pb.setVisibility(View.VISIBLE);
		RequestParams rp= new RequestParams();
		rp.addBodyParameter("Action", "C1List");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.example/AppInterface/DataSyncService.aspx?", rp,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pb.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The response is processed before the bar is hidden; processLeftDate itself
				// starts the first right-hand request.
				processLeftDate(arg0.result);
				pb.setVisibility(View.GONE);
			}
		});

	}
	/**
	 * Each call sends its own request, and the right list is replaced whenever a response comes
	 * back.
	 */
	private void initCategoryRight(final String ParentId) {
		pb.setVisibility(View.VISIBLE);
		RequestParams rp= new RequestParams();
		rp.addBodyParameter("Action", "CategoryItemList");
		rp.addBodyParameter("ParentId", ParentId);

		http.send(HttpRequest.HttpMethod.POST, "https://b2b.example/AppInterface/DataSyncService.aspx?", rp,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pb.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				processRightDate(arg0.result);
				pb.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();


	}


}
