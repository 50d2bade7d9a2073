/*
 * Shows the signed-in user's favourites as a paged list. Pages arrive through BusinessInfoHttp,
 * and handler parses each reply, appends its rows to listAll and either creates MyAdapter or
 * refreshes it. onScroll asks for the next page when the last row is visible, using the PageIndex,
 * PageSize and TotalRecord values from the last parsed reply. Each row can open the product or
 * delete the favourite, after which handler1 clears everything and reloads from page 1. A row can
 * also be added to the cart through a product-detail request, then an add-to-cart request that
 * posts an EventFirst on success.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.MyCollectionbean;
import com.ixrodor.b2bhd.entity.ProductDetailBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.threadhttp.BenYueHttp;
import com.ixrodor.b2bhd.threadhttp.BusinessInfoHttp;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class MyCollectionFragment extends BaseFragment implements OnItemClickListener, OnClickListener,OnScrollListener{
	private Activity mParentActivity;
	public static String TAG = "mycollectionFragment";
	private RelativeLayout emptyrl;
	private ListView listview;
	private View mFooterView;
	/**
	 * Set by onScroll before it decides whether to page, and cleared only when a reply containing
	 * a data object is parsed; while it is true, scroll events request nothing.
	 */
	private boolean isLoading;
	/**
	 * Page number echoed by the server; 0 means no page has been parsed since creation or since a
	 * delete reset, which keeps onScroll from paging.
	 */
	private int PageIndex = 0;
	/**
	 * Total favourites reported by the server; compared with listAll.size() to decide when the
	 * loading footer is removed.
	 */
	private int TotalRecord;
	private int PageSize;
	/**
	 * Every row loaded so far, in page order; it is also the adapter's items list, so appending
	 * here and calling notifyDataSetChanged updates the view.
	 */
	private List<MyCollectionbean> listAll = new ArrayList<MyCollectionbean>();
	private MyAdapter adapter;
	private ProgressBar pb;
	/**
	 * Page size sent with each request, separate from PageSize, which holds the size the server
	 * reports back.
	 */
	private final int pagesize = 6;
	/**
	 * Position of the last row whose delete button was tapped; -1 until then, and handler1 reloads
	 * only when it is not -1.
	 */
	private int pos=-1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because inflating, toasts and intents happen later in callbacks that have no
		// activity parameter.
		mParentActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycollection, null);
		// Views must be bound before the first request, since handler touches listview, emptyrl,
		// mFooterView and pb.
		findViewById(view);
		// Shown until the first reply reaches handler, which hides it on every message.
		pb.setVisibility(View.VISIBLE);
		
		loadFavourites(1);
		
		
		return view;
	}

	/**
	 * 获取用户搜藏夹的第pageIndex页，回复由handler处理
	 */
	private void loadFavourites(int pageIndex) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Action", "MyFav");//获取用户搜藏夹
		params.put("UserId",UserId);
		params.put("PageIndex",pageIndex);
		params.put("PageSize",pagesize);
		BusinessInfoHttp lh = new BusinessInfoHttp(handler, params);
		lh.start();
	}
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// True when the last item, footer included, is on screen; this also holds when the whole
		// list fits, for example 0 + 0 == 0 before any adapter is set.
		if(firstVisibleItem + visibleItemCount == totalItemCount) {
			if(!isLoading){
				isLoading = true;
				// More pages remain only once a page has been parsed and the pages so far cover
				// less than the total: PageIndex 2, PageSize 6 and TotalRecord 15 give 12 < 15, so
				// page 3 is requested. Otherwise the footer goes and isLoading stays true until
				// another reply is parsed.
				if(PageIndex != 0 && PageSize != 0 && ((PageIndex * PageSize) < TotalRecord)){
					// The central bar stays hidden during paging; the footer row stands for
					// loading.
					pb.setVisibility(View.GONE);
					
					loadFavourites(PageIndex+1);
				}else{
					if (listview.getFooterViewsCount() != 0) {
						listview.removeFooterView(mFooterView);
					}
				}
			}


		}	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	
	
	private class MyAdapter extends BaseAdapter {

		/**
		 * The same list object as listAll, since handler builds the adapter with it.
		 */
		private List<MyCollectionbean> items;
		private LayoutInflater layoutInflater;
		private int type;
		private Activity context;
		//传入数据
		MyAdapter(Activity context, List<MyCollectionbean> items, int type) {
			this.items = items;
			this.type = type;
			this.context=context;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void addNewsItem(MyCollectionbean newsitem) {
			items.add(newsitem);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The inflater is taken from the host activity on each call.
			layoutInflater = LayoutInflater.from(mParentActivity);

			ViewPager2 holder;
			// Holder pattern: a new row is inflated and its views are stored in a ViewPager2 tag,
			// while a recycled row reuses the tag and skips the lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_mycollection, null);
				holder = new ViewPager2();
				holder.textview = (TextView) convertView.findViewById(R.id.textview);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.button = (Button) convertView.findViewById(R.id.cancel_collection);
				holder.add_cart = (Button) convertView.findViewById(R.id.add_cart);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewPager2) convertView.getTag();
			}
			
			
			holder.textview.setText(items.get(position).getProductName().toString());
			holder.price.setText("￥" + items.get(position).getMarketPrice().toString());
			
			// Resets a recycled row to the placeholder so the previous row's picture does not show
			// while ImageLoader fetches the new one.
			holder.image_icon.setImageResource(R.drawable.no_image);

			ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.image_icon);

			
			holder.image_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//打开商品详情
					String ProductId = listAll.get(position).getProductId();
					Intent intent = new Intent();
					intent.putExtra("productId", ProductId);
					intent.putExtra("isBuyenable", true);
					intent.setClass(mParentActivity, ProductDetailActivity.class);
					startActivity(intent);
					
				}
			});	
			//点击取消收藏
			holder.button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records that a delete was issued so handler1 will reload the list.
					pos = position;
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("Action", "DeleteMyFav");//提交删除用户搜藏夹
					params.put("UserId",UserId);
					params.put("FavId",listAll.get(position).getFavId());
					
					
					// The reply goes to handler1, not to the page handler.
					BenYueHttp lh = new BenYueHttp(handler1, params);
					lh.start();
				}
			});	
			
			holder.add_cart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty stored user id means nobody is logged in.
					if(SharePrefUtil.getString(context, Constants.USER_ID, "").equals("")){
						//未登录，弹出登录对话框
						LoginDialog loginDialog = new LoginDialog(context,R.style.LoginDialogTheme,0);
						loginDialog.show();
					}else if(items.get(position).getSkus().size()==1){	
						if(CheckNetworkUtil.isNetworkConnected(context)){
							getProductDetail(items.get(position),v);
						}else{
							Toast.makeText(context, "请打开网络", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Intent intent=new Intent(context,ProductDetailActivity.class);
						intent.putExtra("productId", items.get(position).getProductId());
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
					}
				}
			});	
			return convertView;
		}
	}
	//控件类
	public class ViewPager2 {
		TextView textview;
		TextView price;
		ImageView image_icon;
		Button button;
		Button add_cart;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	/**
	 * Binds the views and registers this fragment as scroll and item listener. The footer is added
	 * before any adapter is set, which older ListView versions require.
	 */
	protected void findViewById(View view) {
		TextView text_title=(TextView) view.findViewById(R.id.text_title);
		text_title.setText("我的收藏");
		text_title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		
		emptyrl = (RelativeLayout) view.findViewById(R.id.emptyrl);
		listview = (ListView) view.findViewById(R.id.listview);
		pb = (ProgressBar) view.findViewById(R.id.pb);
	
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);

		mFooterView = mParentActivity.getLayoutInflater().inflate(R.layout.footer, null);
		listview.addFooterView(mFooterView);

	}
	//处理数据接口
	RequestHandler handler = new RequestHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HTTP_BusinessInfo://获取用户搜藏夹成功
				String code="",msg1="";
				JSONObject jo;
				try {
					jo = new JSONObject(returnString);
					code = jo.get("code").toString();
					msg1 = jo.get("msg").toString();
					
					// With no data object, nothing changes and isLoading stays set.
					if(!jo.isNull("data")){
						JSONObject  jsonobject = new JSONObject(jo.get("data").toString());
						PageSize = Integer.parseInt(jsonobject.get("PageSize").toString());
						PageIndex = Integer.parseInt(jsonobject.get("PageIndex").toString());
						TotalRecord = Integer.parseInt(jsonobject.get("TotalRecord").toString());


						//非空判断数据
						if(!jsonobject.isNull("List") && !jsonobject.getJSONArray("List").toString().equals("[]")){
							listview.setVisibility(View.VISIBLE);
							emptyrl.setVisibility(View.GONE);

							JSONArray jsonarray = jsonobject.getJSONArray("List");
							
							//循环添加数据
							for(int j=0;j<jsonarray.length(); j++){
								
								MyCollectionbean bean = new MyCollectionbean();
								JSONObject object = jsonarray.getJSONObject(j);
								
								String FavId=object.getString("FavId");
								String ProductId=object.getString("ProductId");
								String ProductName=object.getString("ProductName");
								String ImageUrl=object.getString("ImageUrl");
								String IsOnSale=object.getString("IsOnSale");
								String MarketPrice=object.getString("MarketPrice");
								List<String> Skus = new ArrayList<String>();
								JSONArray jarray1=object.getJSONArray("SKUs");
								for(int h=0;h<jarray1.length();h++){
									Skus.add(jarray1.getString(h));
								}
								bean.setSkus(Skus);

								bean.setFavId(FavId);
								bean.setProductId(ProductId);
								bean.setProductName(ProductName);
								// The server sends a relative image path, so a fixed host is
								// prefixed here.
								bean.setImageUrl("http://b2b-portal.example"+ImageUrl);
								bean.setIsOnSale(IsOnSale);
								bean.setMarketPrice(MarketPrice);
								
								listAll.add(bean);
							}

							
							//判断是否首次加载
							if(listAll.size() > 0 && PageIndex == 1){
								if(listAll.size() == TotalRecord){
									listview.removeFooterView(mFooterView);
								}

								adapter = new MyAdapter(mParentActivity, listAll, 1);
								listview.setAdapter(adapter);

							}else{
								//如果是最后一页刷新
								if (listAll.size() == TotalRecord) {
									listview.removeFooterView(mFooterView);
								}
								//不是最后一页，则刷新分页
								else if(PageIndex > 1){
									adapter.notifyDataSetChanged();
								}
							}

						}else{
							//数据为空,显示空单布局
							if (listAll.size() == 0) {
								listview.setVisibility(View.GONE);
								emptyrl.setVisibility(View.VISIBLE);
							}
							listview.removeFooterView(mFooterView);

						}

						// Cleared here so the next scroll to the bottom may request again.
						isLoading = false;
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				
				//0--成功
				if (!code.equals("0") && code.equals("1")) {
					Toast.makeText(mParentActivity, msg1, Toast.LENGTH_SHORT).show();
				} 

				// Hidden for any message, parsed or not.
				pb.setVisibility(View.GONE);
				break;

			default:
				pb.setVisibility(View.GONE);
				break;
				
			}
		}
	};
	/**
	 * Handles the delete reply, parsing code and msg the same way; a JSON error leaves code empty,
	 * so neither branch runs.
	 */
	@SuppressLint("HandlerLeak")
	RequestHandler handler1 = new RequestHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.HTTP_BenYue://提交删除用户搜藏夹成功
				String code="",msg1="";
				JSONObject jo;
				try {
					jo = new JSONObject(returnString);
					code = jo.get("code").toString();
					msg1 = jo.get("msg").toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//0--成功并删除成功：其后的各页前移了一条，从第一页重新加载
				if (code.equals("0")) {
					if(pos!=-1){
						// Zeroing the paging values keeps onScroll from paging until page 1
						// returns; clearing listAll and notifying empties the view, and handler
						// then builds a new adapter because the reply's PageIndex is 1.
						TotalRecord = 0;
						PageIndex = 0;
						PageSize = 0;
						listAll.clear();
						adapter.notifyDataSetChanged();
						loadFavourites(1);
					}
					Toast.makeText(mParentActivity, msg1, Toast.LENGTH_SHORT).show();
				} 
				else if (code.equals("1")){
					Toast.makeText(mParentActivity, msg1, Toast.LENGTH_SHORT).show();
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
	 * 加入购物车
	 * @param item
	 */
	private void getProductDetail(final MyCollectionbean item,final View v) {
		String UserId=SharePrefUtil.getString(mParentActivity, Constants.USER_ID, "");

		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GETPRODUCTDETAIL");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("ProductId", item.getProductId());	//产品id	
		// Sends the literal text "null", not an absent value.
		params.addBodyParameter("CustCode", "null");	//客户代码
		http.send(HttpRequest.HttpMethod.POST, "https://b2b-portal.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mParentActivity, "加入购物车失败，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code = processProductDetail(responseInfo.result);
				
				StringBuffer sb=new StringBuffer();
				sb.append(";");
				sb.append(item.getSkus().get(0));
				sb.append("@");
				sb.append(code);
				sb.append("@");
				sb.append("1");
				
				// An empty result means no stock or a parse failure, so nothing is sent.
				if(!code.equals("")){
					//加入当前Skuid
					addtoCart(sb.toString());
				}
			}
		});
	}
	/**
	 * Returns the first SAU entry of the first SKUList entry of the first TypeList entry when code
	 * is "0" and IsHaveGoods is "true". It returns "" in all other cases, and any exception, such
	 * as a missing field or an empty array, also gives "".
	 */
	private String processProductDetail(String json){
		ProductDetailBean productDetailBean;
		try {
			productDetailBean = GsonTools.changeGsonToBean(json, ProductDetailBean.class);
			
			if (productDetailBean.code.equals("0")) {			//返回成功
				if (!productDetailBean.data.IsHaveGoods.equals("true")) {		//是否有货
					Toast.makeText(mParentActivity, "改商品暂无库存!", Toast.LENGTH_SHORT).show();
					return "";
				}
				// The nested lists are read with org.json from the same JSON, not from the bean.
				JSONObject jsonObject = new JSONObject(json);
				JSONObject jb =  jsonObject.getJSONObject("data");
				if(!jb.isNull("TypeList")){
					JSONObject jbb=jb.getJSONArray("TypeList").getJSONObject(0);	//获得第一组参数
					if(!jbb.isNull("SKUList")){
						JSONObject jsonObject2=jbb.getJSONArray("SKUList").getJSONObject(0);	//获得第一组参数
						return jsonObject2.getJSONArray("SAU").get(0).toString();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
	/**
	 * 将商品加入購物車
	 * @param sku
	 */
	private void addtoCart(String sku) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "AddCart");
		params.addBodyParameter("Sku", sku);
		params.addBodyParameter("UserId", SharePrefUtil.getString(mParentActivity, Constants.USER_ID, ""));
		http.send(HttpRequest.HttpMethod.POST, "https://b2b-portal.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(mParentActivity, mParentActivity.getResources().getString(R.string.internet_notgeili), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processAddtoCart(responseInfo.result);
			}
			
		});
	}


	/**
	 * Code "0" posts EventFirst with UserId and -1 on the default EventBus and confirms with a
	 * toast; other codes show the server's msg, and a parse failure is only logged.
	 */
	private void processAddtoCart(String result) {
		CommonBean commonBean;
		try {
			commonBean = GsonTools.changeGsonToBean(result, CommonBean.class);
			
			if (commonBean.code.equals("0")) {
				EventBus.getDefault().post(new EventFirst(UserId, -1));

				Toast.makeText(mParentActivity, "购物车加入成功", Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(mParentActivity, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
