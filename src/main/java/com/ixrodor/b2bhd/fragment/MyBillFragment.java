/*
 * Shows the user's invoices as a paged list: the first page is requested once the activity is
 * created, and further pages are requested when the list is scrolled to its end. Every response
 * goes through processingData. It appends the parsed invoices to listAll, records the server's
 * PageIndex, PageSize and TotalRecord, and switches between the list, the empty view and the
 * loading footer. onScroll reads those recorded values to decide whether another page exists, and
 * isLoading keeps requests from overlapping. Tapping an invoice opens its detail screen, passing
 * its InvoiceID.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.MyBillDetailActivity;
import com.ixrodor.b2bhd.adapter.MyBillAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.MyInvoiceBean;
import com.ixrodor.b2bhd.widget.MyListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBillFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,AbsListView.OnScrollListener {
	private MyListView listview;
	private RelativeLayout emptyrl;
	/**
	 * Set when onScroll starts a page request; cleared after a response carrying a data object is
	 * parsed, or when a later-page request fails.
	 */
	private boolean isLoading;
	private View mFooterView;
	private Activity mParentActivity;
	private MyBillAdapter adapter;
	/**
	 * These three are copied from the latest response; PageIndex starts at 0, so onScroll asks for
	 * nothing until the first page has arrived.
	 */
	private int TotalRecord;
	private int PageSize;
	private int PageIndex = 0;
	/**
	 * Accumulates invoices across all pages; the adapter is built over this same list, so later
	 * pages appear after notifyDataSetChanged.
	 */
	private List<MyInvoiceBean> listAll = new ArrayList<MyInvoiceBean>();
	/**
	 * Page size sent with every request; the server's echoed value is stored in PageSize and
	 * drives the more-pages check.
	 */
	private int pagesize = 6;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mParentActivity = activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallet_mybill, null);
		findViewById(view);
		// initView must run after findViewById because it adds the footer to the list view found
		// there.
		initView();
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getData();
	}
	/**
	 * Always asks for page 1; later pages are requested from onScroll.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GetInvoiceList");
		params.addBodyParameter("UserName", UserName);
		params.addBodyParameter("PageIndex", "1");
		params.addBodyParameter("PageSize", pagesize+"");
		params.addBodyParameter("Condition", "");
		HttpRequestClient.post("https://shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						processingData(response.result);
					}
					@Override
					public void onFailure(HttpException exception, String error) {
						Toast.makeText(mParentActivity, "加载失败，稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	protected void processingData(String returnString) {
		String code = "", msg = "";
		JSONObject jsonObject;
		JSONArray jsonarray;
		try {
			jsonObject = new JSONObject(returnString);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			// Without a data object nothing is parsed, the views are left as they are and
			// isLoading is not reset.
			if (!jsonObject.isNull("data")) {
				JSONObject dataObject = new JSONObject(jsonObject.get("data").toString());
				PageSize = Integer.parseInt(dataObject.get("PageSize").toString());
				PageIndex = Integer.parseInt(dataObject.get("PageIndex").toString());
				TotalRecord = Integer.parseInt(dataObject.get("TotalRecord").toString());
				// The list counts as empty when it is missing or serialises as "[]".
				if (!dataObject.isNull("List") && !dataObject.getJSONArray("List").toString().equals("[]")) {
					listview.setVisibility(View.VISIBLE);
					emptyrl.setVisibility(View.GONE);
					jsonarray = dataObject.getJSONArray("List");
					int len = jsonarray.length();
					for (int j = 0; j < len; j++) {
						MyInvoiceBean bean = new MyInvoiceBean();
						JSONObject object = jsonarray.getJSONObject(j);
						String InvoiceID =object.getString("InvoiceID");
						String InvoiceNo =object.getString("InvoiceNo");
						String InvoiceDate =object.getString("InvoiceDate");
						String InvoiceYear =object.getString("InvoiceYear");
						String PaymentCode =object.getString("PaymentCode");
						String PaymentName =object.getString("PaymentName");
						String CashAmount =object.getString("CashAmount");
						String PurchaseName =object.getString("PurchaseName");
						String MerchandisName =object.getString("MerchandisName");
						bean.setInvoiceID(InvoiceID);
						bean.setInvoiceNo(InvoiceNo);
						bean.setInvoiceDate(InvoiceDate);
						bean.setInvoiceYear(InvoiceYear);
						bean.setPaymentCode(PaymentCode);
						bean.setPaymentName(PaymentName);
						bean.setCashAmount(CashAmount);
						bean.setPurchaseName(PurchaseName);
						bean.setMerchandisName(MerchandisName);
						listAll.add(bean);
					}
					// Page 1 attaches a new adapter; if that page already holds every record the
					// footer goes, e.g. TotalRecord 4 with pagesize 6 gives one page of 4 and no
					// footer.
					if (listAll.size() > 0 && PageIndex == 1) {
						adapter = new MyBillAdapter(listAll,mParentActivity);
						listview.setAdapter(adapter);
						if (listAll.size() == TotalRecord) {
							listview.removeFooterView(mFooterView);
						}
					} else if (listAll.size() == TotalRecord) {
						listview.removeFooterView(mFooterView);
					} else if(PageIndex > 1){
						adapter.notifyDataSetChanged();
					}
				}else{
					// The empty view shows only if no earlier page produced invoices; either way
					// there is nothing more to load, so the footer is dropped.
					if (listAll.size() == 0) {
						listview.setVisibility(View.GONE);
						emptyrl.setVisibility(View.VISIBLE);
					}
					listview.removeFooterView(mFooterView);
				}
				isLoading = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// code and msg stay empty if parsing failed before reading them; only code "1" shows the
		// server's message.
		if (code.equals("0")) {
		} else if (code.equals("1")) {
			Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT)
					.show();
		}
	}
	private void findViewById(View view) {
		emptyrl = (RelativeLayout) view.findViewById(R.id.emptyrl);
		listview= (MyListView) view.findViewById(R.id.listview);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	private void initView() {
		// The footer is added before any adapter is set on the list.
		mFooterView = mParentActivity.getLayoutInflater().inflate(R.layout.footer, null);
		listview.addFooterView(mFooterView);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load the next page once the last item is visible
		if (firstVisibleItem + visibleItemCount == totalItemCount&& !isLoading) {
			isLoading = true;
			// Example: after PageIndex 2 with PageSize 6 and TotalRecord 15, 12 < 15, so page 3 is
			// requested; with TotalRecord 12 the footer is removed instead. In that branch
			// isLoading stays true, so further scrolls send nothing.
			if (PageIndex != 0 && PageSize != 0&& PageIndex * PageSize < TotalRecord) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("Action", "GetInvoiceList");
				params.addBodyParameter("UserName", UserName);
				params.addBodyParameter("PageIndex",(PageIndex + 1) + "");
				params.addBodyParameter("PageSize", pagesize+"");
				params.addBodyParameter("Condition", "");
			     HttpRequestClient.post("https://shop.example/AppInterface/DataSyncService.aspx?", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								processingData(response.result);
							}
							@Override
							public void onFailure(HttpException exception, String error) {
								// Clearing the flag lets the next scroll to the end retry the same
								// page.
								isLoading = false;
								Toast.makeText(mParentActivity, "加载失败，稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				if (listview.getFooterViewsCount() != 0) {
					listview.removeFooterView(mFooterView);
				}
			}

		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer view is not an invoice
		if (position >= listAll.size()) {
			return;
		}
		Intent intent =new Intent();
		// position indexes listAll directly; the only extra row added to the list is the footer,
		// placed after the invoices.
		intent.putExtra("InvoiceID", listAll.get(position).getInvoiceID().toString());   //获取点击item对应ID  记住 跳转的时候要传
		intent.setClass(mParentActivity, MyBillDetailActivity.class);
					startActivity(intent);
	}



}
