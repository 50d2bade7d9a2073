/*
 * Shows a paged grid of products fetched by POST from a remote data service, queried either by
 * keyword or by category id, with four sort tabs, an all-category popup and a filter popup for
 * brand, price, category and amount. The fields hold the current query, and every change to it
 * goes through getList, which resets to page 1 and calls getProductsListData. processDate then
 * replaces or appends results, depending on the page index the server returns, and onScroll asks
 * for the next page when the grid's bottom is reached. initData sends three asynchronous requests
 * for the list, the category tree and the filter conditions, and the popups are built from those
 * responses. EventBus events refresh the grid or close the screen, and onResume refreshes the cart
 * badge.
 */
package com.ixrodor.b2bhd.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.CategoryAllAdapter;
import com.ixrodor.b2bhd.adapter.ProductsListAdapter;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.CategoryAllBean;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.FilterBean;
import com.ixrodor.b2bhd.entity.ProductsListBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class ProductsSearchListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private LinearLayout ll_back;// 返回
	private RelativeLayout rl_search;// 搜索布局
	private EditText edt_search;// 搜索
	private TextView tv_index;// 首页
	private TextView tv_cart;// 购物车
	private TextView tv_user;// 用户
	private TextView tv_allcategory;// 全部分类
	private TextView tv_filter_sellamount;// 销量
	private TextView tv_filter_price;// 价格
	private TextView tv_filter_comments;// 评价
	private TextView tv_filter_uptime;// 上架时间
	private TextView tv_filter;// 筛选
	private View tv_line;
	private ProgressBar pb;// 加载进度条
	private GridView gv;// 数据展示
	private ImageButton ib_dialog;// 更多

	private PopupWindow popFilterWin;// 筛选
	private PopupWindow popCategoryWin;// 分类
	/**
	 * Both are UNSPECIFIED specs of size 0. Measuring a view with them before layout gives its
	 * natural size, so getMeasuredWidth/Height can be read when the popups are placed.
	 */
	private int w, h;// 测量控件用的MeasureSpec
	/**
	 * Index into filterLeft of the highlighted left-hand filter row: 0 brand, 1 price, 2 category,
	 * 3 amount. It also decides which list the right side shows.
	 */
	private int selectedPosition = 0;
	/**
	 * Total record count reported by the server. onScroll compares it with pageIndex * pageSize to
	 * decide whether another page exists.
	 */
	private int totalSize = 0;
	/**
	 * -1 means nothing chosen for brand, category, group and child. Price and amount start at 0,
	 * so the first row of those lists is highlighted by default. judgeIsShowClear treats these
	 * starting values as the unfiltered state.
	 */
	private int selectedGroupItem = -1, selectedChildItem = -1, selectedBrand = -1, selectedPrice = 0,
			selectedAmount = 0, selectedCategory = -1;

	private String keywords = "";
	private String CategoryId = "";// 类型ID
	/**
	 * Category restored when the filter is cleared. It starts as SecCId and is replaced when a
	 * child is picked in the all-category popup.
	 */
	private String originalCid = "";
	private String SecCId = "";// 类型ID
	private String BrandId = "";// 品牌ID
	/**
	 * Each sort value flips between "0" and "1" when its tab is tapped. Only the value whose
	 * IS_*_FORWARD flag is true is sent with the request.
	 */
	private String SortSales = "0";// 销量排序
	private String SortPrice = "0";// 价格排序
	private String SortComment = "0";// 评价排序
	private String SortPublishTime = "0";// 上架时间排序
	/**
	 * Empty bounds are sent as empty request parameters. Empty names are replaced with "全部" when
	 * the left filter list is drawn.
	 */
	private String beginPrice = "", endPrice = "", beginAmount = "", endAmount = "", brandname = "", pricename = "",
			amountname = "", categoryname = "";

	private CategoryAllAdapter adapterCategoryAll;
	private CategoryAllBean categoryAllBean;
	private List<String> filterLeft;
	private CommonAdapter<String> adapterLeft;
	private CommonAdapter<FilterBean.BrandFOne> adapterFBrands;
	private CommonAdapter<FilterBean.PriceFOne> adapterFPrice;
	private CommonAdapter<FilterBean.CategoryFOne> adapterFCategory;
	private CommonAdapter<FilterBean.AmountFOne> adapterFAmount;

	private BadgeView badgeView;
	private ExpandableListView el_list;
	private GridView gv_right;
	private ListView lv_left, lv_right;
	private RelativeLayout tab_navigation, layout;
	private FrameLayout fm;
	private TextView tv_filter_clear;

	/**
	 * Set by onScroll before a next-page request and cleared in both callbacks of
	 * getProductsListData, so repeated scroll events at the bottom don't request again.
	 */
	private boolean isLoading = false;
	/**
	 * True means the next filter tap clears the selections and builds a new filter popup.
	 * showFilter sets it to false, and picking a category sets it back to true so the filter lists
	 * follow the new category.
	 */
	private boolean isnowshowFilter = true;

	private ProductsListAdapter adapter;
	private FilterBean filterBean;
	/**
	 * Backing list shared with ProductsListAdapter. processDate changes it in place and then
	 * notifies the adapter.
	 */
	private List<ProductsListBean.ProductsListItemOne> list;
	/**
	 * Search history from shared preferences, newest first.
	 */
	private List<String> history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products_searchlist);
		// Must run before initView, which reads keywords and width.
		inital(savedInstanceState);
		initView();
		// Without a network the views are still set up, but none of the three initial requests is
		// sent.
		if (!CheckNetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
		initData();
	}

	@SuppressWarnings("unchecked")
	private void inital(Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		http = new HttpUtils();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size in pixels, used to size the search box, the product items and both popups.
		height = metric.heightPixels;
		width = metric.widthPixels;
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");

		String keywords_temp;
		String category_temp;
		String secCid_temp;
		// On first launch the values come from the intent extras. On re-creation they come from
		// the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			keywords_temp = getIntent().getStringExtra("keywords");
			category_temp = getIntent().getStringExtra("CategoryId");
			secCid_temp = getIntent().getStringExtra("SecCId");
		} else {
			keywords_temp = savedInstanceState.getString("keywords", "");
			category_temp = savedInstanceState.getString("CategoryId", "");
			secCid_temp = savedInstanceState.getString("SecCId", "");
		}
		// getStringExtra returns null for a missing extra. It is normalized to "" so the later
		// equals calls and request parameters never see null.
		if (keywords_temp == null) {
			keywords_temp = "";
		}
		keywords = keywords_temp;
		if (category_temp == null) {
			category_temp = "";
		}
		CategoryId = category_temp;
		if (secCid_temp == null) {
			secCid_temp = "";
		}
		SecCId = secCid_temp;
		originalCid = SecCId;
		// Chooses whether getProductsListData sends Cid or Keyword.
		if (CategoryId.equals("")) {
			IS_CATEGORY = false;
		} else {
			IS_CATEGORY = true;
		}
		history = (List<String>) SharePrefUtil.getObj(this, Constants.SEARCH_HISTORY);
		if (history == null) {
			history = new ArrayList<String>();
		}
		list = new ArrayList<ProductsListBean.ProductsListItemOne>();
		// The order of these labels must match the position switches in adapterLeft.convert and in
		// the lv_left click listener.
		filterLeft = new ArrayList<String>();
		filterLeft.add("品牌");
		filterLeft.add("价格");
		filterLeft.add("类型");
		filterLeft.add("数量");
	}

	private void initView() {
		tv_line = findViewById(R.id.v_line2);
		tab_navigation = (RelativeLayout) findViewById(R.id.tab_navigation);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		edt_search = (EditText) findViewById(R.id.edt_search);
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_allcategory = (TextView) findViewById(R.id.tv_allcategory);
		tv_filter_price = (TextView) findViewById(R.id.tv_filter_price);
		tv_filter_sellamount = (TextView) findViewById(R.id.tv_filter_sellamount);
		tv_filter_comments = (TextView) findViewById(R.id.tv_filter_comments);
		tv_filter_uptime = (TextView) findViewById(R.id.tv_filter_uptime);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		pb = (ProgressBar) findViewById(R.id.pb);
		gv = (GridView) findViewById(R.id.gv);
		ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);

		edt_search.setText(keywords);
		// The cursor index is the trimmed length, so for text with no surrounding spaces it lands
		// at the end.
		edt_search.setSelection((keywords.trim()).length());

		ViewGroup.LayoutParams params = rl_search.getLayoutParams();
		// The search box takes 2/9 of the screen width; for example 1800 px gives 400 px.
		params.width = width * 2 / 9;
		rl_search.setLayoutParams(params);

		// Measures the navigation bar, the more button and both popup-anchor tabs in advance.
		// Their sizes are used later for the popup heights, the triangle margins and the more-menu
		// offset.
		w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tab_navigation.measure(w, h);
		ib_dialog.measure(w, h);
		tv_allcategory.measure(w, h);
		tv_filter.measure(w, h);
		// The badge sits on the cart tab. processAddtoCart updates it, and it is also handed to
		// ProductsListAdapter.
		badgeView = new BadgeView(this, tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

		ll_back.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_allcategory.setOnClickListener(this);
		tv_filter_price.setOnClickListener(this);
		tv_filter_sellamount.setOnClickListener(this);
		tv_filter_comments.setOnClickListener(this);
		tv_filter_uptime.setOnClickListener(this);
		tv_filter.setOnClickListener(this);
		gv.setOnScrollListener(this);

		// edittext监听回车搜索
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 搜索动作,调用接口
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					// Blank input shows a toast, and the action is still consumed.
					if (!edt_search.getText().toString().trim().equals("")) {
						// 去除已搜相同项
						String content = edt_search.getText().toString().trim();
						// Drops earlier entries equal to the query, so it moves to the front
						// instead of being stored again further down.
						for (int i = 0; i < history.size(); i++) {
							if (history.get(i).equals(content)) {
								history.remove(i);
							}
						}
						// 添加到首位
						history.add(0, content);
						// 保存搜索历史
						SharePrefUtil.saveObj(ProductsSearchListActivity.this, Constants.SEARCH_HISTORY, history);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						keywords = content;
						// A typed search leaves category mode, so the request sends Keyword
						// instead of Cid.
						IS_CATEGORY = false;
						getList();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.search_notnull), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The three requests complete in no fixed order. For that reason getFilter's callback
		// checks whether the filter popup already exists.
		getList();
		getCategoryAll();
		getFilter("", SecCId);
	}

	/**
	 * 获取数据
	 */
	private void getList() {
		pb.setVisibility(View.VISIBLE);
		// Resetting to page 1 makes processDate clear the list when the response arrives, so each
		// new query replaces the old results.
		pageIndex = 1;
		getProductsListData();
	}

	/**
	 * 处理商品列表数据
	 */
	private void processDate(String json) {
		try {
			// 解析json
			ProductsListBean bean = GsonTools.changeGsonToBean(json, ProductsListBean.class);
			// Only code "0" is handled. Any other code, or a parse exception caught below, leaves
			// the list as it was.
			if (bean.code.equals("0")) {
				// TotalRecord and PageIndex arrive as strings. The server's page index overwrites
				// the local one.
				totalSize = Integer.parseInt(bean.data.TotalRecord);
				pageIndex = Integer.parseInt(bean.data.PageIndex);
				// Page 1 replaces the contents and later pages append. With 16 per page and
				// TotalRecord 40, the list holds 16, then 32, then 40 items.
				if (pageIndex == 1) {
					list.clear();
				}

				for (int i = 0; i < bean.data.List.size(); i++) {
					list.add(bean.data.List.get(i));
				}
				// The adapter is created on the first successful response and keeps the same list
				// afterwards.
				if (adapter == null) {
					adapter = new ProductsListAdapter(list, this, width, height, badgeView);
					gv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 商品列表数据 **/
	private int pageSize = 16, pageIndex = 1;
	/**
	 * onClick keeps exactly one sort flag true; sales sort is active at start. IS_CATEGORY selects
	 * Cid over Keyword in the request.
	 */
	private boolean IS_SELLS_FORWARD = true, IS_PRICE_FORWARD = false, IS_COMMENTS_FORWARD = false, IS_UPTIME_FORWARD = false,
			IS_CATEGORY = false;

	private void getProductsListData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "ProductList");
		params.addBodyParameter("PageIndex", pageIndex + "");
		params.addBodyParameter("PageSize", pageSize + "");
		params.addBodyParameter("BrandId", BrandId);
		params.addBodyParameter("BeginPrice", beginPrice);
		params.addBodyParameter("EndPrice", endPrice);
		params.addBodyParameter("BeginAmount", beginAmount);
		params.addBodyParameter("EndAmount", endAmount);
		params.addBodyParameter("UID", UserId);
		params.addBodyParameter("PriceSpace", "other");
		// Only the active sort tab's parameter is sent.
		if (IS_SELLS_FORWARD) {
			params.addBodyParameter("SortSales", SortSales);
		}
		if (IS_PRICE_FORWARD) {
			params.addBodyParameter("SortPrice", SortPrice);
		}
		if (IS_COMMENTS_FORWARD) {
			params.addBodyParameter("SortComment", SortComment);
		}
		if (IS_UPTIME_FORWARD) {
			params.addBodyParameter("SortPublishTime", SortPublishTime);
		}
		// Category mode sends Cid and keyword mode sends Keyword, never both.
		if (IS_CATEGORY) {
			params.addBodyParameter("Cid", CategoryId);
		} else {
			params.addBodyParameter("Keyword", keywords);
		}

		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Clearing isLoading on failure lets a later scroll to the bottom request again.
				isLoading = false;
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The result is processed before isLoading is cleared, so a scroll event raised by
				// the new items can already start the next page.
				processDate(responseInfo.result);
				isLoading = false;
				pb.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 解析购物车数量接口返回数据
	 */
	private void processAddtoCart(String json) {
		try {
			// 解析json
			CommonBean commonBean = GsonTools.changeGsonToBean(json, CommonBean.class);
			if (commonBean.code.equals("0")) {
				if (commonBean.data != null) {
					// The count arrives as a string. Over 99 shows "99+", "0" hides the badge, and
					// anything else is shown as is; for example "120" gives "99+" and "5" gives
					// "5". Non-numeric data throws and is caught below, leaving the badge
					// unchanged.
					if (Integer.parseInt(commonBean.data) > 99) {
						badgeView.setText("99+");
						badgeView.show();
					} else if (commonBean.data.equals("0")) {
						badgeView.hide();
					} else {
						badgeView.setText(commonBean.data);
						badgeView.show();
					}
				} else {
					badgeView.hide();
				}
			} else {
				// A non-zero code shows the server's message.
				Toast.makeText(this, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取购物车数量接口
	 */
	private void getShoppingCartNum() {
		// Failures are ignored, so the badge keeps its previous state.
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processAddtoCart(responseInfo.result);
			}
		});
	}

	/**
	 * 获取分类列表
	 */
	private void getCategoryAll() {
		RequestParams params = new RequestParams();
		// An empty BrandId asks for the category tree without a brand filter.
		params.addBodyParameter("ACTION", "C12ListForPad");
		params.addBodyParameter("BrandId", "");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					categoryAllBean = GsonTools.changeGsonToBean(responseInfo.result, CategoryAllBean.class);
					// Finds the group and child whose CategoryId equals SecCId, so the
					// all-category popup opens with that entry expanded and selected. If several
					// match, the last one wins; if none match, both indices stay -1. If the
					// request fails, categoryAllBean stays null and the category tab only shows a
					// toast.
					for (int i = 0; i < categoryAllBean.data.size(); i++) {
						for (int j = 0; j < categoryAllBean.data.get(i).C2List.size(); j++) {
							if (categoryAllBean.data.get(i).C2List.get(j).CategoryId.equals(SecCId)) {
								selectedGroupItem = i;
								selectedChildItem = j;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 获取筛选列表
	 * 
	 * @param BId
	 * @param CId
	 */
	private void getFilter(String BId, String CId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetFilterCondition");
		params.addBodyParameter("Bid", BId);
		params.addBodyParameter("Cid", CId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Each response replaces filterBean.
					filterBean = GsonTools.changeGsonToBean(responseInfo.result, FilterBean.class);
					// layout is non-null only after showFilter has run. The right side is then
					// rebuilt as the brand grid from the new data.
					if (layout != null) {
						initFilterRight(lv_left);
					}
					if (adapterFBrands != null) {
						adapterFBrands.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置屏幕背景透明度（空实现）
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
	}

	/**
	 * 筛选
	 */
	private void showFilter() {
		// Marks the popup as built, so later filter taps reuse it until a category pick sets the
		// flag back.
		isnowshowFilter = false;
		// Every call inflates a new layout and PopupWindow and replaces the previous ones held in
		// the fields.
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_products_filter, null);
		RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.relativeLayout);
		RelativeLayout allRelativeLayout = (RelativeLayout) layout.findViewById(R.id.allRelativeLayout);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		// The panel is 2/5 of the screen width. Its height is 9/10 of the screen height minus two
		// navigation-bar heights; for example 1200 px and a 100 px bar give (1200 - 200) * 9 / 10
		// = 900 px.
		params1.width = width * 2 / 5;
		params1.height = (height - tab_navigation.getMeasuredHeight() * 2) * 9 / 10;
		relativeLayout.setLayoutParams(params1);
		popFilterWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popFilterWin.update();
		popFilterWin.setOutsideTouchable(true);
		popFilterWin.setFocusable(true);
		// A background drawable, together with outside-touchable, lets touches outside the popup
		// and the back key dismiss it.
		popFilterWin.setBackgroundDrawable(new BitmapDrawable());
		fm = (FrameLayout) layout.findViewById(R.id.container);
		// The container's measured width sets the size of each brand image in
		// initFilterBrandsList.
		fm.measure(w, h);

		ImageView iv_triangle = (ImageView) layout.findViewById(R.id.iv_triangle);
		RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) iv_triangle.getLayoutParams();
		// The triangle's right margin is half the filter tab's width plus 20 dp, so the pointer
		// lines up under that tab.
		iv_params.setMargins(0, 0, tv_filter.getMeasuredWidth() / 2 + DensityUtil.dip2px(this, 20), 0);
		iv_triangle.setLayoutParams(iv_params);
		tv_filter_clear = (TextView) layout.findViewById(R.id.tv_clearfilter);

		// 品牌
		lv_left = (ListView) layout.findViewById(R.id.lv_left);
		lv_right = (ListView) layout.findViewById(R.id.lv_right);
		gv_right = (GridView) layout.findViewById(R.id.gv_right);
		gv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilterBean.BrandFOne one = (FilterBean.BrandFOne) parent.getItemAtPosition(position);
				// Picking a brand stores its index, id and name, reloads page 1 and redraws both
				// lists so the new selection shows.
				selectedBrand = position;
				BrandId = one.BrandId;
				brandname = one.BrandName;
				adapterLeft.notifyDataSetChanged();
				getList();
				adapterFBrands.notifyDataSetChanged();
				judgeIsShowClear();
			}
		});
		tv_filter_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clearFilter resets brand, price and amount only. The category is restored here
				// to originalCid, and an empty originalCid returns the screen to keyword search.
				clearFilter();
				CategoryId = originalCid;
				IS_CATEGORY = !originalCid.equals("");
				adapterLeft.notifyDataSetChanged();
				// clearFilter set selectedPosition to 0, so the right side is switched back to the
				// brand grid to match the highlighted left row.
				initFilterBrandsList(layout);
				if (adapterFAmount != null)
					adapterFAmount.notifyDataSetChanged();
				if (adapterFBrands != null)
					adapterFBrands.notifyDataSetChanged();
				if (adapterFPrice != null)
					adapterFPrice.notifyDataSetChanged();
				if (adapterFCategory != null)
					adapterFCategory.notifyDataSetChanged();
				getList();
				tv_filter_clear.setVisibility(View.GONE);
			}
		});
		// Each left row shows its label and the current choice. An empty choice name is
		// overwritten with "全部" in the field itself, so it stays that way until clearFilter
		// empties it again.
		adapterLeft = new CommonAdapter<String>(this, filterLeft, R.layout.item_filter_left) {

			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setText(R.id.tv_name, item);
				switch (position) {
				case 0:
					if (brandname.equals("")) {
						brandname = "全部";
					}
					helper.setText(R.id.tv_cate, brandname);
					break;
				case 1:
					if (pricename.equals("")) {
						pricename = "全部";
					}
					helper.setText(R.id.tv_cate, pricename);
					break;
				case 2:
					if (categoryname.equals("")) {
						categoryname = "全部";
					}
					helper.setText(R.id.tv_cate, categoryname);
					break;
				case 3:
					if (amountname.equals("")) {
						amountname = "全部";
					}
					helper.setText(R.id.tv_cate, amountname);
					break;
				}
				// The highlighted row is drawn white with red text and the others grey with white
				// text. Every branch sets all three colors because rows are reused.
				if (position == selectedPosition) {
					helper.getView(R.id.item_root).setBackgroundColor(Color.parseColor("#ffffff"));
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.parseColor("#df3234"));
					((TextView) helper.getView(R.id.tv_cate)).setTextColor(Color.parseColor("#df3234"));
				} else {
					helper.getView(R.id.item_root).setBackgroundColor(Color.parseColor("#7d7d7d"));
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.parseColor("#ffffff"));
					((TextView) helper.getView(R.id.tv_cate)).setTextColor(Color.parseColor("#ffffff"));
				}
			}
		};
		lv_left.setAdapter(adapterLeft);
		// Shows the brand grid first and installs the left-row click listener.
		initFilterRight(lv_left);
		popFilterWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}

		});
		// The outer layout fills the screen around the panel, so a tap outside the panel closes
		// the popup.
		allRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popFilterWin.isShowing()) {
					popFilterWin.dismiss();
				}
			}
		});
	}

	/**
	 * 判断是否显示清除筛选
	 */
	private void judgeIsShowClear() {
		// These are the starting values set by clearFilter; any other value shows the clear
		// button. Picking the first price or amount row therefore still counts as unfiltered.
		if (selectedAmount == 0 && selectedBrand == -1 && selectedCategory == -1 && selectedPrice == 0) {
			tv_filter_clear.setVisibility(View.GONE);
		} else {
			tv_filter_clear.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 筛选
	 * 
	 * @param lv_left
	 */
	private void initFilterRight(ListView lv_left) {
		// The brand grid is always shown first, whatever left row was highlighted before.
		initFilterBrandsList(layout);
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				adapterLeft.notifyDataSetChanged();
				// Before the filter conditions arrive, a tap only moves the highlight.
				if (filterBean != null) {
					switch (selectedPosition) {
					case 0:
						initFilterBrandsList(layout);
						break;
					case 1:
						initFilterPriceList(layout);
						break;
					case 2:
						initFilterCategoryList(layout);
						break;
					case 3:
						initFilterAmountList(layout);
						break;
					}
				}
			}
		});
	}

	/**
	 * 价格列表
	 * 
	 * @param layout
	 */
	private void initFilterPriceList(RelativeLayout layout) {
		// Price, category and amount use the list view, while brands use the grid.
		lv_right.setVisibility(View.VISIBLE);
		gv_right.setVisibility(View.GONE);
		// A new adapter is built on each tap of the price row, bound to the current filterBean.
		adapterFPrice = new CommonAdapter<FilterBean.PriceFOne>(this, filterBean.data.Price, R.layout.item_filter_lvright) {

			@Override
			public void convert(ViewHolder helper, final FilterBean.PriceFOne item, final int position) {
				helper.setText(R.id.tv_name, item.PriceName);
				if (selectedPrice == position) {
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.RED);
					helper.getView(R.id.iv_gou).setVisibility(View.VISIBLE);
				} else {
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.BLACK);
					helper.getView(R.id.iv_gou).setVisibility(View.GONE);
				}
				// The listener is attached on every bind, so it always holds this row's item and
				// position.
				helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedPrice = position;
						// The bounds are stored as the strings the server returned and sent as
						// BeginPrice and EndPrice on the next request.
						beginPrice = item.PriceBegin;
						endPrice = item.PriceEnd;
						pricename = item.PriceName;
						adapterLeft.notifyDataSetChanged();
						getList();
						adapterFPrice.notifyDataSetChanged();
						judgeIsShowClear();

					}
				});
			}
		};
		lv_right.setAdapter(adapterFPrice);
	}

	/**
	 * 分类列表
	 * 
	 * @param layout
	 */
	private void initFilterCategoryList(RelativeLayout layout) {
		lv_right.setVisibility(View.VISIBLE);
		gv_right.setVisibility(View.GONE);
		adapterFCategory = new CommonAdapter<FilterBean.CategoryFOne>(this, filterBean.data.Categories, R.layout.item_filter_lvright) {

			@Override
			public void convert(ViewHolder helper, final FilterBean.CategoryFOne item, final int position) {
				helper.setText(R.id.tv_name, item.Name);
				if (selectedCategory == position) {
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.RED);
					helper.getView(R.id.iv_gou).setVisibility(View.VISIBLE);
				} else {
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.BLACK);
					helper.getView(R.id.iv_gou).setVisibility(View.GONE);
				}
				helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedCategory = position;
						// Sets CategoryId and category mode, so the request sends Cid instead of
						// Keyword. originalCid is left as is, so clearing the filter returns to
						// the earlier category.
						CategoryId = item.CategoryId;
						// The left row shows Description, while the right list shows Name.
						categoryname = item.Description;
						adapterLeft.notifyDataSetChanged();
						IS_CATEGORY = true;
						getList();
						adapterFCategory.notifyDataSetChanged();
						judgeIsShowClear();

					}
				});
			}
		};
		lv_right.setAdapter(adapterFCategory);
	}

	/**
	 * 数量列表
	 * 
	 * @param layout
	 */
	private void initFilterAmountList(RelativeLayout layout) {
		lv_right.setVisibility(View.VISIBLE);
		gv_right.setVisibility(View.GONE);
		adapterFAmount = new CommonAdapter<FilterBean.AmountFOne>(this, filterBean.data.Amount, R.layout.item_filter_lvright) {

			@Override
			public void convert(ViewHolder helper, final FilterBean.AmountFOne item, final int position) {
				// Amount rows take their label from the PriceName field of the amount items.
				helper.setText(R.id.tv_name, item.PriceName);
				if (selectedAmount == position) {
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.RED);
					helper.getView(R.id.iv_gou).setVisibility(View.VISIBLE);
				} else {
					((TextView) helper.getView(R.id.tv_name)).setTextColor(Color.BLACK);
					helper.getView(R.id.iv_gou).setVisibility(View.GONE);
				}
				helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedAmount = position;
						// The bounds are sent as BeginAmount and EndAmount.
						beginAmount = item.AmountBegin;
						endAmount = item.AmountEnd;
						amountname = item.PriceName;
						adapterLeft.notifyDataSetChanged();
						getList();
						adapterFAmount.notifyDataSetChanged();
						judgeIsShowClear();

					}
				});
			}

		};
		lv_right.setAdapter(adapterFAmount);
	}

	/**
	 * 品牌列表
	 * 
	 * @param layout
	 *            父布局
	 */
	private void initFilterBrandsList(RelativeLayout layout) {
		lv_right.setVisibility(View.GONE);
		gv_right.setVisibility(View.VISIBLE);
		// Without filter data the empty grid is shown, and getFilter's callback fills it once the
		// data arrives.
		if (filterBean == null) {// 筛选条件还没取到，取到后getFilter再填
			return;
		}

		adapterFBrands = new CommonAdapter<FilterBean.BrandFOne>(this, filterBean.data.Brands, R.layout.item_brand) {
			@SuppressWarnings("deprecation")
			@Override
			public void convert(ViewHolder helper, FilterBean.BrandFOne item, int position) {
				ViewGroup.LayoutParams params = ((ImageView) helper.getView(R.id.iv_brand)).getLayoutParams();
				// Each logo is half the container's measured width minus 25 dp wide, and half that
				// tall. For example, a 600 px container at density 2 gives 300 - 50 = 250 px by
				// 125 px.
				params.width = fm.getMeasuredWidth() / 2 - DensityUtil.dip2px(ProductsSearchListActivity.this, 25);
				params.height = (fm.getMeasuredWidth() / 2 - DensityUtil.dip2px(ProductsSearchListActivity.this, 25)) / 2;
				((ImageView) helper.getView(R.id.iv_brand)).setLayoutParams(params);
				// item.Logo is appended to a fixed host prefix before loading.
				ImageLoader.getInstance().displayImage("http://b2b.store.example" + item.Logo, (ImageView) helper.getView(R.id.iv_brand));
				// The background is reset in both branches because grid cells are reused.
				if (selectedBrand == position) {
					((ImageView) helper.getView(R.id.iv_brand)).setBackgroundResource(R.drawable.brand_red_bg);
				} else {
					((ImageView) helper.getView(R.id.iv_brand)).setBackgroundResource(R.drawable.brand_bg);
				}
			}
		};
		gv_right.setAdapter(adapterFBrands);
	}

	/**
	 * 所有分类
	 */
	private void showAllCategory() {
		// This local layout hides the field of the same name, so the filter popup's layout is not
		// touched.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_allcategory_filter, null);
		RelativeLayout layout2 = (RelativeLayout) layout.findViewById(R.id.layout);
		RelativeLayout layout3 = (RelativeLayout) layout.findViewById(R.id.allLayout);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
		// The panel is 2.5 times the category tab's width. Its height is 45/50 of the screen
		// height minus two navigation-bar heights.
		params.width = tv_allcategory.getMeasuredWidth() * 5 / 2;
		params.height = (height - tab_navigation.getMeasuredHeight() * 2) * 45 / 50;
		layout2.setLayoutParams(params);
		popCategoryWin = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popCategoryWin.setOutsideTouchable(true);
		popCategoryWin.setFocusable(true);
		popCategoryWin.setBackgroundDrawable(new BitmapDrawable());
		popCategoryWin.update();
		ImageView iv_triangle = (ImageView) layout.findViewById(R.id.iv_triangle);
		el_list = (ExpandableListView) layout.findViewById(R.id.el_list);
		// categoryAllBean must be non-null here; onClick checks this before calling.
		adapterCategoryAll = new CategoryAllAdapter(this, categoryAllBean.data);
		el_list.setAdapter(adapterCategoryAll);
		// The preselection from getCategoryAll is applied only when the popup is first built,
		// because onClick reuses it afterwards.
		if (selectedGroupItem >= 0 && selectedChildItem >= 0) {
			el_list.expandGroup(selectedGroupItem);
			adapterCategoryAll.setSelectedPosition(selectedGroupItem, selectedChildItem);
			adapterCategoryAll.notifyDataSetChanged();
		}
		el_list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding one group collapses every other group, so only one stays open.
				for (int i = 0; i < adapterCategoryAll.getGroupCount(); i++) {
					if (groupPosition != i) {// 关闭其他分组
						el_list.collapseGroup(i);
					}
				}
			}
		});
		el_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				adapterCategoryAll.setSelectedPosition(groupPosition, childPosition);
				adapterCategoryAll.notifyDataSetChanged();
				// Picking a child switches to that category and clears the brand, price and amount
				// bounds. It then reloads the filter conditions for it, reloads page 1 in category
				// mode and closes the popup. The selection indices and names are left alone;
				// isnowshowFilter makes the next filter tap clear them.
				CategoryId = categoryAllBean.data.get(groupPosition).C2List.get(childPosition).CategoryId;
				BrandId = "";
				beginAmount = "";
				endAmount = "";
				beginPrice = "";
				endPrice = "";
				isnowshowFilter = true;
				getFilter("", CategoryId);
				IS_CATEGORY = true;
				getList();
				popCategoryWin.dismiss();
				// Becomes the category that clearing the filter returns to.
				originalCid = CategoryId;
				// Returning true marks the click as handled.
				return true;
			}
		});
		RelativeLayout.LayoutParams iv_params = (RelativeLayout.LayoutParams) iv_triangle.getLayoutParams();
		// The triangle's left margin is half the category tab's width, so it points at that tab.
		iv_params.setMargins(tv_allcategory.getMeasuredWidth() / 2, 0, 0, 0);
		iv_triangle.setLayoutParams(iv_params);
		popCategoryWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popCategoryWin.isShowing()) {
					popCategoryWin.dismiss();
				}
			}
		});

	}

	/**
	 * 清空筛选项
	 */
	private void clearFilter() {
		// Does not touch CategoryId or IS_CATEGORY; callers restore those themselves.
		brandname = "";
		pricename = "";
		amountname = "";
		categoryname = "";
		selectedAmount = 0;
		selectedPrice = 0;
		selectedBrand = -1;
		selectedCategory = -1;
		BrandId = "";
		beginAmount = "";
		endAmount = "";
		beginPrice = "";
		endPrice = "";

		// Moves the left highlight back to the brand row.
		selectedPosition = 0;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 滚动到底加载更多
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// isLoading防止滚动到底部时重复加载同一页
			if (!isLoading && pageIndex != 0 && pageSize != 0) {

				// Requests more only while the loaded pages cover fewer than totalSize. With 16
				// per page and 40 records, page 2 gives 32 < 40 and page 3 is requested; at page
				// 3, 48 >= 40 stops it.
				if (pageIndex * pageSize < totalSize) {
					// Set before the request so further scroll events don't ask for the same page.
					isLoading = true;
					pageIndex = pageIndex + 1;
					getProductsListData();
				}
			}

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 接收EventBus传递过来的事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventFirst event) {
		// A finish-all event closes this screen; otherwise the grid is redrawn.
		if (event.isIsFinishAll()) {
			finishToMain();
		} else if (adapter != null) {// 列表还没加载出来时没有adapter
			adapter.notifyDataSetChanged();
		}
		// UserId is updated in both cases, so the cart and user tabs see the new login state.
		UserId = event.getUserid();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回
			finishThis();
			break;
		case R.id.ib_dialog:// 更多
			HomePopupWindow morePopWindow = new HomePopupWindow(this);
			// The vertical offset is half the gap between the bar and the button; for example (100
			// - 60) / 2 = 20 px.
			morePopWindow.showPopupWindow(ib_dialog, (tab_navigation.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
			break;
		case R.id.tv_index:// 首页
			// Posts the event before finishing so the receivers can switch to the home tab.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			finishToMain();
			break;
		case R.id.tv_cart:// 购物车
			// An empty UserId means no one is logged in, so the login dialog is shown instead of
			// the cart.
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(this, R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				toShoppingCart(this);
			}
			break;
		case R.id.tv_user:// 用户
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(this, R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				toPersonInfo(this);
			}
			break;
		case R.id.tv_allcategory:// 所有分类
			if (categoryAllBean == null) {
				Toast.makeText(this, "未获取到分类信息", Toast.LENGTH_SHORT).show();
			} else {
				// The category popup is built once and reused on later taps.
				if (popCategoryWin == null) {
					showAllCategory();
				}
				popCategoryWin.showAsDropDown(tv_line, -20, 0);
			}
			break;
		case R.id.tv_filter:// 筛选
			// After a category pick the filter popup is rebuilt with cleared selections; otherwise
			// the existing one is reused, or built if none exists yet.
			if (isnowshowFilter) {
				clearFilter();
				showFilter();
			} else {
				if (popFilterWin == null) {
					showFilter();
				}
			}
			popFilterWin.showAsDropDown(tv_line, 0, 0);
			break;
		case R.id.tv_filter_sellamount:// 销量筛选
			tv_filter_sellamount.setBackgroundResource(R.drawable.shape_products__filter_checked);
			tv_filter_price.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_comments.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_uptime.setBackgroundResource(R.drawable.shape_products__filter_normal);

			tv_filter_sellamount.setTextColor(Color.parseColor("#df3234"));
			tv_filter_price.setTextColor(Color.parseColor("#494a45"));
			tv_filter_comments.setTextColor(Color.parseColor("#494a45"));
			tv_filter_uptime.setTextColor(Color.parseColor("#494a45"));

			IS_SELLS_FORWARD = true;
			IS_PRICE_FORWARD = false;
			IS_COMMENTS_FORWARD = false;
			IS_UPTIME_FORWARD = false;

			// Each tap flips this tab's value, and the other tabs keep their last values.
			// SortSales starts at "0", so the first tap sends "1" and the second sends "0".
			SortSales = SortSales.equals("0") ? "1" : "0";
			getList();

			break;
		case R.id.tv_filter_price:// 价格筛选
			tv_filter_sellamount.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_price.setBackgroundResource(R.drawable.shape_products__filter_checked);
			tv_filter_comments.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_uptime.setBackgroundResource(R.drawable.shape_products__filter_normal);

			tv_filter_sellamount.setTextColor(Color.parseColor("#494a45"));
			tv_filter_price.setTextColor(Color.parseColor("#df3234"));
			tv_filter_comments.setTextColor(Color.parseColor("#494a45"));
			tv_filter_uptime.setTextColor(Color.parseColor("#494a45"));

			IS_SELLS_FORWARD = false;
			IS_PRICE_FORWARD = true;
			IS_COMMENTS_FORWARD = false;
			IS_UPTIME_FORWARD = false;

			SortPrice = SortPrice.equals("0") ? "1" : "0";
			getList();

			break;
		case R.id.tv_filter_comments:// 评价筛选
			tv_filter_sellamount.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_price.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_comments.setBackgroundResource(R.drawable.shape_products__filter_checked);
			tv_filter_uptime.setBackgroundResource(R.drawable.shape_products__filter_normal);

			tv_filter_sellamount.setTextColor(Color.parseColor("#494a45"));
			tv_filter_price.setTextColor(Color.parseColor("#494a45"));
			tv_filter_comments.setTextColor(Color.parseColor("#df3234"));
			tv_filter_uptime.setTextColor(Color.parseColor("#494a45"));

			IS_SELLS_FORWARD = false;
			IS_PRICE_FORWARD = false;
			IS_COMMENTS_FORWARD = true;
			IS_UPTIME_FORWARD = false;

			SortComment = SortComment.equals("0") ? "1" : "0";
			getList();

			break;
		case R.id.tv_filter_uptime:// 上架时间筛选
			tv_filter_sellamount.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_price.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_comments.setBackgroundResource(R.drawable.shape_products__filter_normal);
			tv_filter_uptime.setBackgroundResource(R.drawable.shape_products__filter_checked);

			tv_filter_sellamount.setTextColor(Color.parseColor("#494a45"));
			tv_filter_price.setTextColor(Color.parseColor("#494a45"));
			tv_filter_comments.setTextColor(Color.parseColor("#494a45"));
			tv_filter_uptime.setTextColor(Color.parseColor("#df3234"));

			IS_SELLS_FORWARD = false;
			IS_PRICE_FORWARD = false;
			IS_COMMENTS_FORWARD = false;
			IS_UPTIME_FORWARD = true;

			SortPublishTime = SortPublishTime.equals("0") ? "1" : "0";
			getList();

			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones inital reads back when the activity is re-created.
		outState.putString("keywords", keywords);
		outState.putString("CategoryId", CategoryId);
		outState.putString("SecCId", SecCId);
	}

	@Override
	protected void onResume() {
		// Sent every time the screen returns to the foreground, so the badge follows cart changes
		// made elsewhere.
		getShoppingCartNum();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Matches the register in inital, so the bus no longer delivers events to this destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
