/*
 * Shows one product's detail screen. Each time the screen resumes with a network, it posts a
 * GETPRODUCTDETAIL request, and processProductDetail turns the reply into the favourite icon,
 * stock text, warehouse spinner, cart badge, prices, image pager, a model list with quantity rows
 * per SKU, and a promotion list. Quantities stepped or typed in those rows are written into
 * productDetailBean1List and tempList, and toTotalPrice recomputes the total from tempList after
 * each change. Picking another warehouse fetches that stock's SKUs, and processDetail rebuilds the
 * model list. Add-to-cart joins every row with a nonzero quantity into one SKU string, and login
 * changes arrive through EventBus and re-parse the cached reply.
 */
package com.ixrodor.b2bhd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.comm.CommMethod;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.AddFavoriteBean;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.ProductDetailBean;
import com.ixrodor.b2bhd.entity.ProductDetailBean1;
import com.ixrodor.b2bhd.entity.ProductDetailBean2;
import com.ixrodor.b2bhd.entity.PromotionProductBean;
import com.ixrodor.b2bhd.entity.SkusBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.ixrodor.b2bhd.widget.DetailsListView;
import com.ixrodor.b2bhd.widget.MyViewPager;
import com.ixrodor.b2bhd.widget.ProgressWebView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches on view id for back, the popup menu, the bottom tabs, favourite and
 * add-to-cart. UserId, http, height and width are assigned here but not declared here, so they
 * belong to BaseActivity.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView text_price1, text_price2, tv_ishavegoods;
	private TextView product_detail_name;
	private Spinner sp_sendloc;
	private TextView tv_seemore;
	private TextView tv_index, tv_unlogprice;
	private LinearLayout ll_marketprice;

	private RelativeLayout tab_navigation;
	private ProgressBar pb;
	private LinearLayout ll_sellprice;

	private ProgressWebView webview;

	private MyViewPager pager;
	/**
	 * Falls back to an empty string when the intent has no productId; loadWeb then skips loading
	 * the page.
	 */
	private String productId = "";// 用商品id从网络加载数据
	/**
	 * Holds the last successful detail reply so onEventMainThread can re-render it after a login
	 * without a new request; it stays empty until the first reply arrives.
	 */
	private String productDetailJson = "";// 把json数据缓存下来处理
	private boolean isBuyenable = true;// 是否可以购买标志
	/**
	 * Decides whether tapping iv_care calls cancelFavorite or addFavorite; only a successful
	 * favourite reply or a detail parse changes it.
	 */
	private boolean is_cared = false;// 是否被关注
	/**
	 * Cart count parsed from the detail reply's Qty, used only to pick the badge text.
	 */
	private int buyNum = 0;
	private int Type = 0;
	private String Qty = "0";
	private DisplayImageOptions options;
	private Button btn_addcart;
	private Button btn_easybuy;
	private ImageButton ib_dialog;
	private ProductDetailBean productDetailBean;
	/**
	 * The rows that add-to-cart reads; built from TypeList and later replaced wholesale by
	 * processDetail when another warehouse is chosen.
	 */
	private List<ProductDetailBean1> productDetailBean1List;// 商品详情一级数据列表
	/**
	 * Reassigned for each TypeList entry, so after parsing it refers only to the last model's
	 * rows.
	 */
	private List<ProductDetailBean2> productDetailBean2List;// 商品详情二级

	/**
	 * Built fresh by processDetail, one entry per distinct ProductModel.
	 */
	private List<ProductDetailBean1> productDetailBean1List2;// 商品详情一级数据列表
	private List<ProductDetailBean2> productDetailBean2List2;// 商品详情二级
	/**
	 * Set by the MyAdapter constructor to the list that adapter shows, so totals always follow the
	 * most recently created MyAdapter.
	 */
	private List<ProductDetailBean1> tempList;// 当前显示的一级数据列表
	/**
	 * Overwritten for every model row MyAdapter binds, so it refers only to the last grid adapter
	 * created.
	 */
	private CatergorAdapter2 fenLeiAdapter2;
	private ImageView iv_care;
	private TextView text_index;
	private CheckBox myCheckBox;

	private ImageView buyImg;// 商品
	private TextView tv_user;// 底部导航用户
	private TextView tv_cart;// 底部导航购物车
	private TextView total_price, total_amount;
	private TextView promotion_goods_text;
	private BadgeView badgeView;
	/**
	 * Flipped by taps on promotionLayout and pushed into myCheckBox.
	 */
	private boolean isChecked;
	private LinearLayout promotionLayout;
	private ListView myListView;
	private DetailsListView mListView2;
	private MyAdapter myAdapter;
	private View v_seemore;
	/**
	 * Filled in when ListViewAdapter binds row 0, and shown as the promotion line whenever the
	 * checkbox is unchecked.
	 */
	private String promotionText;
	/**
	 * False only for the first onItemSelected call in this activity's life, so the selection the
	 * spinner makes on its own when its adapter is first set sends no SKU request; every later
	 * selection does.
	 */
	private boolean checkSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// inital must run before initView because initView sizes the pager and margins from width
		// and height. browseRecord needs productId and UserId from inital. Detail data is loaded
		// in onResume, not here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		inital();
		initView();
		browseRecord();// 商品浏览记录
	}

	/**
	 * 初始化变量
	 * 
	 */
	private void inital() {
		// Paired with unregister in onDestroy; while registered, EventFirst posts reach
		// onEventMainThread.
		EventBus.getDefault().register(this);

		// Screen size in pixels drives the pager size and the top margin of v_seemore.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕高度（像素）
		width = metric.widthPixels; // 屏幕宽度（像素）

		http = new HttpUtils();
		// An empty UserId means not logged in; every login check in this class compares it with
		// the empty string.
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");
		String productIdTemp = getIntent().getStringExtra("productId");
		Type = getIntent().getIntExtra("Type", 0);
		isBuyenable = getIntent().getBooleanExtra("isBuyenable", true);

		// A missing extra becomes an empty string so the equals checks on productId never meet
		// null.
		if (null == productIdTemp) {
			productIdTemp = "";
		}
		productId = productIdTemp;
	}

	private void initView() {
		// 处理测量视图
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		text_price1 = (TextView) findViewById(R.id.text_price1);
		text_price2 = (TextView) findViewById(R.id.text_price2);
		tv_ishavegoods = (TextView) findViewById(R.id.tv_ishavegoods);
		product_detail_name = (TextView) findViewById(R.id.product_detail_name);
		sp_sendloc = (Spinner) findViewById(R.id.sp_sendloc);
		tv_seemore = (TextView) findViewById(R.id.tv_seemore);

		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_unlogprice = (TextView) findViewById(R.id.tv_unlogprice);
		ll_marketprice = (LinearLayout) findViewById(R.id.ll_marketprice);
		text_index = (TextView) findViewById(R.id.text_index);

		pb = (ProgressBar) findViewById(R.id.pb);
		ll_sellprice = (LinearLayout) findViewById(R.id.ll_sellprice);

		webview = (ProgressWebView) findViewById(R.id.webview);

		pager = (MyViewPager) findViewById(R.id.pager);
		// Makes the pager a square half the screen wide, for example 540 by 540 pixels on a
		// 1080-pixel-wide screen.
		ViewGroup.LayoutParams params1 = pager.getLayoutParams();
		params1.height = width / 2;
		params1.width = width / 2;
		pager.setLayoutParams(params1);

		btn_addcart = (Button) findViewById(R.id.btn_addcart);
		btn_easybuy = (Button) findViewById(R.id.btn_easybuy);

		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		// The badge sits on the cart tab; processProductDetail and processAddtoCart set its text
		// or hide it.
		badgeView = new BadgeView(this, tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

		mListView2 = (DetailsListView) findViewById(R.id.list2);

		total_price = (TextView) findViewById(R.id.total_price);
		total_amount = (TextView) findViewById(R.id.total_amount);

		promotion_goods_text = (TextView) findViewById(R.id.promotion_goods_text);
		myListView = (ListView) findViewById(R.id.listview);

		// 是否勾选促销品
		myCheckBox = (CheckBox) findViewById(R.id.checkBox);
		myCheckBox.setChecked(false);
		// Checked shows the fixed promotion heading and the list of promotion products; unchecked
		// restores promotionText and hides the list.
		myCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							promotion_goods_text
									.setText(getResources()
											.getString(
													R.string.promotion_goods_text));
							if (myListView.getVisibility() == View.GONE) {
								myListView.setVisibility(View.VISIBLE);
							}
						} else {
							promotion_goods_text.setText(promotionText);
							if (myListView.getVisibility() == View.VISIBLE) {
								myListView.setVisibility(View.GONE);
							}
						}
					}
				});

		promotionLayout = (LinearLayout) findViewById(R.id.promotion_layout);
		// Lets a tap anywhere on the promotion row toggle the checkbox, which runs the checkbox
		// listener above.
		promotionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isChecked = !isChecked;
				myCheckBox.setChecked(isChecked);
			}
		});

		iv_care = (ImageView) findViewById(R.id.iv_care);
		tab_navigation = (RelativeLayout) findViewById(R.id.tab_navigation);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ib_dialog = (ImageButton) findViewById(R.id.ib_dialog);
		v_seemore = findViewById(R.id.v_seemore);

		// Measured now so onClick and the margin below can use these heights before the first
		// layout pass.
		tab_navigation.measure(w, h);
		ib_dialog.measure(w, h);
		tv_seemore.measure(w, h);

		ViewGroup.MarginLayoutParams paramsV = (ViewGroup.MarginLayoutParams) v_seemore
				.getLayoutParams();
		// Pushes v_seemore down to roughly the bottom of the first screen. Example: height 1920,
		// width 1080, a 120-pixel navigation bar, 60dp equal to 180 pixels and a 72-pixel status
		// bar give 1920 - 540 - 120 - 180 - 2 - 72 = 1006. Small screens that go negative are
		// clamped to 0.
		int vheight = height - width / 2 - tab_navigation.getMeasuredHeight()
				- DensityUtil.dip2px(this, 60f) - 2 - getStatusBarHeight();
		if (vheight < 0) {
			vheight = 0;
		}
		paramsV.setMargins(0, vheight, 0, 0);
		v_seemore.setLayoutParams(paramsV);

		// All of these ids are handled in the switch in onClick.
		ll_back.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		btn_easybuy.setOnClickListener(this);
		btn_addcart.setOnClickListener(this);
		iv_care.setOnClickListener(this);

	}

	public int getStatusBarHeight() {
		// Looks the system status_bar_height dimension up by name; if the resource is not found
		// the id is 0 and the method returns 0.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void loadWeb() {
		// 网络在onresume中判断
		WebSettings websettings = webview.getSettings();
		websettings.setUseWideViewPort(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		websettings.setLoadWithOverviewMode(true);
		websettings.setUseWideViewPort(true);
		// Adds a marker to whatever agent string the WebView currently reports, so the server can
		// tell requests from this screen.
		String user_agent = websettings.getUserAgentString();
		websettings.setUserAgentString(user_agent + " ProductDetailsActivity");

		// With no product id nothing is loaded and no client is installed.
		if (!productId.equals("")) {
			webview.loadUrl("http://b2b.vendor.example/MShop/p/ds/" + productId);
			// Installed so that link taps inside the description page stay in this WebView; see
			// HelloWebViewClient.
			webview.setWebViewClient(new HelloWebViewClient());
		}
	}

	/**
	 * Absolute image URLs built from the comma-separated ImageUrl; the pager and the page counter
	 * both read its length.
	 */
	private String[] imageUrls;
	/**
	 * Raw comma-separated image path list from the reply; ImagePagerActivity receives this string
	 * unchanged.
	 */
	private String ImageUrl = "";
	/**
	 * Page the pager opens on; nothing in this class changes it from 0.
	 */
	private int pagerPosition = 0;

	private void processProductDetail(String json) {
		// Parses the reply twice: a Gson bean drives the favourite icon, stock text and warehouse
		// spinner, then a JSONObject drives everything else. A JSONException stops the second pass
		// wherever it happens, but code and msg are read first, so a code "1" reply still shows
		// its message.
		String code = "";
		String msg = "";
		try {
			productDetailBean = GsonTools.changeGsonToBean(json,
					ProductDetailBean.class);
			// Only a code "0" reply updates favourite state, stock text and the spinner; the
			// JSONObject pass below runs regardless.
			if (productDetailBean.code.equals("0")) {
				if (productDetailBean.data.IsFav.equals("true")) {
					iv_care.setImageResource(R.drawable.care_detail_pressed);
					is_cared = true;
				} else {
					iv_care.setImageResource(R.drawable.care_detail_normal);
					is_cared = false;
				}
				if (productDetailBean.data.IsHaveGoods.equals("true")) {
					tv_ishavegoods.setText("库存：有货");
				} else {
					tv_ishavegoods.setText("库存：无货");
				}

				// Spinner entries follow LstStock order, so a spinner position is also the
				// LstStock index used to look up StockCode when a warehouse is picked.
				String[] mItems = new String[productDetailBean.data.LstStock
						.size()];
				for (int i = 0; i < productDetailBean.data.LstStock.size(); i++) {
					mItems[i] = productDetailBean.data.LstStock.get(i).StockName;
				}

				ArrayAdapter<String> adapterSp = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, mItems);
				sp_sendloc.setAdapter(adapterSp);
				adapterSp
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				sp_sendloc
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Keeps the spinner visible after every selection callback.
								parent.setVisibility(View.VISIBLE);
								if (checkSpinner) {
									// Asks for the SKUs held in the chosen warehouse; a failed
									// request is ignored and the list stays as it was.
									RequestParams params = new RequestParams();
									params.addBodyParameter("ACTION",
											"GETPRODUCTSKUBYSTOCK");
									params.addBodyParameter("ProductId",
											productId);
									params.addBodyParameter(
											"StockCode",
											productDetailBean.data.LstStock
													.get(position).StockCode);

									String urlString = "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?";

									http.send(
											HttpRequest.HttpMethod.POST,
											urlString,
											params,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException exception,
														String message) {
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													processDetail(responseInfo.result);
												}
											});
								}
								checkSpinner = true;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
								parent.setVisibility(View.VISIBLE);
							}
						});
			}

			// Second pass over the same text; code and msg are read before data so the toast at
			// the end works even if the data keys are missing.
			JSONObject jsonObject = new JSONObject(json);
			code = jsonObject.get("code").toString();
			msg = jsonObject.get("msg").toString();
			JSONObject jb = jsonObject.getJSONObject("data");

			jb.get("ProductId").toString();
			// Badge rule: 0 hides it, 100 or more shows "99+", anything else shows the number, for
			// example 7 gives "7" and 150 gives "99+".
			Qty = jb.get("Qty").toString().trim();
			buyNum = Integer.parseInt(Qty);
			if (buyNum == 0) {
				badgeView.hide();
			} else if (buyNum >= 100) {
				badgeView.setText("99+");
				badgeView.show();
			} else {
				badgeView.setText(buyNum + "");
				badgeView.show();
			}
			String ProductName = jb.get("ProductName").toString();
			ImageUrl = jb.get("ImageUrl").toString();
			String MarketPrice = jb.get("MarketPrice").toString();
			String DiscountPrice = jb.get("DiscountPrice").toString();
			product_detail_name.setText(ProductName);

			// Guests see only tv_unlogprice; logged-in users see the market price with a currency
			// sign and the discount price.
			if (UserId.equals("")) {
				ll_sellprice.setVisibility(View.GONE);
				ll_marketprice.setVisibility(View.GONE);
				tv_unlogprice.setVisibility(View.VISIBLE);
			} else {
				tv_unlogprice.setVisibility(View.GONE);
				ll_sellprice.setVisibility(View.VISIBLE);
				ll_marketprice.setVisibility(View.VISIBLE);
				text_price1.setText("￥" + MarketPrice);
				text_price2.setText(DiscountPrice);
			}

			// Each comma-separated path gets the image host prefixed, so "/a.jpg,/b.jpg" becomes
			// two absolute URLs and a two-page pager.
			imageUrls = ImageUrl.split(",");
			for (int i = 0; i < imageUrls.length; i++) {
				imageUrls[i] = "http://b2b.vendor.example" + imageUrls[i];
			}
			text_index.setVisibility(View.VISIBLE);

			// Used by every ImagePagerAdapter page: empty or failed URIs show no_image, nothing is
			// cached in memory and images fade in over 300 ms.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image)
					.resetViewBeforeLoading(true).cacheInMemory(false)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			pager.setAdapter(new ImagePagerAdapter(imageUrls));
			pager.setCurrentItem(pagerPosition);
			text_index.setVisibility(View.VISIBLE);
			// The counter starts at page 1 because the pager opens on pagerPosition 0.
			text_index.setText("1/" + imageUrls.length);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				@Override
				public void onPageSelected(int arg0) {
				}
				@Override
				public void onPageScrolled(int position, float arg1, int arg2) {
					int i = position + 1;
					text_index.setVisibility(View.VISIBLE);
					text_index
							.setText(String.valueOf(i) + "/" + imageUrls.length);
				}
			});
			// A 50 by 50 copy of the first image; onClick builds a fresh 35 by 35 one before
			// running the cart animation.
			buyImg = new ImageView(this);
			ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(50, 50);
			buyImg.setLayoutParams(mParams);
			ImageLoader.getInstance().displayImage(
					"http://b2b.vendor.example" + ImageUrl.split(",")[0], buyImg);

			// Each TypeList model becomes a ProductDetailBean1 with one ProductDetailBean2 per
			// SKU. Models with a null SKUList are dropped. When TypeList itself is null,
			// productDetailBean1List keeps its earlier value, and add-to-cart does nothing while
			// that value is still null.
			if (!jb.isNull("TypeList")) {
				JSONArray jsonarray = jb.getJSONArray("TypeList");

				productDetailBean1List = new ArrayList<ProductDetailBean1>();
				for (int j = 0; j < jsonarray.length(); j++) {
					ProductDetailBean1 bean1 = new ProductDetailBean1();
					JSONObject object = jsonarray.getJSONObject(j);
					String TypeName = object.getString("TypeName");
					bean1.setTypeName(TypeName);

					if (!object.isNull("SKUList")) {
						productDetailBean2List = new ArrayList<ProductDetailBean2>();
						JSONArray jarray = object.getJSONArray("SKUList");
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject ot = jarray.getJSONObject(i);
							ProductDetailBean2 bean2 = new ProductDetailBean2();
							// This local String hides the android.graphics.Color import for the
							// rest of the loop body.
							String Color = ot.getString("Color");
							JSONArray jarray1 = ot.getJSONArray("SAU");
							String DiscountPrice1 = ot.getString(
									"DiscountPrice");
							String SKUCode = ot.getString("SKUCode");
							String Stock = ot.getString("Stock");
							bean2.setStock(Stock);
							bean2.setSKUCode(SKUCode);
							bean2.setColor(Color);
							// The first SAU value is the default packaging; SAUa keeps every value
							// for the packaging dialog. An empty SAU array makes get(0) throw
							// JSONException, which ends the whole parse.
							bean2.setSAU(jarray1.get(0).toString());
							bean2.setIsShow(ot.getString("IsShow"));

							String[] SAUa = new String[jarray1.length()];

							for (int h = 0; h < jarray1.length(); h++) {
								SAUa[h] = jarray1.getString(h);
							}

							bean2.setSAUa(SAUa);
							bean2.setDiscountPrice(DiscountPrice1);
							// Every row starts at quantity "0", so add-to-cart skips it until the
							// user changes it.
							bean2.setNumber("0");
							productDetailBean2List.add(bean2);
						}
						bean1.setProductDetailBean2List(productDetailBean2List);
						productDetailBean1List.add(bean1);
					}
				}

				// Creating MyAdapter also points tempList at this list, which the totals are
				// computed from.
				if (productDetailBean1List.size() > 0) {
					myAdapter = new MyAdapter(ProductDetailActivity.this,
							productDetailBean1List);
					mListView2.setAdapter(myAdapter);
				}
			}
			// A missing LstExecuteProductDiscount key throws JSONException and skips the promotion
			// section.
			JSONArray executeProductArray = jb
					.getJSONArray("LstExecuteProductDiscount");

			int listLenth = executeProductArray.length();

			if (listLenth == 0) {
				promotionLayout.setVisibility(View.GONE);
			} else {
				final List<PromotionProductBean> executeProductList = new ArrayList<PromotionProductBean>();
				for (int i = 0; i < listLenth; i++) {
					JSONObject jobject = executeProductArray
							.getJSONObject(i);
					String productId = jobject.getString("DiscountProductId");
					String imageUrl = jobject.getString("ProductFreePic");
					String productName = jobject.getString("ProductName");
					String discountValue = jobject.getString("DiscountValue");
					String purSkuQuantity = jobject
							.getString("PurSkuQuantity");

					PromotionProductBean itembean = new PromotionProductBean();

					// DiscountProductId must be an integer string, since it is parsed into the
					// bean's int id.
					itembean.setId(Integer.parseInt(productId));
					itembean.setProductFreePic("http://b2b.vendor.example" + imageUrl);
					itembean.setProductName(productName);
					itembean.setDiscountValue(discountValue);
					itembean.setPurSkuQuantity(purSkuQuantity);
					executeProductList.add(itembean);
				}

				if (executeProductList.size() > 0) {
					promotionLayout.setVisibility(View.VISIBLE);
					ListViewAdapter adapter = new ListViewAdapter(
							ProductDetailActivity.this, executeProductList);
					myListView.setAdapter(adapter);
					// Sizes the list to all its rows at once; it also binds row 0, which sets
					// promotionText before it is shown below.
					setListViewHeightBasedOnChildren(myListView);
					myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A promotion row opens another instance of this activity for the
							// promoted product, always marked as buyable.
							String ProductId = executeProductList.get(position)
									.getId() + "";
							Intent intent = new Intent();
							intent.putExtra("productId", ProductId);
							intent.putExtra("isBuyenable", true);
							intent.setClass(ProductDetailActivity.this,
									ProductDetailActivity.class);
							startActivity(intent);
						}
					});
					promotion_goods_text.setText(promotionText);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only code "1" shows the server message; any other nonzero code is silent.
		if (!code.equals("0")) {
			if (code.equals("1")) {
				Toast.makeText(ProductDetailActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// With no adapter the height is left untouched.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Sums each row's natural height plus one divider between each pair of rows, for example
		// three 100-pixel rows with a 1-pixel divider give 302. This class calls it only with a
		// non-empty list.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Passing null for convertView makes the adapter build a fresh row for measuring;
			// measure(0, 0) uses UNSPECIFIED in both directions.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/*
	 * 选择包装方式
	 */
	private void showChoose(final String[] item, final TextView textview,
			final int list_pos, final int list1_poss, final View v) {
		// list_pos is the model index and list1_poss the row index, addressing the same bean in
		// productDetailBean1List and in tempList. The chosen packaging is written to both lists
		// and the total is recomputed, because SAU multiplies the quantity.
		final CharSequence[] items = item;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("修改包装方式");

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				productDetailBean1List.get(list_pos).getProductDetailBean2List()
						.get(list1_poss).setSAU(items[item].toString());
				tempList.get(list_pos).getProductDetailBean2List()
						.get(list1_poss).setSAU(items[item].toString());
				/* 刷新显示 */
				ViewPager2 holder = (ViewPager2) v.getTag();
				holder.text_fangshi.setText(items[item].toString());
				toTotalPrice(total_price, total_amount, tempList);
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/*
	 * 订单结算总价计算
	 */
	private void toTotalPrice(TextView total_price, TextView total_amount,
			List<ProductDetailBean1> tempList2) {
		// For each row, units = quantity × SAU and cost = units × DiscountPrice. Example: quantity
		// 3, SAU "12" and price "2.5" add 36 units and 90.00. A null or empty quantity counts as
		// 0; SAU must parse as an int and DiscountPrice as a double.
		double result = 0;
		int amount = 0;
		int index = tempList2.size();
		for (int i = 0; i < index; i++) {
			int tempIndex = tempList2.get(i).getProductDetailBean2List().size();
			for (int j = 0; j < tempIndex; j++) {
				int temp = 0;
				String number = tempList2.get(i).getProductDetailBean2List()
						.get(j).getNumber();
				if (null == number || number.equals("")) {
					temp = 0;
				} else {
					temp = Integer.valueOf(tempList2.get(i)
							.getProductDetailBean2List().get(j).getNumber());
				}
				double data = temp
						* Integer.valueOf(tempList2.get(i)
								.getProductDetailBean2List().get(j).getSAU())
						* Double.valueOf(tempList2.get(i)
								.getProductDetailBean2List().get(j)
								.getDiscountPrice());
				double temp1 = temp
						* Integer.valueOf(tempList2.get(i)
								.getProductDetailBean2List().get(j).getSAU());
				// temp1 is a double; the compound assignment narrows it back to int.
				amount += temp1;
				result += data;
			}
		}
		// The total bar is hidden while nothing is selected; guests see a placeholder instead of
		// the sum.
		if (amount == 0) {
			findViewById(R.id.total_price_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.total_price_layout).setVisibility(View.VISIBLE);
			if (UserId.equals("")) {
				total_price.setText("￥ 未登录");
			} else {
				total_price.setText("￥ " + String.format("%.2f", result));
			}
			total_amount.setText(String.valueOf(amount));
		}
	}

	@SuppressWarnings("static-access")
	private void processAddtoCart(String json) {
		try {
			CommonBean commonBean = GsonTools.changeGsonToBean(json,
					CommonBean.class);
			// data carries the new cart count as a string: above 99 shows "99+", "0" or null hides
			// the badge, anything else is shown as is. A non-numeric count throws and is caught
			// below, leaving the badge unchanged.
			if (commonBean.code.equals("0")) {
				if (commonBean.data != null) {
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
				Toast.makeText(this, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getProductDetail() {
		// The progress bar is cleared in both callbacks.
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GETPRODUCTDETAIL");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("ProductId", productId);
		// CustCode is sent as the literal text "null".
		params.addBodyParameter("CustCode", "null");

		String urlString = "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?";

		http.send(HttpRequest.HttpMethod.POST, urlString, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						pb.setVisibility(View.GONE);
						Toast.makeText(ProductDetailActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("商品详情" + responseInfo.result);
						// Parsing runs before caching, and the cache then holds this reply for
						// onEventMainThread to reuse after a login.
						processProductDetail(responseInfo.result);
						productDetailJson = responseInfo.result;
						pb.setVisibility(View.GONE);
					}
				});
	}

	private void processAddFavorite(String json) {
		try {
			AddFavoriteBean addFavoriteBean = GsonTools.changeGsonToBean(json,
					AddFavoriteBean.class);
			// Only code "0" marks the product as favourited; any other code leaves the icon and
			// is_cared as they were.
			if (addFavoriteBean.code.equals("0")) {
				Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
				iv_care.setImageResource(R.drawable.care_detail_pressed);
				is_cared = true;
			} else {
				Toast.makeText(this, "关注失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processcancelFavorite(String json) {
		System.out.println("取消收藏" + json);
		try {
			AddFavoriteBean addFavoriteBean = GsonTools.changeGsonToBean(json,
					AddFavoriteBean.class);
			// Mirrors processAddFavorite: code "0" clears the favourite state, anything else only
			// shows a toast.
			if (addFavoriteBean.code.equals("0")) {
				Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
				iv_care.setImageResource(R.drawable.care_detail_normal);
				is_cared = false;
			} else {
				Toast.makeText(this, "取消关注失败", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加入购物车
	 */
	private void addtoCart(String sku) {
		// sku is the semicolon-joined SKU@SAU@quantity string that onClick builds; the reply goes
		// to processAddtoCart to update the badge.
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "AddCart");
		params.addBodyParameter("Sku", sku);
		params.addBodyParameter("UserId", UserId);

		String urlString = "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?";

		http.send(HttpRequest.HttpMethod.POST, urlString, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						Toast.makeText(
								ProductDetailActivity.this,
								getResources()
										.getString(R.string.internet_notgeili),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processAddtoCart(responseInfo.result);
					}
				});
	}

	private void addFavorite() {
		// A failed request is ignored, so the icon keeps its current state.
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "AddMyFavorite");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("ProductId", productId);

		String urlString = "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?";

		http.send(HttpRequest.HttpMethod.POST, urlString, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processAddFavorite(responseInfo.result);
					}
				});
	}

	private void cancelFavorite() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "DELETEFAVNEW");
		// This action takes the user id under the key Uid rather than UserId.
		params.addBodyParameter("Uid", UserId);
		params.addBodyParameter("ProductId", productId);

		String urlString = "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?";

		http.send(HttpRequest.HttpMethod.POST, urlString, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processcancelFavorite(responseInfo.result);
					}
				});
	}

	// 利用EventBus，onEventMainThread的方法名默认是固定的，不可以随意更改
	public void onEventMainThread(EventFirst event) {
		// The posted user id replaces the current one, so an empty id marks a logout. After a
		// login the cached reply is parsed again to show prices; this builds new rows with every
		// quantity back at "0", which is why the total bar is hidden too.
		UserId = event.getUserid();// 登录后更新登录状态
		if (event.isIsFinishAll()) {
			finishToMain();
		}
		if (!UserId.equals("")) {
			processProductDetail(productDetailJson);
			findViewById(R.id.total_price_layout).setVisibility(View.GONE);

		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the cart, user and favourite controls, and on add-to-cart, open the login dialog
		// first when UserId is empty.
		switch (v.getId()) {
		case R.id.ll_back:
			finishThis();
			break;

		case R.id.ib_dialog:
			// The vertical offset centres the popup against the button inside the navigation bar,
			// for example (120 - 80) / 2 = 20 pixels.
			final HomePopupWindow morePopWindow = new HomePopupWindow(
					ProductDetailActivity.this);
			/* 显示窗口 */
			morePopWindow
					.showPopupWindow(
							ib_dialog,
							(tab_navigation.getMeasuredHeight() - ib_dialog
									.getMeasuredHeight()) / 2);

			break;
		case R.id.tv_index:
			// Tells listeners to switch to the home tab before this screen finishes back to the
			// main screen.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			finishToMain();
			break;
		case R.id.tv_cart:
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(
						ProductDetailActivity.this,
						R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				Intent intent = new Intent(ProductDetailActivity.this,
						ShoppingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.tv_user:
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(
						ProductDetailActivity.this,
						R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				Intent intent = new Intent(ProductDetailActivity.this,
						PersonInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
			break;
		case R.id.iv_care// 关注
		:
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(
						ProductDetailActivity.this,
						R.style.LoginDialogTheme, 0);
				dialog.show();
			} else if (is_cared) {
				cancelFavorite();
			} else {
				addFavorite();
			}
			break;
		case R.id.btn_addcart:
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(
						ProductDetailActivity.this,
						R.style.LoginDialogTheme, 0);
				dialog.show();
			} else if (null != productDetailBean1List) {

				// Every row whose quantity is not "0" adds ";SKU@SAU@quantity", for example two
				// rows give ";A1@12@3;B2@6@1" with the leading semicolon kept.
				int lenght = productDetailBean1List.size();
				StringBuffer sb = new StringBuffer();

				for (int i = 0; i < lenght; i++) {

					int lenght1 = productDetailBean1List.get(i)
							.getProductDetailBean2List().size();
					for (int j = 0; j < lenght1; j++) {
						if (!productDetailBean1List.get(i)
								.getProductDetailBean2List().get(j)
								.getNumber().toString().equals("0")) {
							sb.append(";");
							sb.append(productDetailBean1List.get(i)
									.getProductDetailBean2List().get(j)
									.getSKUCode().toString());
							sb.append("@");
							sb.append(productDetailBean1List.get(i)
									.getProductDetailBean2List().get(j)
									.getSAU().toString());
							sb.append("@");
							sb.append(productDetailBean1List.get(i)
									.getProductDetailBean2List().get(j)
									.getNumber().toString());
						}
					}
				}
				System.out.println("加入购物车拼接的数据：" + sb.toString());
				// No row with a quantity means nothing is sent and the user is asked to pick a
				// specification and amount.
				if (sb.toString().trim().equals("")) {
					Toast.makeText(this, "请选择商品规格和数量", Toast.LENGTH_SHORT)
							.show();
				} else {
					addtoCart(sb.toString());
					// The flying image starts at the screen centre and ends at the cart tab.
					int[] start_location = new int[2];// 动画起点坐标，取屏幕中心
					int srceenW = this.getWindowManager().getDefaultDisplay()
							.getWidth();
					int screenH = this.getWindowManager().getDefaultDisplay()
							.getHeight();
					start_location[0] = srceenW / 2;
					start_location[1] = screenH / 2;
					buyImg = new ImageView(this);
					ViewGroup.LayoutParams mParams1 = new ViewGroup.LayoutParams(35, 35);
					buyImg.setLayoutParams(mParams1);
					ImageLoader.getInstance().displayImage(
							"http://b2b.vendor.example" + ImageUrl.split(",")[0], buyImg);
					CommMethod.setAnim(buyImg, start_location, this, tv_cart);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 商品浏览量上传
	 */
	private void browseRecord() {
		// Sent once from onCreate, possibly with an empty UserId; both outcomes are ignored. This
		// action's key is spelled Action, unlike the ACTION used by the other requests.
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "LOGPRODUCTBROWSE");
		params.addBodyParameter("UserId", UserId);
		params.addBodyParameter("ProductId", productId);
		String urlString = "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?";
		HttpRequestClient.post(urlString, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Keeps link navigation inside the description WebView and hides the keyboard when a new page
	 * starts.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true means the WebView never navigates by itself; a link is loaded in this
			// view only while connected, otherwise the tap does nothing.
			if (isNetworkConnected(ProductDetailActivity.this)) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			view.requestFocus();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Hides any soft keyboard as soon as a new page begins loading.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * One page per absolute image URL; tapping any page opens ImagePagerActivity with the raw
	 * ImageUrl list.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		/**
		 * Reassigned for each page created, so it refers only to the most recently built page.
		 */
		private ImageView dragImageView;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.item_detailpager_image, view, false);
			assert imageLayout != null;
			dragImageView = (ImageView) imageLayout.findViewById(R.id.image);
			dragImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductDetailActivity.this,
							ImagePagerActivity.class);
					intent.putExtra("image_url", ImageUrl);
					startActivity(intent);
				}
			});
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			// Uses the shared options from processProductDetail, so these pages must not be
			// created before that parse assigns them; the spinner shows until loading ends either
			// way.
			ImageLoader.getInstance().displayImage(images[position],
					dragImageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			// instantiateItem returns the inflated layout itself, which is why isViewFromObject
			// can compare by equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	/**
	 * Holds one SKU row's views; the row and its controls carry it as their tag so click handlers
	 * find their own row. watcher is kept so it can be removed when the row is reused for another
	 * position.
	 */
	public class ViewPager2 {
		TextView text_jian;
		RelativeLayout text_fangshi_layout;
		TextView text_fangshi;
		TextView text_jia;
		TextView text_kucun;
		TextView text_yanse;
		TextView text_price;
		EditText edit;
		ImageView image;
		TextWatcher watcher;
	}

	/**
	 * Shows one model's SKU rows in a grid. position1 is that model's index and, with the row
	 * position, addresses the same bean in productDetailBean1List and tempList. holder is one
	 * field shared by getView and the click handlers.
	 */
	private class CatergorAdapter2 extends BaseAdapter {
		private List<ProductDetailBean2> fenLei2List3;
		private LayoutInflater layoutInflater;
		private int position1;
		private Context context;
		ViewPager2 holder;

		CatergorAdapter2(Context context,
				List<ProductDetailBean2> productDetailBean11List, int poss) {
			this.fenLei2List3 = productDetailBean11List;
			this.position1 = poss;
			this.context = context;

		}

		@Override
		public int getCount() {
			return fenLei2List3.size();
		}

		@Override
		public Object getItem(int position) {
			return fenLei2List3.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh holder is made every call, but a recycled row replaces it with the holder
			// stored in its tag.
			holder = new ViewPager2();
			layoutInflater = LayoutInflater.from(ProductDetailActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.productdetails_item2, null);
				holder.text_fangshi_layout = (RelativeLayout) convertView.findViewById(R.id.text_fangshi_layout);
				holder.text_price = (TextView) convertView
						.findViewById(R.id.text_price);
				holder.text_fangshi = (TextView) convertView
						.findViewById(R.id.text_fangshi);
				holder.text_yanse = (TextView) convertView
						.findViewById(R.id.text_yanse);
				holder.text_kucun = (TextView) convertView
						.findViewById(R.id.text_kucun);
				holder.text_jian = (TextView) convertView
						.findViewById(R.id.text_jian);
				holder.text_jia = (TextView) convertView
						.findViewById(R.id.text_jia);
				holder.edit = (EditText) convertView.findViewById(R.id.edit);
				convertView.setTag(holder);
				holder.text_jian.setTag(holder);
				holder.text_jia.setTag(holder);
				holder.text_price.setTag(holder);
				holder.edit.setTag(holder);

				holder.text_yanse.setTag(holder);
				holder.text_fangshi.setTag(holder);
				holder.text_fangshi_layout.setTag(holder);
			} else {
				holder = (ViewPager2) convertView.getTag();
				holder.edit.setTag(holder);
			}
			// The label starts at the first packaging option; a change made in showChoose updates
			// the bean's SAU, not SAUa.
			holder.text_fangshi.setText(fenLei2List3.get(position).getSAUa()[0]
					.toString());
			/* 选择包装方式设置 */
			holder.text_fangshi_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// showChoose receives the model index and this row's index so it can update
					// the matching beans in both lists.
					showChoose(fenLei2List3.get(position).getSAUa(),
							holder.text_fangshi, position1, position, v);
				}
			});

			holder.text_kucun.setText(fenLei2List3.get(position).getStock()
					.toString());
			// An IsShow of "null" or empty shows the plain colour. Otherwise the fixed suffix is
			// appended and coloured red, for example a colour "Red" keeps characters 0 to 3 in
			// monospace and the suffix from 3 to the end in red.
			if (fenLei2List3.get(position).getIsShow().toString().equals("null")
					|| fenLei2List3.get(position).getIsShow().toString()
							.equals("")) {
				holder.text_yanse.setText(fenLei2List3.get(position).getColor()
						.toString());
			} else {
				String str = fenLei2List3.get(position).getColor().toString()
						+ "(满减)";
				SpannableString msp = new SpannableString(str);
				int end1 = fenLei2List3.get(position).getColor().toString()
						.length();
				int end2 = str.length();
				msp.setSpan(new TypefaceSpan("monospace"), 0, end1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new ForegroundColorSpan(Color.RED), end1, end2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.text_yanse.setText(msp);

			}
			// Guests see a placeholder instead of the row price.
			if (UserId.equals("")) {
				holder.text_price.setText("￥未登录");
			} else {
				holder.text_price.setText("￥"
						+ fenLei2List3.get(position).getDiscountPrice()
								.toString());
			}

			// 减按键点击
			holder.text_jian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag of the tapped minus button is this row's holder, so the handler
					// works on the right row even after the shared field has moved on.
					holder = (ViewPager2) v.getTag();

					String edit = holder.edit.getText().toString();
					// "0" stays as it is and empty becomes "0". Otherwise the text is decremented,
					// for example "3" becomes "2"; setText also fires the row's TextWatcher, which
					// writes the same quantity and total, and the lines after it write them again.
					if (!edit.equals("0")) {
						if (edit.equals("")) {
							edit = "0";
							holder.edit.setText(Integer.parseInt(edit) + "");
						} else {
							holder.edit.setText(Integer.parseInt(edit) - 1
									+ "");
							productDetailBean1List.get(position1)
									.getProductDetailBean2List().get(position)
									.setNumber(Integer.parseInt(edit) - 1 + "");

							tempList.get(position1).getProductDetailBean2List()
									.get(position)
									.setNumber(holder.edit.getText().toString());

							toTotalPrice(total_price, total_amount, tempList);
						}
					}
				}
			});

			// 加按键点击
			holder.text_jia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holder = (ViewPager2) v.getTag();
					String edit = holder.edit.getText().toString();
					// Stops at exactly "99999"; empty becomes "1", recorded by the TextWatcher.
					// Otherwise the value goes up by one, for example "4" becomes "5", in both
					// lists, and the total is recomputed.
					if (!edit.equals("99999")) {
						if (edit.equals("")) {
							edit = "0";
							holder.edit.setText(Integer.parseInt(edit) + 1
									+ "");
						} else {
							holder.edit.setText(Integer.parseInt(edit) + 1
									+ "");
							productDetailBean1List.get(position1)
									.getProductDetailBean2List().get(position)
									.setNumber(Integer.parseInt(edit) + 1 + "");

							tempList.get(position1).getProductDetailBean2List()
									.get(position)
									.setNumber(holder.edit.getText().toString());
							toTotalPrice(total_price, total_amount, tempList);
						}
					}
				}
			});

			// Copies whatever is typed into the row's beans in both lists and recomputes the
			// total. Emptying the field records "0" without recomputing the total. A leading zero
			// is stripped with setText, which fires this watcher again with the shorter text; a
			// negative value is reset to "0".
			class MyTextWatcher implements TextWatcher {
				private ViewPager2 mHolder;

				public MyTextWatcher(ViewPager2 holder) {
					mHolder = holder;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().equals("")) {
						productDetailBean1List.get(position1)
								.getProductDetailBean2List().get(position)
								.setNumber("0");

						tempList.get(position1).getProductDetailBean2List()
								.get(position).setNumber("0");
					} else {
						String ss = s.toString().trim();
						// 首位数字不能是0
						if (ss.length() > 1
								&& s.toString().trim().substring(0, 1).equals("0")) {
							ss = ss.substring(1, ss.length());
							mHolder.edit.setText(ss);
						}
						mHolder.edit.setSelection(ss.length());
						int i = Integer.parseInt(s.toString());
						if (i < 0) {
							mHolder.edit.setText("0");
							productDetailBean1List.get(position1)
									.getProductDetailBean2List().get(position)
									.setNumber("0");
							tempList.get(position1).getProductDetailBean2List()
									.get(position).setNumber("0");
						} else {
							String str = mHolder.edit.getText().toString();

							productDetailBean1List.get(position1)
									.getProductDetailBean2List().get(position)
									.setNumber(str);

							tempList.get(position1).getProductDetailBean2List()
									.get(position).setNumber(str);
							toTotalPrice(total_price, total_amount, tempList);
						}
					}
				}
			}

			holder.edit.removeTextChangedListener(holder.watcher);// 复用的行去掉上次绑定位置的监听
			// The new watcher belongs to this call's position and position1, so typing updates
			// only the bean this row now shows.
			holder.watcher = new MyTextWatcher(holder);
			holder.edit.addTextChangedListener(holder.watcher);
			return convertView;
		}
	}

	/**
	 * Lists the promotion products from LstExecuteProductDiscount, each showing its name,
	 * DiscountValue after an "x", the purchase quantity and the picture.
	 */
	private class ListViewAdapter extends BaseAdapter {

		private List<PromotionProductBean> list;
		private Context context;
		private LayoutInflater layoutInflater;

		ListViewAdapter(Context context,
				List<PromotionProductBean> productList) {
			list = productList;
			this.context = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder;

			if (convertView == null) {
				holder = new ListViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_promotionproductdetail, null);

				holder.product_name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.promotion_amount = (TextView) convertView
						.findViewById(R.id.promotion_amount);
				holder.promotion_amount2 = (TextView) convertView
						.findViewById(R.id.promotion_amount2);
				holder.product_image = (ImageView) convertView
						.findViewById(R.id.product_image);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			// 如果是首项赋给promotionText
			if (position == 0) {
				promotionText = list.get(position).getProductName().toString();
			}
			holder.product_name.setText(list.get(position).getProductName()
					.toString());
			holder.promotion_amount.setText("x"
					+ list.get(position).getDiscountValue());

			// PurSkuQuantity is formatted into the string resource as an int, so it must be an
			// integer string.
			holder.promotion_amount2.setText(context.getResources().getString(
					R.string.promotion_amount2,
					Integer.parseInt(list.get(position).getPurSkuQuantity())));
			ImageLoader.getInstance().displayImage(
					list.get(position).getProductFreePic().toString(),
					holder.product_image);
			return convertView;
		}

		public class ListViewHolder {
			TextView product_name;
			TextView promotion_amount;
			TextView promotion_amount2;
			ImageView product_image;
		}
	}

	/**
	 * One row per model, each holding a grid of that model's SKU rows. The constructor points
	 * tempList at the same list, so the total bar always follows the list this adapter shows.
	 */
	class MyAdapter extends BaseAdapter {
		private int[] imgId = { R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher, R.drawable.no_image, R.drawable.no_image };
		private Context context;
		private List<ProductDetailBean1> fenLei1List1;
		private GridView gridView;
		private ImageView imageView;
		private TextView textview;
		private LayoutInflater inflater;

		MyAdapter(Context context, List<ProductDetailBean1> fenLei1List) {
			this.context = context;
			this.fenLei1List1 = fenLei1List;
			tempList = fenLei1List;
		}

		@Override
		public int getCount() {
			return fenLei1List1.size();
		}

		@Override
		public Object getItem(int position) {
			return fenLei1List1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row and builds a new CatergorAdapter2, so SKU rows are
			// always rebuilt from the beans and show their stored state.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.productdetails_item1, null);
			gridView = (GridView) convertView.findViewById(R.id.gridview);

			textview = (TextView) convertView.findViewById(R.id.textview);
			textview.setText("型号:"
					+ fenLei1List1.get(position).getTypeName().toString());

			if (fenLei1List1.get(position).getProductDetailBean2List() != null
					&& fenLei1List1.get(position).getProductDetailBean2List()
							.size() > 0) {
				// Passing the model position lets each SKU row address its beans as
				// [position][row].
				fenLeiAdapter2 = new CatergorAdapter2(context, fenLei1List1
						.get(position).getProductDetailBean2List(), position);
				int i = fenLei1List1.get(position).getProductDetailBean2List()
						.size();
				System.out.println("商品详情二级list：" + i);
				gridView.setAdapter(fenLeiAdapter2);
			}
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		// Stops EventFirst delivery before the activity goes away.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads the details and the description page when online, so returning from
		// the cart refreshes the badge and rebuilds the rows at quantity "0".
		if (!CheckNetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		} else {
			getProductDetail();
			loadWeb();
		}
	}

	private void processDetail(String result) {
		// Groups the chosen warehouse's SKUs by ProductModel in order of first appearance, for
		// example models A, A, B give group A with two rows and group B with one. Any exception is
		// printed and leaves the current list in place, and a non-zero code is ignored.
		try {
			SkusBean skusBean = GsonTools.changeGsonToBean(result,
					SkusBean.class);
			if (skusBean.getCode().equals("0")) {
				List<String> tempString = new ArrayList<String>();
				productDetailBean1List2 = new ArrayList<ProductDetailBean1>();
				ProductDetailBean1 bean1 = null;
				int index = skusBean.getData().getSkus().size();
				if (skusBean.getData().getSkus() != null && index > 0) {
					for (int i = 0; i < index; i++) {
						SkusBean.Skus skus;
						// tempString records every model already seen, so only a model's first SKU
						// starts a new group.
						if (!tempString.contains(skusBean.getData().getSkus()
								.get(i).getProductModel())) {
							skus = skusBean.getData().getSkus().get(i);
							// 二级信息容器
							productDetailBean2List2 = new ArrayList<ProductDetailBean2>();
							// 一级信息容器
							bean1 = new ProductDetailBean1();
							// 二级信息 实体类
							ProductDetailBean2 bean2 = new ProductDetailBean2();

							// 设置二级信息
							bean2.setColor(skus.getColorValue());
							bean2.setDiscountPrice(skus.getDiscountPrice());
							bean2.setSAU(skus.getSAU());

							// 处理包装方式字符串数组
							String[] array = { skus.getSAU(),
									skus.getSkuPackageCar() };
							int length = array.length;
							String[] array2 = null;
							if (length > 0) {
								ArrayList<String> list = new ArrayList<String>();
								List<String> list2 = new ArrayList<String>();
								for (int k = 0; k < length; k++) {
									if (!list2.contains(array[k])) {
										list.add(array[k]);
									}
									list2.add(array[k]);
								}
								int length2 = list.size();
								array2 = new String[length2];

								for (int t = 0; t < length2; t++) {
									array2[t] = list.get(t);
								}
							}

							if (array2 != null) {
								bean2.setSAUa(array2);
							}
							bean2.setSKUCode(skus.getSKU());
							// The stock column shows the SKU's status name, and an empty IsShow
							// keeps rows from ever showing the red suffix.
							bean2.setStock(skus.getStatusName());
							bean2.setIsShow("");
							bean2.setNumber("0");

							productDetailBean2List2.add(bean2);

						} else {
							skus = skusBean.getData().getSkus().get(i);
							ProductDetailBean2 bean2 = new ProductDetailBean2();
							// 设置二级信息
							bean2.setColor(skus.getColorValue());
							bean2.setDiscountPrice(skus.getDiscountPrice());
							bean2.setSAU(skus.getSAU());

							// 处理包装方式字符串数组
							String[] array = { skus.getSAU(),
									skus.getSkuPackageCar() };
							int length = array.length;
							String[] array2 = null;
							if (length > 0) {
								ArrayList<String> list = new ArrayList<String>();
								List<String> list2 = new ArrayList<String>();
								for (int k = 0; k < length; k++) {
									if (!list2.contains(array[k])) {
										list.add(array[k]);
									}
									list2.add(array[k]);
								}
								int length2 = list.size();
								array2 = new String[length2];

								for (int t = 0; t < length2; t++) {
									array2[t] = list.get(t);
								}
							}

							if (array2 != null) {
								bean2.setSAUa(array2);
							}
							bean2.setSKUCode(skus.getSKU());
							bean2.setStock(skus.getStatusName());
							bean2.setIsShow("");
							bean2.setNumber("0");
							// A later SKU of a known model is appended to the group whose TypeName
							// matches its model.
							for (int j = 0; j < productDetailBean1List2.size(); j++) {
								if (skus.getProductModel().equals(
										productDetailBean1List2.get(j)
												.getTypeName())) {
									productDetailBean1List2.get(j)
											.getProductDetailBean2List()
											.add(bean2);
								}
							}
						}
						// tempString has not yet recorded this model, so the group made above is
						// added exactly once.
						if (!tempString.contains(skusBean.getData().getSkus()
								.get(i).getProductModel())) {
							bean1.setTypeName(skus.getProductModel());
							bean1.setProductDetailBean2List(productDetailBean2List2);
							productDetailBean1List2.add(bean1);
						}
						String model = skusBean.getData().getSkus().get(i)
								.getProductModel();
						tempString.add(model);
					}
					// Keeps only the first group for each TypeName.
					List<String> tempString3 = new ArrayList<String>();
					List<ProductDetailBean1> productDetailBean1List3 = new ArrayList<ProductDetailBean1>();
					for (int i = 0; i < productDetailBean1List2.size(); i++) {
						if (!tempString3.contains(productDetailBean1List2
								.get(i).getTypeName())) {
							tempString3.add(productDetailBean1List2.get(i)
									.getTypeName());
							productDetailBean1List3.add(productDetailBean1List2
									.get(i));
						}
					}

					if (productDetailBean1List3.size() > 0) {
						// Add-to-cart then reads SKUs of the selected warehouse. Creating
						// MyAdapter repoints tempList, and the total runs on rows that are all
						// "0", which hides the total bar.
						productDetailBean1List = productDetailBean1List3;// 加入购物车按所选仓库的SKU
						myAdapter = new MyAdapter(ProductDetailActivity.this,
								productDetailBean1List3);
						mListView2.setAdapter(myAdapter);
						myAdapter.notifyDataSetChanged();

						toTotalPrice(total_price, total_amount,
								productDetailBean1List3);
					}
				}
				// A successful reply returns here; the outer try has no other work left.
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
