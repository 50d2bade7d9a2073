/*
 * Shows the user's orders as a list that grows page by page as the user scrolls, with pay and
 * cancel buttons on some orders. When the fragment starts with a network connection, it posts a
 * request for page PageIndex + 1. processData parses the JSON reply into MyOrderBean rows in
 * orderList and copies PageSize, PageIndex and TotalRecord from the server. On page 1 it installs
 * a new MyAdapter; on later pages it notifies the existing one. onScroll asks for the next page at
 * the bottom of the list, guarded by isLoading, and the footer view is dropped once every record
 * is held. Cancelling an order posts a cancel request and on success reloads page 1 in the
 * background, whose reply handlerreload parses the same way; onPause rewinds PageIndex so the next
 * start replaces the list.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.MyOrderDetailActivity;
import com.ixrodor.b2bhd.activity.PaymentChooseActivity;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.MyOrderBean;
import com.ixrodor.b2bhd.entity.MyOrderBean1;
import com.ixrodor.b2bhd.entity.PersonalMyOrderBean;
import com.ixrodor.b2bhd.threadhttp.BusinessInfoHttp;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.widget.Dialog;
import com.ixrodor.b2bhd.widget.HorizontalListView;
import com.ixrodor.b2bhd.widget.PerGridView;
import com.ixrodor.b2bhd.widget.PerListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * PageSize, PageIndex and TotalRecord are copied from the server's "data" object after each
	 * reply; onScroll multiplies the first two to decide whether more records remain.
	 */
	private int PageSize; // 每页条数
	private int PageIndex = 0; // 当前页码
	private int TotalRecord; // 总记录数
	/**
	 * Set when a page request is issued from onScroll and cleared when a reply with data is parsed
	 * or the request fails, so repeated scroll callbacks at the bottom send only one request.
	 */
	private boolean isLoading; // 解决滑动加载数据重复加载问题
	private MyAdapter adapter;
	private Activity mParentActivity;
	private View mFooterView;
	private RelativeLayout emptyrl;
	/**
	 * Shared by both adapters and every parser: rows are appended per page and cleared when page 1
	 * arrives, and MyAdapter reads this list directly rather than a copy.
	 */
	private List<MyOrderBean> orderList = new ArrayList<MyOrderBean>();
	private PerListView listview;
	private ProgressBar pb;
	private int pos = -1;
	// 商品描述和商品名称
	private String PDescription;
	private String PName;
	/**
	 * Page size actually sent in requests, as opposed to PageSize, which holds what the server
	 * reports back.
	 */
	private int pagesize = 6;
	/**
	 * Read only by processingData, where 1 means clear the list before appending.
	 */
	private int flg;
	/**
	 * Overwritten by MyAdapter.getView with the position of the row it last built.
	 */
	private int listviewpos = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for toasts, inflating the footer and building intents, since the callbacks below
		// run after this point.
		mParentActivity = activity;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViewById must run before initView, because initView attaches the footer to the list
		// view that findViewById looks up.
		View view = inflater.inflate(R.layout.fragment_order_list, null);
		findViewById(view);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so returning to the fragment after onPause
		// re-requests page 1.
		if (!CheckNetworkUtil.isNetworkConnected(mParentActivity))
			Toast.makeText(mParentActivity, "亲，网络断了哦，请检查网络设置",
					Toast.LENGTH_SHORT).show();
		else {
			pb.setVisibility(View.VISIBLE);
			initData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Adds the "load more" footer before any adapter is set on the list; it stays until the
	 * parsers find no more records and remove it.
	 */
	@SuppressLint("InflateParams")
	private void initView(View v) {
		mFooterView = mParentActivity.getLayoutInflater().inflate(
				R.layout.footer, null);
		listview.addFooterView(mFooterView);
	}

	/**
	 * Parses one page reply. If code is "1", the server's msg is shown in a toast; other non-zero
	 * codes are silent. The progress bar is hidden at the end even when the JSON cannot be parsed.
	 * isLoading is reset only when "data" is present, so a reply without data leaves further
	 * scroll loads blocked.
	 */
	private void processData(String returnString) {
		String code = "";
		String msg = "";
		try {
			JSONObject jsonObject = new JSONObject(returnString);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			if (!jsonObject.isNull("data")) {
				JSONObject Object1 = new JSONObject(jsonObject.get("data")
						.toString());
				String str = Object1.get("PageSize").toString();
				PageSize = Integer.parseInt(str);
				String str1 = Object1.get("PageIndex").toString();
				PageIndex = Integer.parseInt(str1);
				String str2 = Object1.get("TotalRecord").toString();
				TotalRecord = Integer.parseInt(str2);
				// 重新加载第一页时清空旧数据
				if (PageIndex == 1 && orderList.size() > 0) {
					// PageIndex here is the value the server just reported, so a fresh first page
					// after onPause replaces the old rows instead of appending to them.
					orderList.clear();
				}
				// An empty or missing List shows the empty layout only if no rows were loaded
				// before; either way the footer is removed because nothing more will come.
				if (!Object1.isNull("List")
						&& !Object1.getJSONArray("List").toString().equals("[]")) {
					listview.setVisibility(View.VISIBLE);
					emptyrl.setVisibility(View.GONE);
					JSONArray jsonarray = Object1.getJSONArray("List");
					int len = jsonarray.length();
					for (int j = 0; j < len; j++) {
						MyOrderBean bean = new MyOrderBean();
						List<MyOrderBean1> list1 = new ArrayList<MyOrderBean1>();
						JSONObject object = jsonarray.getJSONObject(j);
						String OrderId = object.getString("OrderId");
						String OrderCode = object.getString("OrderCode");
						String Amount = object.getString("Amount");
						String Status = object.getString("Status");
						String PaymentTypeId = object
								.getString("PaymentTypeId");
						String PaymentTypeName = object
								.getString("PaymentTypeName");
						String CreatedDate = object
								.getString("CreatedDate");
						// An order without items keeps its items unset (not an empty list), which
						// is why the adapter null-checks getItems before use.
						if (!object.isNull("Items")) {
							if (!object.getJSONArray("Items").toString()
									.equals("[]")) {
								JSONArray jarray = object
										.getJSONArray("Items");
								for (int i = 0; i < jarray.length(); i++) {
									MyOrderBean1 bean1 = new MyOrderBean1();
									JSONObject jo = jarray
											.getJSONObject(i);
									String ProductId = jo
											.getString("ProductId");
									String ProductName = jo
											.getString("ProductName");
									PName = ProductName;
									PDescription = ProductName;
									String ImageUrl = jo
											.getString("ImageUrl");
									bean1.setProductId(ProductId);
									bean1.setProductName(ProductName);
									// The server returns a path, which is prefixed with the shop
									// host to give the full image address handed to the image
									// loader.
									bean1.setImageUrl("http://b2b.shop.example"
											+ ImageUrl);
									bean1.setPagetype(jo.getString("Pagetype"));
									bean1.setSku(jo.getString("Sku"));
									bean1.setQty(jo.getString("Qty"));
									list1.add(bean1);
								}
							}
						}
						bean.setOrderId(OrderId);
						bean.setOrderCode(OrderCode);
						bean.setAmount(Amount);
						bean.setStatus(Status);
						bean.setPaymentTypeId(PaymentTypeId);
						bean.setPaymentTypeName(PaymentTypeName);
						bean.setCreatedDate(CreatedDate);
						if (list1.size() > 0) {
							bean.setItems(list1);
						}
						orderList.add(bean);
					}
					// Page 1 builds a fresh adapter. For example, with TotalRecord 14 and pagesize
					// 6, the first reply holds 6 rows, 6 != 14, so the footer stays and scrolling
					// can fetch more.
					if (orderList.size() > 0 && PageIndex == 1) {
						adapter = new MyAdapter(mParentActivity,
								orderList, 1);
						listview.setAdapter(adapter);
						if (orderList.size() == TotalRecord) {
							listview.removeFooterView(mFooterView);
						}
					} else {
						// Later pages only notify the adapter while records remain. On the page
						// that completes the list (6 + 6 + 2 = 14), the footer is removed and
						// notifyDataSetChanged is not called here.
						if (orderList.size() == TotalRecord) {
							listview.removeFooterView(mFooterView);
						} else {
							if (PageIndex > 1 && adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					if (orderList.size() == 0) {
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
		// Toasts only for code "1"; other failure codes pass without a message.
		if (!code.equals("0")) {
			if (code.equals("1")) {
				Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
			}
		}
		pb.setVisibility(View.GONE);
	}

	/**
	 * Success is judged by msg matching the success text, not by code. On success the progress bar
	 * stays visible until handlerreload hides it after reloading page 1 with pagesize rows.
	 */
	private void processCancelData(String returnString) {
		try {
			JSONObject jsonObject = new JSONObject(returnString);
			jsonObject.get("code").toString();
			if (jsonObject.get("msg").toString().equals("操作成功")) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("Action", "MyOrderList");
				params.put("UserId", UserId);
				params.put("PageIndex", 1);
				params.put("PageSize", pagesize);
				// Runs the reload request on a BusinessInfoHttp thread whose reply goes to
				// handlerreload, not to processData.
				BusinessInfoHttp lh = new BusinessInfoHttp(handlerreload,
						params);
				lh.start();
			} else {
				pb.setVisibility(View.GONE);
				Toast.makeText(mParentActivity, jsonObject.get("msg").toString(),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON is treated the same as a failed cancel.
			e.printStackTrace();
			pb.setVisibility(View.GONE);
			Toast.makeText(mParentActivity, "取消失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The list counts as at the bottom when the last visible position reaches totalItemCount,
	 * which includes the footer view.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 判断滚动到底部
		if (firstVisibleItem + visibleItemCount == totalItemCount) {

			// 加载更多功能的代码
			if (!isLoading) {
				// Set before the page check, so once the last page is reached isLoading stays true
				// and later scrolls do nothing.
				isLoading = true;
				// Before any reply PageIndex and PageSize are 0, so reaching the bottom then only
				// drops the footer. Otherwise, with PageIndex 2, PageSize 6 and TotalRecord 14, 12
				// < 14, so page 3 is requested.
				if (PageIndex == 0 || PageSize == 0
						|| PageIndex * PageSize >= TotalRecord) {
					if (listview.getFooterViewsCount() != 0) {
						listview.removeFooterView(mFooterView);
					}
				} else {
					pb.setVisibility(View.GONE);
					initData();
				}

			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Looks up the title, empty layout, list and progress bar, and makes this fragment the list's
	 * scroll and item-click listener.
	 */
	protected void findViewById(View v) {
		TextView text_title = (TextView) v.findViewById(R.id.text_title);
		text_title.setText("我的订单");
		// Adds the underline flag to the title paint.
		text_title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text_title.getPaint().setAntiAlias(true);
		emptyrl = (RelativeLayout) v.findViewById(R.id.emptyrl);
		listview = (PerListView) v.findViewById(R.id.listview);
		pb = (ProgressBar) v.findViewById(R.id.pb);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
	}

	/**
	 * Requests the page after PageIndex, so PageIndex 0 fetches page 1. The reply is handed to
	 * processData on success; on failure loading is unblocked and an error toast is shown.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "MyOrderList");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("PageIndex", (PageIndex + 1) + "");
		params.addBodyParameter("PageSize", pagesize+"");
		HttpRequestClient.post("https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Clearing isLoading lets the next scroll to the bottom retry the same
						// page.
						isLoading = false;
						pb.setVisibility(View.GONE);
						Toast.makeText(mParentActivity, "数据加载失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result);
					}
				});
	}

	/**
	 * On message 18, parses the reply's code and msg and shows msg whenever code is not "0"; an
	 * unparsable reply leaves code empty, so an empty toast is shown.
	 */
	RequestHandler handler4 = new RequestHandler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 18:

				System.out.println("加入购物车返回结果：" + returnString);
				String code = "";
				String msg = "";
				try {
					JSONObject jsonObject = new JSONObject(returnString);
					code = jsonObject.get("code").toString();
					msg = jsonObject.get("msg").toString();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!code.equals("0")) {
					Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			}
		}
	};
	/**
	 * Same success test as processCancelData (msg equals the success text), reloading page 1
	 * through handlerreload; failures are silent here and the progress bar is not hidden.
	 */
	RequestHandler handlercancel = new RequestHandler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case Constants.HTTP_BusinessInfo:
				System.out.println("取消订单返回结果：" + returnString);
				try {
					JSONObject jsonObject = new JSONObject(returnString);
					jsonObject.get("code").toString();
					if (jsonObject.get("msg").toString().equals("操作成功")) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("Action", "MyOrderList");
						params.put("UserId", UserId);
						params.put("PageIndex", 1);
						params.put("PageSize", pagesize);
						BusinessInfoHttp lh = new BusinessInfoHttp(
								handlerreload, params);
						lh.start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles the page 1 reload after a cancel. It always clears orderList before parsing, so the
	 * reply replaces the list rather than extending it, and it hides the progress bar for any
	 * message, including ones it does not parse.
	 */
	RequestHandler handlerreload = new RequestHandler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case Constants.HTTP_BusinessInfo:
				System.out.println("reload我的订单返回结果：" + returnString);
				String code = "";
				String msg = "";
				try {
					JSONObject jsonObject = new JSONObject(returnString);
					code = jsonObject.get("code").toString();
					msg = jsonObject.get("msg").toString();
					if (!jsonObject.isNull("data")) {
						if (orderList.size() > 0) {
							orderList.clear();
						}
						JSONObject Object1 = new JSONObject(jsonObject.get(
								"data").toString());
						String str = Object1.get("PageSize").toString();
						PageSize = Integer.parseInt(str);
						String str1 = Object1.get("PageIndex").toString();
						PageIndex = Integer.parseInt(str1);
						String str2 = Object1.get("TotalRecord").toString();
						TotalRecord = Integer.parseInt(str2);
						if (!Object1.isNull("List")
								&& !Object1.getJSONArray("List").toString()
										.equals("[]")) {
							JSONArray jsonarray = Object1
									.getJSONArray("List");
							int len = jsonarray.length();
							for (int j = 0; j < len; j++) {
								MyOrderBean bean = new MyOrderBean();
								List<MyOrderBean1> list1 = new ArrayList<MyOrderBean1>();
								JSONObject object = jsonarray
										.getJSONObject(j);
								String OrderId = object
										.getString("OrderId");
								String OrderCode = object
										.getString("OrderCode");
								String Amount = object.getString("Amount");
								String Status = object.getString("Status");
								String PaymentTypeId = object
										.getString("PaymentTypeId");
								String PaymentTypeName = object
										.getString("PaymentTypeName");
								// Unlike processData, the list view is made visible only when some
								// order has items, and Pagetype, Sku and Qty are not copied into
								// the item beans.
								if (!object.isNull("Items")) {
									if (!object.getJSONArray("Items")
											.toString().equals("[]")) {
										listview.setVisibility(View.VISIBLE);
										emptyrl.setVisibility(View.GONE);
										JSONArray jarray = object
												.getJSONArray("Items");
										for (int i = 0; i < jarray.length(); i++) {
											MyOrderBean1 bean1 = new MyOrderBean1();
											JSONObject jo = jarray
													.getJSONObject(i);
											String ProductId = jo
													.getString("ProductId");
											String ProductName = jo
													.getString("ProductName");
											PName = ProductName;
											PDescription = ProductName;
											String ImageUrl = jo
													.getString("ImageUrl");
											bean1.setProductId(ProductId);
											bean1.setProductName(ProductName);
											bean1.setImageUrl("http://b2b.shop.example"
													+ ImageUrl);
											list1.add(bean1);
										}
									}
								}
								bean.setOrderId(OrderId);
								bean.setOrderCode(OrderCode);
								bean.setAmount(Amount);
								bean.setStatus(Status);
								bean.setPaymentTypeId(PaymentTypeId);
								bean.setPaymentTypeName(PaymentTypeName);
								bean.setCreatedDate(object.getString("CreatedDate"));
								if (list1.size() > 0) {
									bean.setItems(list1);
								}
								orderList.add(bean);
							}
							// Same page-1 and footer rules as processData, applied to the reloaded
							// rows.
							if (orderList.size() > 0
									&& PageIndex == 1) {
								adapter = new MyAdapter(mParentActivity,
										orderList, 1);
								listview.setAdapter(adapter);
								if (orderList.size() == TotalRecord) {
									listview.removeFooterView(mFooterView);
								}
							} else {
								if (orderList.size() == TotalRecord) {
									listview.removeFooterView(mFooterView);
								} else {
									if (PageIndex > 1) {

										adapter.notifyDataSetChanged();

									}
								}
							}
						} else {
							if (orderList.size() == 0) {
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
				if (!code.equals("0")) {
					if (code.equals("1")) {
						Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
				pb.setVisibility(View.GONE);
				break;
			default:
				pb.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Gson-based variant of the page parser. It appends each MyOrderBean the server sends, takes
	 * PName and PDescription from the first order's first item, and returns as soon as the footer
	 * is removed or the adapter is notified; any exception is printed and swallowed.
	 */
	private void processingData(String result) {
		try {
			PersonalMyOrderBean bean = GsonTools.changeGsonToBean(result,
					PersonalMyOrderBean.class);
			if (bean.getCode().equals("0")) {
				if (bean.getData() != null) {
					if (flg == 1 && orderList.size() > 0) {
						orderList.clear();
					}

					PageSize = Integer.parseInt(bean.getData().getPageSize());
					PageIndex = Integer.parseInt(bean.getData().getPageIndex());
					TotalRecord = Integer.parseInt(bean.getData()
							.getTotalRecord());

					if (bean.getData().getList() != null) {
						listview.setVisibility(View.VISIBLE);
						emptyrl.setVisibility(View.GONE);
						int index = bean.getData().getList().size();
						for (int i = 0; i < index; i++) {
							orderList.add(bean.getData().getList().get(i));
						}
						if (bean.getData().getList().get(0).getItems().size() > 0) {
							PName = bean.getData().getList().get(0).getItems()
									.get(0).getProductName();
							PDescription = bean.getData().getList().get(0)
									.getItems().get(0).getProductName();
						}
						// The comparisons with TotalRecord use this reply's row count, not the
						// accumulated orderList size.
						if (bean.getData().getList().size() > 0
								&& PageIndex == 1) {
							adapter = new MyAdapter(mParentActivity,
									orderList, 1);
							listview.setAdapter(adapter);
							if (bean.getData().getList().size() == TotalRecord) {
								listview.removeFooterView(mFooterView);
								return;
							}
						} else {
							if (bean.getData().getList().size() == TotalRecord) {
								listview.removeFooterView(mFooterView);
								return;
							} else {
								if (PageIndex > 1) {

									adapter.notifyDataSetChanged();

									return;
								}
							}
						}
					} else {
						if (bean.getData().getList().size() == 0) {
							listview.setVisibility(View.GONE);
							emptyrl.setVisibility(View.VISIBLE);
						}
						listview.removeFooterView(mFooterView);
					}
				}

			} else {
				Toast.makeText(mParentActivity, bean.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the progress bar, then posts a cancel for the order; the reply goes to
	 * processCancelData, and a network failure hides the bar with a toast.
	 */
	private void deleteOrder(String orderId) {
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "CancelOrder");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("OrderId", orderId);
		HttpRequestClient.post("https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pb.setVisibility(View.GONE);
						Toast.makeText(mParentActivity, "取消失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processCancelData(responseInfo.result);
					}
				});
	}

	/**
	 * Builds the payment description from the order code and UserId, for example order code A100
	 * and user u1 give the fixed prefix, then "A100", the customer label, then "u1".
	 */
	private String getDescriptionInfo(String orderCode) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("示例渠道订单-订单号：").append(orderCode).append("-客户：")
				.append(UserId);
		return buffer.toString();
	}

	/**
	 * View holder for one product cell in an order's horizontal item list, stored in the cell's
	 * tag.
	 */
	public class ViewPager3 {
		TextView textview;
		ImageView image;
	}

	/**
	 * View holder for one order row, stored in the row's tag so recycled rows skip the
	 * findViewById calls.
	 */
	public class ViewPager2 {
		HorizontalListView listView;
		PerGridView gridView;
		TextView textview;
		TextView textview2;
		TextView textview1;
		Button btncancel, btnpay;
		TextView order_time;
		RelativeLayout rel_layout;
	}

	/**
	 * getCount, getItem and getView read the fragment's orderList, so appending to that list and
	 * calling notifyDataSetChanged is enough to show new rows.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int position1;
		private Context context;

		/**
		 * Only the context and the third argument are kept; the orders argument is not stored.
		 */
		public MyAdapter(Context context,
				List<MyOrderBean> orders, int poss) {
			position1 = poss;
			this.context = context;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Appends straight to the shared orderList; the caller must still notify the adapter.
		 */
		public void addNewsItem(MyOrderBean newsitem) {
			orderList.add(newsitem);
		}

		/**
		 * Builds one order row. Click listeners are set again on every call because a recycled row
		 * may now stand for a different position, and each listener captures the current position.
		 */
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			listviewpos = position;
			layoutInflater = LayoutInflater.from(context);
			final ViewPager2 holder;
			// Inflates and caches the row's views only for a new row; recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_person_myorder1, null);
				holder = new ViewPager2();
				holder.listView = (HorizontalListView) convertView
						.findViewById(R.id.horizontalListView);
				holder.textview = (TextView) convertView
						.findViewById(R.id.textview);
				holder.textview2 = (TextView) convertView
						.findViewById(R.id.textview2);
				holder.textview1 = (TextView) convertView
						.findViewById(R.id.textview1);

				holder.btncancel = (Button) convertView
						.findViewById(R.id.btncancel);
				holder.btnpay = (Button) convertView.findViewById(R.id.btnpay);
				holder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				holder.rel_layout = (RelativeLayout) convertView
						.findViewById(R.id.rel_layout);
				convertView.setTag(holder);

			} else {
				holder = (ViewPager2) convertView.getTag();

			}
			String orderTime = orderList.get(position).getCreatedDate();
			// A null or empty date hides the time view, but the text is still set, so a null date
			// becomes the label followed by "null".
			if (orderTime == null || orderTime.equals("")) {
				holder.order_time.setVisibility(View.GONE);
			} else {
				holder.order_time.setVisibility(View.VISIBLE);
			}
			holder.order_time.setText("下单时间：" + orderTime);
			holder.textview.setText(orderList.get(position).getStatus()
					.toString());
			holder.textview2.setText("订单号：" +
					 orderList.get(position).getOrderCode().toString());
			// Tapping the row opens the order detail screen with the order id, status text and
			// payment type id.
			holder.rel_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 传递OrderId
					Intent intent = new Intent();
					intent.putExtra("OrderId", orderList.get(position)
							.getOrderId().toString());
					intent.putExtra("Status", orderList.get(position)
							.getStatus().toString());
					intent.putExtra("payTypeId", orderList.get(position)
							.getPaymentTypeId().toString());
					intent.setClass(mParentActivity,
							MyOrderDetailActivity.class);
					startActivity(intent);
				}
			});

			// Amount arrives as text and is shown with two decimals, for example "12.5" becomes
			// "￥12.50"; text that is not a number throws NumberFormatException.
			holder.textview1.setText("￥" + String.format("%.2f", Float.parseFloat(orderList.get(position)
					.getAmount().toString())));
			// Item cells and their click handling are set only when the order has items; a tapped
			// cell opens that product's detail screen with buying enabled.
			if (orderList.get(position).getItems() != null &&
					orderList.get(position).getItems().size() > 0) {
				CatergorAdapter2 itemAdapter = new CatergorAdapter2(
						mParentActivity, orderList.get(position).getItems());
				holder.listView.setAdapter(itemAdapter);
				holder.listView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {

								String ProductId = orderList.get(position)
										.getItems().get(pos).getProductId()
										.toString();
								Intent intent = new Intent();
								intent.putExtra("productId", ProductId);
								intent.putExtra("isBuyenable", true);
								intent.setClass(mParentActivity,
										ProductDetailActivity.class);
								startActivity(intent);
							}
						});
			}
			// Pay and cancel are shown only for these four payment type ids, and then only when
			// the status is none of the four listed status texts.
			if (orderList.get(position).getPaymentTypeId().equals("5")
					|| orderList.get(position).getPaymentTypeId()
							.equals("7")
					|| orderList.get(position).getPaymentTypeId()
							.equals("12")
					|| orderList.get(position).getPaymentTypeId()
							.equals("2")) {
				if (orderList.get(position).getStatus().toString()
						.equals("取消订单")
						|| orderList.get(position).getStatus().toString()
								.equals("正在处理")
						|| orderList.get(position).getStatus().toString()
								.equals("等待处理")
						|| orderList.get(position).getStatus().toString()
								.equals("已完成")) {
					holder.btnpay.setVisibility(View.GONE);
					holder.btncancel.setVisibility(View.GONE);
				} else {
					holder.btnpay.setVisibility(View.VISIBLE);
					holder.btncancel.setVisibility(View.VISIBLE);
				}
			} else {
				holder.btnpay.setVisibility(View.GONE);
				holder.btncancel.setVisibility(View.GONE);
			}

			// Cancel asks for confirmation first, and only confirm() calls deleteOrder; choosing
			// cancel does nothing.
			holder.btncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog.showSelectDialog(mParentActivity, "确认取消该订单吗？",
							new Dialog.DialogClickListener() {
								@Override
								public void confirm() {
									deleteOrder(orderList.get(position)
											.getOrderId().toString());
								}

								@Override
								public void cancel() {

								}
							});
				}
			});
			// Opens the payment chooser with the order's code, amount, id, first product name, the
			// description built from the order code, and CheckBackFlg 0.
			holder.btnpay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Overwrites the shared PDescription field, so its value from the last parse
					// is replaced by this order's description.
					PDescription = getDescriptionInfo(orderList.get(
							position).getOrderCode().toString());
					Intent intent = new Intent();
					intent.putExtra("OrderCode", orderList.get(position)
							.getOrderCode().toString());
					intent.putExtra("OrderPrice", orderList.get(position)
							.getAmount().toString());
					intent.putExtra("OrderId", orderList.get(position)
							.getOrderId().toString());
					List<MyOrderBean1> items = orderList.get(position).getItems();
					// An order without items sends an empty product name.
					intent.putExtra("PName", items != null ? items.get(0).getProductName() : "");
					intent.putExtra("PDescription", PDescription);
					intent.putExtra("CheckBackFlg", 0);
					intent.setClass(context, PaymentChooseActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Adapter for one order's product cells. It holds the item list given to it, which is that
	 * order's list, not a copy.
	 */
	private class CatergorAdapter2 extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private List<MyOrderBean1> itemList;
		private Context context;

		CatergorAdapter2(Context context, List<MyOrderBean1> items) {
			this.itemList = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			layoutInflater = LayoutInflater.from(context);
			final ViewPager3 holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.fenlei_item3,
						null);
				holder = new ViewPager3();
				holder.textview = (TextView) convertView
						.findViewById(R.id.tv1);

				holder.image = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewPager3) convertView.getTag();
			}
			// The product name is shown only when the order has exactly one item; with several
			// items, only images appear.
			if (itemList.size() == 1) {
				holder.textview.setVisibility(View.VISIBLE);
			} else {
				holder.textview.setVisibility(View.GONE);

			}
			holder.textview.setText(itemList.get(position).getProductName()
					.toString());
			// Resetting to the placeholder first stops a recycled cell from showing the previous
			// product's image while the new one loads.
			holder.image.setImageResource(R.drawable.no_image);
			ImageLoader.getInstance().displayImage(
					itemList.get(position).getImageUrl(), holder.image);
			return convertView;
		}

	}

	/**
	 * 暂停时重置页码，返回后重新加载订单列表
	 */
	@Override
	public void onPause() {
		super.onPause();
		// With PageIndex back at 0, the next onStart requests page 1, and processData then clears
		// the old rows before adding the new ones.
		PageIndex = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
