/*
 * Shows the line items of one invoice in a window 80% of the screen tall and loads them from a
 * server page by page. onCreate gets the invoice ID from saved state or the launching intent, then
 * calls getData for page 1. Each later scroll to the bottom of the list makes onScroll request the
 * next page. Both paths pass the JSON reply to processingData, which appends rows to listAll,
 * updates the paging fields and the isLoading flag, and decides whether the footer stays.
 * MyAdapter renders listAll through ViewPager2 holders.
 */
package com.ixrodor.b2bhd.activity;

import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.BillDetailBean;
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

public class MyBillDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	private MyListView listview;
	private View mFooterView;
	private ProgressBar pb;
	private RelativeLayout emptyrl;
	/**
	 * Page number last reported by the server. It stays 0 until a reply carrying data has been
	 * parsed, and onScroll treats 0 as nothing to page through.
	 */
	private int PageIndex = 0;
	/**
	 * Paging values reported by the server. onScroll asks for another page only while PageIndex *
	 * PageSize is below TotalRecord.
	 */
	private int TotalRecord, PageSize;
	/**
	 * Rows accumulated across all pages. MyAdapter holds this same list reference, so rows
	 * appended here appear after notifyDataSetChanged.
	 */
	private List<BillDetailBean> listAll = new ArrayList<BillDetailBean>();
	/**
	 * Set when a bottom-of-list request starts so repeated scroll callbacks do not send
	 * overlapping requests. It is cleared in processingData when data arrives, or on request
	 * failure.
	 */
	private boolean isLoading;
	/**
	 * Page size sent with every request. The server echoes the size it used back into PageSize.
	 */
	private int pagesize = 6;
	private MyAdapter adapter;
	private ImageView iv_dismiss;
	private String InvoiceID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billdetail);
		// 设置window的高度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams plyparams = getWindow().getAttributes();
		// For example, a display 1920 pixels high gives a window 1536 pixels high.
		plyparams.height = (int) (display.getHeight() * 0.8);
		getWindow().setAttributes(plyparams);
		findViewById();
		// 添加上拉刷新
		mFooterView = getLayoutInflater().inflate(R.layout.footer, null);
		// The footer acts as the load-more indicator. It is attached before processingData sets
		// the first adapter and is removed once every row is loaded or no rows come back.
		listview.addFooterView(mFooterView);
		initView();

		// 取内存中存储的数据
		if (savedInstanceState != null) {
			InvoiceID = savedInstanceState.getString("InvoiceID");

		} else {// 如果内存中没有存储的数据，则从启动此Activity的Intent中获得参数
			InvoiceID = this.getIntent().getStringExtra("InvoiceID");

		}
		getData();
	}

	/**
	 * Always asks for page 1 and shows the progress bar. The success path hides it again in
	 * processingData, and a failure hides it here with a toast.
	 */
	private void getData() {
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GetInvoiceDetail");
		params.addBodyParameter("InvoiceID", InvoiceID);
		params.addBodyParameter("PageIndex", "1");
		params.addBodyParameter("PageSize", pagesize + "");
		params.addBodyParameter("Condition", "");
		HttpRequestClient.post("https://b2b.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				processingData(response.result);
			}

			@Override
			public void onFailure(HttpException exception,
					String msg) {
				pb.setVisibility(View.GONE);
				Toast.makeText(MyBillDetailActivity.this, "加载失败，稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Parses a reply of the form {code, msg, data:{PageSize, PageIndex, TotalRecord, List}}. A
	 * JSONException is printed and swallowed, but the code check and progress-bar hiding below
	 * still run.
	 */
	protected void processingData(String response) {
		String code = "";
		String msg = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			if (!jsonObject.isNull("data")) {
				JSONObject dataobject = new JSONObject(jsonObject.get("data")
						.toString());
				PageSize = Integer.parseInt(dataobject.get("PageSize")
						.toString());
				PageIndex = Integer.parseInt(dataobject.get("PageIndex")
						.toString());
				TotalRecord = Integer.parseInt(dataobject.get("TotalRecord")
						.toString());
				// A non-null List that serializes to the empty array "[]" counts as no rows, like
				// a missing List.
				if (!dataobject.isNull("List")
						&& !dataobject.getJSONArray("List").toString()
								.equals("[]")) {
					listview.setVisibility(View.VISIBLE);
					emptyrl.setVisibility(View.GONE);
					JSONArray jsonarray = dataobject.getJSONArray("List");
					int len = jsonarray.length();
					for (int j = 0; j < len; j++) {
						BillDetailBean bean = new BillDetailBean();
						JSONObject object = jsonarray.getJSONObject(j);
						String ProductCode = object.getString("ProductCode");
						String Specification = object
								.getString("Specification");
						String ProductName = object.getString("ProductName");
						String Unit = object.getString("Unit");
						String Count = object.getString("Count");
						String Price = object.getString("Price");
						String CashAmount = object.getString("CashAmount");
						String TaxaRate = object.getString("TaxaRate");
						String Taxation = object.getString("Taxation");

						bean.setProductCode(ProductCode);
						bean.setSpecification(Specification);
						bean.setProductName(ProductName);
						bean.setUnit(Unit);
						bean.setCount(Count);
						bean.setPrice(Price);
						bean.setCashAmount(CashAmount);
						bean.setTaxaRate(TaxaRate);
						bean.setTaxation(Taxation);

						listAll.add(bean);

					}

					// Example with TotalRecord 14 and size 6: page 1 creates the adapter with 6
					// rows, page 2 brings listAll to 12 and refreshes it, and page 3 brings it to
					// 14, which removes the footer. Only the first matching branch runs.
					if (listAll.size() > 0 && PageIndex == 1) {
						adapter = new MyAdapter(listAll, 1);
						listview.setAdapter(adapter);
						if (listAll.size() == TotalRecord) {
							listview.removeFooterView(mFooterView);
						}

					} else if (listAll.size() == TotalRecord) {
						listview.removeFooterView(mFooterView);
					} else if (PageIndex > 1) {
						adapter.notifyDataSetChanged();
					}

				} else {
					// The empty view replaces the list only if no page has produced rows. An empty
					// later page just drops the footer.
					if (listAll.size() == 0) {
						listview.setVisibility(View.GONE);
						emptyrl.setVisibility(View.VISIBLE);
					}

					listview.removeFooterView(mFooterView);

				}
				// Reached only when the reply has a data object; otherwise isLoading keeps its
				// value.
				isLoading = false;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A code of "1" shows the server's msg text; other codes show nothing.
		if (code.equals("1")) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		pb.setVisibility(View.GONE);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer row, so this fires when the footer itself scrolls
		// into view.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& isLoading == false) {
			isLoading = true;
			// 先设置有数据才进行加载
			if (PageIndex == 0 || PageSize == 0) {
				if (listview.getFooterViewsCount() != 0) {
					listview.removeFooterView(mFooterView);
				}
			} else if (PageIndex * PageSize < TotalRecord) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("Action", "GetInvoiceDetail");
				params.addBodyParameter("InvoiceID", InvoiceID);
				params.addBodyParameter("PageIndex", (PageIndex + 1) + "");
				params.addBodyParameter("PageSize", pagesize + "");
				params.addBodyParameter("Condition", "");

				HttpRequestClient.post("https://b2b.example/AppInterface/DataSyncService.aspx?", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> response) {
								processingData(response.result);
							}

							@Override
							public void onFailure(
									HttpException exception,
									String msg) {
								isLoading = false;
								Toast.makeText(MyBillDetailActivity.this, "加载失败，稍后重试",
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Serves rows straight from the list passed in (listAll), so its count grows as pages append
	 * to that list.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<BillDetailBean> billDetailList;
		private int type;

		MyAdapter(List<BillDetailBean> billDetails, int type) {
			this.billDetailList = billDetails;
			this.type = type;
		}

		@Override
		public int getCount() {
			return billDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return billDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends to the shared list, which is listAll in this activity. The list does not redraw
		 * until notifyDataSetChanged is called.
		 */
		public void addNewsItem(BillDetailBean newsitem) {
			this.billDetailList.add(newsitem);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			layoutInflater = LayoutInflater.from(MyBillDetailActivity.this);
			ViewPager2 holder;

			// A new row view is inflated only when there is no recycled one. Its TextViews are
			// looked up once and cached in the tag, so reused views skip findViewById.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_mybilletail,
						null);
				holder = new ViewPager2();
				holder.text1_2 = (TextView) convertView
						.findViewById(R.id.text1_2);

				holder.text2_2 = (TextView) convertView
						.findViewById(R.id.text2_2);
				holder.text3_2 = (TextView) convertView
						.findViewById(R.id.text3_2);
				holder.text4_2 = (TextView) convertView
						.findViewById(R.id.text4_2);
				holder.text4_4 = (TextView) convertView
						.findViewById(R.id.text4_4);
				holder.text5_2 = (TextView) convertView
						.findViewById(R.id.text5_2);
				holder.text5_4 = (TextView) convertView
						.findViewById(R.id.text5_4);
				holder.text6_2 = (TextView) convertView
						.findViewById(R.id.text6_2);
				holder.text6_4 = (TextView) convertView
						.findViewById(R.id.text6_4);
				convertView.setTag(holder);
			} else {
				holder = (ViewPager2) convertView.getTag();
			}

			holder.text1_2.setText(this.billDetailList.get(position)
					.getProductCode().toString());

			holder.text2_2.setText(this.billDetailList.get(position)
					.getProductName().toString());
			holder.text3_2.setText(this.billDetailList.get(position)
					.getSpecification().toString());
			holder.text4_2.setText(this.billDetailList.get(position).getUnit()
					.toString());
			holder.text4_4.setText(this.billDetailList.get(position).getCount()
					.toString());
			holder.text5_2.setText(this.billDetailList.get(position).getPrice()
					.toString());
			holder.text5_4.setText(this.billDetailList.get(position).getCashAmount()
					.toString());
			holder.text6_2.setText(this.billDetailList.get(position).getTaxaRate()
					.toString());
			holder.text6_4.setText(this.billDetailList.get(position).getTaxation()
					.toString());

			return convertView;
		}
	}

	/**
	 * Row holder that caches the nine TextViews of one item_mybilletail row, keyed by their layout
	 * IDs.
	 */
	public class ViewPager2 {
		TextView text1_2;
		TextView text2_2;
		TextView text3_2;
		TextView text4_2;
		TextView text4_4;
		TextView text5_2;
		TextView text5_4;
		TextView text6_2;
		TextView text6_4;
	}

	/**
	 * Looks up the views and registers this activity as the click, scroll and item-click listener.
	 * It must run before the footer is added in onCreate, because listview is null until then.
	 */
	protected void findViewById() {
		pb = (ProgressBar) this.findViewById(R.id.pb);
		emptyrl = (RelativeLayout) this.findViewById(R.id.emptyrl);
		listview = (MyListView) this.findViewById(R.id.listview);
		iv_dismiss = (ImageView) this.findViewById(R.id.iv_dismiss);
		iv_dismiss.setOnClickListener(this);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	protected void initView() {

	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Read back in onCreate so the same invoice is reloaded after the activity is recreated.
		savedInstanceState.putString("InvoiceID", InvoiceID);

		// save我自定义的变量
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The dismiss icon closes the window.
		case R.id.iv_dismiss:
			finish();
			break;
		default:
			break;
		}
	}

}
