/*
 * Shows the signed-in user's shopping cart as an expandable list of promotion-rule groups and
 * their items, and sends cart changes to the server. onStart requests the cart with the stored
 * user id. The reply handlers parse the JSON into the shared groups and childs lists, rebuild
 * CardNewExpandableListAdapter, and refresh the totals, the checkout button and the select-all
 * box. Row controls in the adapter (select, plus, minus, quantity dialog, slide-to-delete) each
 * start a request, and its reply comes back to one of these handlers, which rebuilds the whole
 * list again. The ifCheck display mode, TotalPrice, isCheckTotal and the loading dialog are fields
 * shared by all of these paths.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.RequestHandler;
import com.ixrodor.b2bhd.entity.GroupsBean;
import com.ixrodor.b2bhd.entity.IndexGalleryItemData;
import com.ixrodor.b2bhd.entity.IndexGalleryItemData2;
import com.ixrodor.b2bhd.entity.PromotionProductBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.threadhttp.GouWuHttp;
import com.ixrodor.b2bhd.threadhttp.GouXuanHttp;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GlobalUtil;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.DialogLoading;
import com.ixrodor.b2bhd.widget.CartUpdateNumberDialog;
import com.ixrodor.b2bhd.widget.Dialog;
import com.ixrodor.b2bhd.widget.MyExpandableListView;
import com.ixrodor.b2bhd.widget.SlideView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShoppingCartFragment extends BaseFragment implements View.OnClickListener,
												SlideView.OnSlideListener{	
	public static String TAG = "ShoppingCartFragment"; 
	ImageButton backButton;
	private LinearLayout setting;
	MyExpandableListView expandableListView;
	private FrameLayout netfailview;
	private ProgressBar pb;
	private Button btnreload;
	private LinearLayout layout_cart;
	private LinearLayout layout_login;
	private RelativeLayout relative1;
	private Button btn_jiesuan;
	private TextView text_zongji;
	private TextView text_promotion;
	private CheckBox checkBox;
	/**
	 * Host activity captured in onAttach; it is the Context for every dialog, toast, inflater and
	 * Intent here, and its Intent extras supply Type in onCreateView.
	 */
	private Activity mParentActivity;
	private Button btn_login;
	private Button cart_market;
	private DialogLoading	loading;
	private CheckBox checkbox_zongji;
	/**
	 * Both lists are cleared on every successful cart reply in handler and handler3; showChoose
	 * reads GalleryItemBean by position only when its second argument is 1.
	 */
	private List<IndexGalleryItemData> GalleryItemBean = new ArrayList<IndexGalleryItemData>();
	private List<IndexGalleryItemData> GalleryItemBean2 = new ArrayList<IndexGalleryItemData>();
	/**
	 * Starts at -1 and is set to 1 or 0 just before each SelectCartItem request, where it is sent
	 * as the IsSelected parameter.
	 */
	private int isSelete=-1;
	/**
	 * Starts at -1; handler and handler2 set it to 1 when every item is selected and to 0
	 * otherwise, and the select-all click sets it directly. When ifCheck is false, a value of 1
	 * makes text_zongji show the locally computed total instead of the server TotalPrice.
	 */
	private int isCheckTotal=-1;
	/**
	 * Replaced by a new adapter on every successful reply and null before the first one; the
	 * display-mode checkbox calls notifyDataSetChanged on it so rows redraw with the new ifCheck.
	 */
	private CardNewExpandableListAdapter adapter = null;
	/**
	 * The row most recently slid fully open, as reported through onSlide; it is shrunk when
	 * another row opens, and an image tap only navigates while it is closed.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Sum of the quantities of the selected items from the last reply, shown inside the checkout
	 * button label.
	 */
	private int amount_jiesuan;

	
	/**
	 * groups and childs are parallel: the title in groups.get(k) heads the items in childs.get(k).
	 * Both stay null until the first reply, and each reply assigns fresh lists rather than editing
	 * the old ones.
	 */
	List<GroupsBean> groups;
	List<List<IndexGalleryItemData2>> childs;
	/**
	 * Set to true by the reply handlers when a selected item sits in a group whose title part
	 * contains a particular character, and set back to false only when a single row's checkbox
	 * starts a selection request.
	 */
	boolean isContainsManJian=false;
	/**
	 * Server-side total from the last reply's TotalPrice field; it stays empty until a reply
	 * arrives, and the value "0.00" blocks checkout.
	 */
	String TotalPrice = "";

		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved here because onCreateView and onStart read the activity before anything else could
		// supply it.
		mParentActivity=activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shoppingcart, null);
		// Must run before initView, since initView attaches a listener to setting, which is only
		// assigned here.
		findViewById(view);
		initView();
		
		Bundle bundle = mParentActivity.getIntent().getExtras(); // 得到传过来的bundle
		// Without extras Type keeps its default 0; with extras but no "Type" key, getInt also
		// yields 0.
		if(bundle!=null){
			Type =  bundle.getInt("Type");	
		}		
		return view;
	}
	@Override
	public void onStart()
	{
		// An empty stored id is treated as logged out; UserId is also the user parameter of every
		// request below.
		UserId=SharePrefUtil.getString(mParentActivity, Constants.USER_ID, "");
		// This only toggles the no-network banner; the cart request below is still sent when a
		// user id exists.
		if(!CheckNetworkUtil.isNetworkConnected(mParentActivity))
		{
			netfailview.setVisibility(View.VISIBLE);
		}else
		{
			netfailview.setVisibility(View.GONE);
		}
		// Logged out: show the empty-cart and login panels, hide the bottom bar with the totals,
		// and send no request.
		if(UserId.equals(""))
		{
			layout_cart.setVisibility(View.VISIBLE);
			layout_login.setVisibility(View.VISIBLE);
			relative1.setVisibility(View.GONE);
		}else
		{
			layout_cart.setVisibility(View.GONE);
			layout_login.setVisibility(View.GONE);
			// The progress bar shown here is hidden by handler when the reply arrives.
			pb.setVisibility(View.VISIBLE);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("Action", "CartInfo");
			params.put("UserId", UserId);
			// The request runs on its own thread and delivers its reply to handler, which rebuilds
			// the list.
			final GouWuHttp lh = new GouWuHttp(handler, params);
			lh.start();
		}
		super.onStart();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Binds every view and registers listeners; the fields it assigns are used by all later
	 * callbacks, so it must run before onStart.
	 */
	protected void findViewById(View view)
	{	
		pb = (ProgressBar) view.findViewById(R.id.pb);
		btnreload=(Button) view.findViewById(R.id.btnreload);
		btnreload.setOnClickListener(this);
		//未登陆
		layout_login=(LinearLayout) view.findViewById(R.id.layout_login);
		btn_login=(Button) view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		expandableListView=(MyExpandableListView) view.findViewById(R.id.expandable_id);
		cart_market=(Button) view.findViewById(R.id.cart_market);
		
		layout_cart=(LinearLayout) view.findViewById(R.id.layout_cart);
		
		relative1 =(RelativeLayout) view.findViewById(R.id.relative1);
		btn_jiesuan=(Button) view.findViewById(R.id.btn_jiesuan);	
		btn_jiesuan.setOnClickListener(this);
		text_zongji=(TextView) view.findViewById(R.id.text_zongji);
		text_promotion=(TextView) view.findViewById(R.id.text_promotion);
		checkbox_zongji=(CheckBox) view.findViewById(R.id.checkbox_zongji);
		checkBox=(CheckBox) view.findViewById(R.id.checkBox);
		
		// The state is set before the listener is attached so that this initial call does not fire
		// the listener, which would read childs and adapter while both are still null.
		checkBox.setChecked(ifCheck);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@SuppressLint("DefaultLocale") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Three display cases: with ifCheck on, show the server total plus the local total
				// and the difference; with it off and everything selected, show the local total
				// twice and a zero difference; otherwise show the server total only.
				ifCheck = isChecked;
				if(ifCheck){
					text_zongji.setText("￥"+ TotalPrice);
					// The difference is the local list-price total minus the server total; for
					// example a local 120.00 and a server 100.00 give "20.00" in the promotion
					// text.
					float temp2 = Float.parseFloat(totalPrice(childs))
							- Float.parseFloat(TotalPrice);
					String temp3 = String.format("%.2f", temp2);
					String price2=totalPrice(childs);
					text_promotion.setText(mParentActivity.getResources()
							.getString(R.string.cart_total, price2) + " "
							+ mParentActivity.getResources().getString(R.string.cart_promotion, temp3));
				}else if(isCheckTotal==1){
					// The local total comes from totalPrice, which multiplies OriginalPrice,
					// Quantity and PageType for each selected item.
					String price1=totalPrice(childs);
					text_zongji.setText("￥"+price1);
					String price3=totalPrice(childs);
					text_promotion.setText(mParentActivity.getResources()
							.getString(R.string.cart_total, price3) + " "
							+ mParentActivity.getResources().getString(R.string.cart_promotion, "0.00"));
				}else{
					// In this case text_promotion keeps whatever it showed before.
					text_zongji.setText("￥"+TotalPrice);
				}
				// getGroupView and getChildView both read ifCheck, so a redraw is needed for
				// titles, prices and gift lists to follow the new mode.
				adapter.notifyDataSetChanged();
			}
		});
		// A click listener is used instead of a checked-change listener, so the handlers'
		// setChecked calls on this box do not send another select-all request.
		checkbox_zongji.setOnClickListener(this);
		
		setting = (LinearLayout) view
				.findViewById(R.id.setting);
		netfailview=(FrameLayout) view.findViewById(R.id.netfailview);
		// Tapping the no-network banner opens the system wireless settings screen.
		netfailview.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
				
		});
	}
	
	protected void initView() {
		setting.setOnClickListener(this);
		cart_market.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				 
			}		
		});
	}

	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Display mode shared by the fragment and the adapter: true shows server subtotals, red
	 * reduction text and gift lists; false shows list-price totals without them.
	 */
	private boolean ifCheck = true;
	/**
	 * Read from the host activity's extras; the checkout branch may overwrite it before passing it
	 * on.
	 */
	int Type=0;
	@SuppressLint("DefaultLocale") @Override
	public void onClick(View v) {
		// Handles the settings entry, the select-all box, the checkout/delete button and the
		// reload button.
		switch (v.getId()) {
		case R.id.setting:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.checkbox_zongji:
			// Select-all gathers the SKU of every item in every group, selected or not, so the
			// server can set them all to one state.
			StringBuffer sb = new StringBuffer();

			  // 遍历这个数据
			  if (childs.size() > 0) {
				  for (int m = 0; m < childs.size(); m++) {
					  for (int n = 0; n < childs.get(m).size(); n++) {

								sb.append(childs.get(m).get(n).getSkuCode());
								sb.append(",");

					  }
				  }
				 }

			String str = sb.toString();
			// Drops the trailing comma, so items A, B and C give "A,B,C"; with no items the string
			// stays empty and is still sent.
			if (!str.equals("")) str = sb.substring(0, sb.length() - 1);
			System.out.println("------------case R.id.text_zongji------str:"
					+ str);
			// The box has already toggled when the click arrives, so its new state decides whether
			// to select (1) or deselect (0) everything; the reply goes to handler3.
			if (checkbox_zongji.isChecked()) {
				isSelete = 1;
				isCheckTotal = 1;

				loading = new DialogLoading(mParentActivity, "正在执行...");
				loading.show();

				HashMap<String, Object> params_1 = new HashMap<String, Object>();
				params_1.put("Action", "SelectCartItem");
				params_1.put("UserId", UserId);
				params_1.put("Sku", str);
				params_1.put("IsSelected", isSelete);
				final GouXuanHttp lh_1 = new GouXuanHttp(handler3, params_1);
				lh_1.start();

			} else {
				isSelete = 0;
				isCheckTotal = 0;

				loading = new DialogLoading(mParentActivity,
						"正在执行...");
				loading.show();
				HashMap<String, Object> params_1 = new HashMap<String, Object>();
				// 设置传递参数
				// 添加数据
				params_1.put("Action", "SelectCartItem");
				params_1.put("UserId", UserId);
				params_1.put("Sku", str);
				params_1.put("IsSelected", isSelete);
				final GouXuanHttp lh_1 = new GouXuanHttp(
						handler3, params_1);
				lh_1.start();
			}
			break;
		
		case R.id.btn_jiesuan:
			// When the label contains the marker text the button works in delete mode, collecting
			// only the selected SKUs; otherwise it goes to checkout.
			if (btn_jiesuan.getText().toString().contains("删除")) {
				StringBuffer sb1 = new StringBuffer();

				// 遍历这个数据
				for (int m = 0; m < childs.size(); m++) {
					for (int n = 0; n < childs.get(m).size(); n++) {
						// IsSelected is kept as the server's text, so only the exact string "true"
						// counts as selected.
						if (childs.get(m).get(n).getIsSelected().toString()
								.equals("true")) {
							sb1.append(childs.get(m).get(n).getSkuCode());
							sb1.append(",");
						}
					}

				}
				// With nothing selected no dialog opens and only a toast is shown.
				if (sb1.toString().equals("")) {
					Toast.makeText(mParentActivity, "您还未选择要删除的商品",
							Toast.LENGTH_SHORT).show();
				} else {
					// Passing 0 as the second argument makes showChoose delete all selected items;
					// the first argument is not read on that path.
					showChoose(2, 0);

				}

			} else{		
			Log.i("cartnew", "case R.id.btn_jiesuan isContainsManJian= " + isContainsManJian);
			// Checkout is refused while the server total is "0.00"; an empty TotalPrice, before
			// any reply, does not match and lets checkout proceed.
			if(!TotalPrice.equals("0.00")){
			Intent intent = new Intent(mParentActivity,
					ToSettlementActivity.class);
			intent.putExtra("IsActive", 0);
			// Resulting Type: 2 whenever ifCheck is on; otherwise 1 stays 1 and any other value
			// becomes 0. For example Type 1 with ifCheck off stays 1, while Type 5 with ifCheck on
			// becomes 2.
			if(Type!=1){
				Type = 0;
			}
			if(ifCheck){
				Type = 2;
			}
			intent.putExtra("Type", Type);
			// The settlement screen also receives the display mode and a fixed IsActive of 0.
			intent.putExtra("IfChecked", ifCheck);
			startActivity(intent);
			// Called right after startActivity so the new screen slides in from the side.
			mParentActivity.overridePendingTransition(
					R.anim.slide_left_in, R.anim.slide_left_out);
		  }else{
			  Toast.makeText(mParentActivity, "您还未选择商品", Toast.LENGTH_SHORT).show();
		  }
		}
			break;
		case R.id.btnreload:
			// 重新加载
			if(!CheckNetworkUtil.isNetworkConnected(mParentActivity))
			{
				Toast.makeText(mParentActivity, "网络未连接", Toast.LENGTH_LONG).show();
				return;
			}
			pb.setVisibility(View.VISIBLE);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("Action", "CartInfo");
			params.put("UserId", UserId);
			final GouWuHttp lh = new GouWuHttp(handler, params);
			lh.start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation and then deletes. The second argument picks the source: 1 deletes the
	 * SKU at position in GalleryItemBean, 0 deletes every selected SKU in childs, and any other
	 * value does nothing after confirming.
	 */
	private void showChoose(final int position, final int i) {
		final CharSequence[] items = { "确认", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mParentActivity);
		builder.setTitle("确认删除该条信息？");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item 0 is the first entry of items; choosing the second entry or dismissing the
				// dialog sends nothing.
				if (item == 0) {
					if (i == 1) {

						loading = new DialogLoading(mParentActivity,
								"正在执行...");
						loading.show();

						HashMap<String, Object> params = new HashMap<String, Object>();
						// 设置传递参数
						// 添加数据
						params.put("Action", "DeleteCart");
						params.put("UserId", UserId);
						// Only the SKU at the given position is sent, converted to text.
						params.put("Skus", GalleryItemBean.get(position)
								.getSkuCode() + "");
						final GouWuHttp lh = new GouWuHttp(handler, params);
						lh.start();

					} else if (i == 0) {

						loading = new DialogLoading(mParentActivity,
								"正在执行...");
						loading.show();

						StringBuffer sb = new StringBuffer();

						// 遍历这个数据
						for (int m = 0; m < childs.size(); m++) {
							for (int n = 0; n < childs.get(m).size(); n++) {
								if (childs.get(m).get(n).getIsSelected()
										.toString().equals("true")) {
									sb.append(childs.get(m).get(n)
											.getSkuCode());
									sb.append(",");
								}
							}

						}
						// An empty string results when nothing is selected, and the request is
						// still sent with it; the caller checks for that case before opening this
						// dialog.
						String str = sb.toString();
						if (!str.equals("")) {
							str = sb.substring(0, sb.length() - 1);
						}
						System.out.println("-----222--------------str:"
								+ str);
						HashMap<String, Object> params_1 = new HashMap<String, Object>();
						// 设置传递参数
						// 添加数据
						params_1.put("Action", "DeleteCart");
						params_1.put("UserId", UserId);
						params_1.put("Skus", str);
						final GouWuHttp lh_1 = new GouWuHttp(
								handler, params_1);
						lh_1.start();

					}
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


    RequestHandler handler4 = new RequestHandler() { 
     
        @Override 
        public void handleMessage(Message m) { 
        	 switch (m.what) { 
             case 18:
            	 System.out.println("编辑购物车返回结果：" +returnString);
         		try {
         			new JSONObject(returnString);
         		} catch (JSONException e1) {
         			e1.printStackTrace();
         		}
         		if (loading != null) {
     				loading.dismiss();
     			}
        	 break;
        	 default:
     			if (loading != null) {
     				loading.dismiss();
     			}
     			break;
      } 
        }
    }; 
	
	  /**
	   * Receives the reply to the select-all request and rebuilds the cart from it, the same way
	   * handler and handler2 do; other message codes only close the loading dialog.
	   */
	  RequestHandler handler3 = new RequestHandler() { 
			@SuppressLint("DefaultLocale")
			@Override 
            public void handleMessage(Message m) { 
				 switch (m.what) { 
				 // HTTP_GouXuan carries the server reply in returnString. Any other what value only
				 // closes the loading dialog.
				 case Constants.HTTP_GouXuan:
		            	System.out.println("勾选状态返回结果：" +returnString);
		            	String code="";
		            	String msg="";
		            	JSONObject jsonObject;
		         		JSONArray jsonarray;
		         		// childs is replaced before parsing, so a JSON error part way through
		         		// leaves the list holding only the groups read so far.
		         		childs = new ArrayList<List<IndexGalleryItemData2>>();
		         		try {
		         			jsonObject = new JSONObject(returnString);
		         			code=jsonObject.get("code").toString();
		         			msg=jsonObject.get("msg").toString();	
		         			
		         			// A null or empty data array switches to the empty-cart view instead
		         			// of the list.
		         			if(!jsonObject.isNull("data"))
		         			   {
		         				if(!jsonObject.getJSONArray("data").toString().equals("[]"))
		         				{
		         					// 读取数据
			         				JSONArray	jsonarray_obj0= jsonObject.getJSONArray("data");
			         				// Each element of data carries a TotalPrice and its own
			         				// CartInfo array of groups; TotalPrice and groups are
			         				// reassigned per element, so they reflect the last element
			         				// read.
			         				for(int i=0;i<jsonarray_obj0.length();i++){

			         				JSONObject jsonarray_obj = jsonarray_obj0.getJSONObject(i);
									 TotalPrice=jsonarray_obj.get("TotalPrice").toString();	
			         				jsonarray = jsonarray_obj.getJSONArray("CartInfo");
			         				
				         			// Both lists are emptied on every reply; nothing here refills
				         			// them.
				         			if (GalleryItemBean.size() > 0) {
				         				GalleryItemBean.clear();
									}
			         				if (GalleryItemBean2.size() > 0) {
			         					GalleryItemBean2.clear();
									}
			         				
			         				        relative1.setVisibility(View.VISIBLE);
			         						layout_cart.setVisibility(View.GONE);
			         				
			         				groups=new ArrayList<GroupsBean>();
			         				for (int k = 0; k < jsonarray.length(); k++) {
			         					JSONObject jsonarray_obj1 = jsonarray.getJSONObject(k);
			         					// RuleName is split on "@" elsewhere: part 0 is the shown
			         					// title and part 2 the reduction amount drawn by
			         					// getGroupView.
			         					final String RuleName=jsonarray_obj1.getString("RuleName");
										GroupsBean group=new GroupsBean();
										group.setTitle(RuleName);
										groups.add(group);
										  //读取子子数据
										JSONArray jsonarray_objc = jsonarray_obj1
												.getJSONArray("CartInfo");
										//子数据
										List<IndexGalleryItemData2>child1=new ArrayList<IndexGalleryItemData2>();										
										for (int j = 0; j < jsonarray_objc.length(); j++) {
								    		// Each item is read with getString, so any missing key
								    		// throws JSONException and ends parsing for the whole
								    		// reply.
								    		IndexGalleryItemData2 itembean = new IndexGalleryItemData2();
											JSONObject jsonarray_objk = jsonarray_objc.getJSONObject(j);
											   String ProductId = jsonarray_objk.getString("ProductId");					
							         	       String SkuCode  = jsonarray_objk.getString("SkuCode");
							         	       String ImageUrl = jsonarray_objk.getString("ImageUrl");
							         	       String IsSelected = jsonarray_objk.getString("IsSelected");
							         	       String Name = jsonarray_objk.getString("Name");
							         	       String PageType = jsonarray_objk.getString("PageType");
							         	       String Quantity = jsonarray_objk.getString("Quantity");

							         	       String Price = jsonarray_objk.getString("Price");
							         	       String SubTotal = jsonarray_objk.getString("SubTotal");
							         	       String ColorValue = jsonarray_objk.getString("ColorValue");
							         	       String OriginalPrice = jsonarray_objk.getString("OriginalPrice");									
											   List<PromotionProductBean> PromotionList = null;	
							         	       // The gift list stays null when LstCartGifts is null
							         	       // or empty, which getChildView uses to hide the gift
							         	       // ListView.
							         	       if(!jsonarray_objk.isNull("LstCartGifts"))
							         	       {
							         	    	   JSONArray  PromotionArray = jsonarray_objk.getJSONArray("LstCartGifts");										
						         	    		    int index7 = PromotionArray.length();	
						         	    		    if(index7!=0){
									         	    	PromotionList = new ArrayList<PromotionProductBean>();
									         			for (int it = 0; it < index7; it++) {
									         				JSONObject jsonarray_obj7 = PromotionArray.getJSONObject(it);
									         				final String ProductId_Promotion = jsonarray_obj7.getString("ProductId");					
									         				String ThumbnailsUrl_Promotion = jsonarray_obj7.getString("ThumbnailsUrl");	
									         				String Name_Promotion = jsonarray_obj7.getString("Name");	
									         				String Quantity_Promotion = jsonarray_obj7.getString("Quantity");	
									         				PromotionProductBean itemBean = new PromotionProductBean();
												        	// Gift product ids must be numeric text, since they
												        	// are parsed with Integer.parseInt and later used to
												        	// open the product page.
												        	itemBean.setId(Integer.parseInt(ProductId_Promotion));
											                // Gift thumbnails are stored as a fixed host prefix
											                // followed by the relative path from the reply.
											                itemBean.setProductFreePic("http://shop.example"+ThumbnailsUrl_Promotion);
											                itemBean.setProductName(Name_Promotion);
											                itemBean.setDiscountValue(Quantity_Promotion);
											                PromotionList.add(itemBean);
									         			}
						         	    		    }
							         	       }							         	       
							                // ProductId is kept both as a number and as text; the
							                // text form is what the image click sends to the
							                // detail screen.
							                itembean.setId(Integer.parseInt(ProductId));
							                itembean.setProductId(ProductId);
							                itembean.setImageUrl("http://shop.example"+ImageUrl);
							                itembean.setIsSelected(IsSelected);
							                itembean.setName(Name);
							                itembean.setPageType(PageType);
							                itembean.setQuantity(Quantity);
							                itembean.setPrice(Price);
							                itembean.setSubTotal(SubTotal);
							                itembean.setSkuCode(SkuCode);
							                itembean.setColorValue(ColorValue);
							                itembean.setPromotionList(PromotionList);		                							                
							                itembean.setOriginalPrice(OriginalPrice);
							                child1.add(itembean);								                
							               
							                
						                // A selected item whose group title part contains the
						                // particular character sets the flag; nothing in this loop
						                // clears it.
						                String rulename=	groups.get(k).getTitle();
						                	String[] tempArray = rulename.split("@");
							                String manjianName = tempArray[0];
							                if(IsSelected.equals("true") && (manjianName.contains("减")))
							                {
							                	isContainsManJian=true;
							                }							                
										}		
										// Each group's item list is appended after its items are
										// read, keeping childs index-aligned with groups.
										childs.add(child1);
									}
								}									
			         				// 获取购物数量
			     	            	amount_jiesuan = getGoodAmount(childs);				
			     					if(amount_jiesuan!=0){
			     					btn_jiesuan.setText(getResources().getString(R.string.settlement,amount_jiesuan));
			     					}else{
			     					btn_jiesuan.setText(getResources().getString(R.string.settlement2));
			     					}										
									expandableListView.setVisibility(View.VISIBLE);
									// A fresh adapter is made for each reply, so every row view is
									// rebuilt from the new lists.
									adapter = new CardNewExpandableListAdapter(mParentActivity,groups, childs);
			         				expandableListView.setAdapter(adapter); 
			         				// Every group is expanded because the group click listener
			         				// below blocks collapsing and expanding by tap.
			         				for (int k = 0; groups != null && k < groups.size(); k++) { 
			         					expandableListView.expandGroup(k); 
			         				} 	
									expandableListView.setGroupIndicator(null);
					                // Returning true consumes group and child clicks, so the list
					                // neither toggles groups nor runs default child handling; row
					                // interaction happens through the row's own views.
					                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  											
										@Override
										public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {
											return true;
										}
									});
					                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {									
										@Override
										public boolean onChildClick(ExpandableListView parent, View v,
												int groupPosition, int childPosition, long id) {
											return true;
										}
									});	
										// 判断是否选中  
										int aisselete=0;
										int aitem=0;
										if(childs.size()>0){
											for (int l = 0; l < childs.size(); l++) {
												aitem+=childs.get(l).size();
												for(int b=0;b<childs.get(l).size();b++){
													if(childs.get(l).get(b).getIsSelected().toString().equals("true")){
														aisselete=aisselete+1;
													}
												}
											}
										}
										
										// Checkout is enabled only while at least one item is
										// selected; otherwise it is disabled and greyed.
										if(aisselete!=0)
										{
											btn_jiesuan.setEnabled(true);
											btn_jiesuan.setTextColor(getResources().getColor(R.color.white));
											btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.red));
										}else{
											btn_jiesuan.setEnabled(false);
											btn_jiesuan.setTextColor(getResources().getColor(R.color.white));
											btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.grey));
										}
										//判断全选按钮状态
										if(aisselete==aitem)
										{
											// Checked when every item is selected; with zero items
											// both counts are 0, so the box is also checked.
											checkbox_zongji.setChecked(true);
										}else
										{
											checkbox_zongji.setChecked(false);	
										}

									// Same three display cases as the display-mode checkbox, with
									// isCheckTotal already set by the select-all click that sent
									// this request.
									if(ifCheck){
										text_zongji.setText("￥"+ TotalPrice);
										float temp2 = Float.parseFloat(totalPrice(childs))
												- Float.parseFloat(TotalPrice);
										String temp3 = String.format("%.2f", temp2);
										String price2=totalPrice(childs);
										text_promotion.setText(mParentActivity.getResources()
												.getString(R.string.cart_total, price2) + " "
												+ mParentActivity.getResources().getString(R.string.cart_promotion, temp3));
									}else{
										String price3=totalPrice(childs);
										text_promotion.setText(mParentActivity.getResources()
												.getString(R.string.cart_total, price3) + " "
												+ mParentActivity.getResources().getString(R.string.cart_promotion, "0.00"));
										if(isCheckTotal==1){
											 String price1=totalPrice(childs);
												text_zongji.setText("￥"+price1);									
										}else{
											text_zongji.setText("￥"+TotalPrice);
										}
									}
									
			         			}else {	         					
			         					   // Reached when data is an empty array.
			         					   relative1.setVisibility(View.GONE);
		         						layout_cart.setVisibility(View.VISIBLE);
		         						expandableListView.setVisibility(View.GONE);
		         					}
			         			
							} else {
									// Reached when data is null or absent.
									relative1.setVisibility(View.GONE);
									layout_cart.setVisibility(View.VISIBLE);
									expandableListView.setVisibility(View.GONE);
								}
							
		         		} catch (JSONException e1) {
		         			// After a parse error the views keep whatever state was set before the
		         			// failure; the toast check and dialog dismissal below still run.
		         			e1.printStackTrace();
		         		}
		         		            	
		         		// Code "1" shows the server message; for any other code, or if parsing
		         		// failed before msg was read, no toast appears.
		         		if(code.equals("1"))
		     			{
		     				Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
		     			}
		         		if (loading != null) {
		     				loading.dismiss();
		     			}
				 break;
				 // Any other message code only closes the loading dialog, without touching the
				 // list.
				 default:
		     			if (loading != null) {
		     				loading.dismiss();
		     			}
		     			break;
		            }	
			}
        };
	/**
	 * Sums the quantities of selected items, skipping null or empty quantities; a non-numeric
	 * quantity throws NumberFormatException.
	 */
	private  int getGoodAmount(List<List<IndexGalleryItemData2>> childs2) {
	  	int index1 = childs2.size();
		 int amount = 0;
		 for(int i=0;i<index1;i++)
		 {
			int index2 = childs2.get(i).size();	
			for(int j=0;j<index2;j++){
				if(childs2.get(i).get(j).getIsSelected().equals("true")&& (childs2.get(i).get(j).getQuantity() != null)
						 && (!childs2.get(i).get(j).getQuantity().equals("")))
				{
					amount+=Integer.parseInt(childs2.get(i).get(j).getQuantity());
				}
			}
		 }		
			return amount;
	}

	  /**
	   * Receives replies to CartInfo, EditCart and DeleteCart and rebuilds the whole cart view
	   * from the returned cart, so every change made from a row ends in a full redraw here.
	   */
	  RequestHandler handler = new RequestHandler() { 
    	@SuppressLint("DefaultLocale") 
        @Override 
        public void handleMessage(Message m) { 
        	 switch (m.what) { 
        	 case Constants.HTTP_GouWu:     	            
        	     	
        	 // The progress bar is hidden and an EventFirst with the user id is posted on the
        	 // default EventBus on every reply of this kind, before the reply is parsed.
        	 pb.setVisibility(View.GONE);
         	 EventBus.getDefault().post(new EventFirst(UserId, 0));
        	 
            	System.out.println("购物车返回结果：" +returnString);
            	String code="";
            	JSONObject jsonObject;
         		JSONArray jsonarray;
         		childs = new ArrayList<List<IndexGalleryItemData2>>();
         		try {
         			jsonObject = new JSONObject(returnString);
         			code=jsonObject.get("code").toString();
         		
         			if(!jsonObject.isNull("data"))
         			   {
         				if(!jsonObject.getJSONArray("data").toString().equals("[]"))
         				{
         					// 读取数据
	         				JSONArray	jsonarray_obj0= jsonObject.getJSONArray("data");
	         				for(int i=0;i<jsonarray_obj0.length();i++){

	         				JSONObject jsonarray_obj = jsonarray_obj0.getJSONObject(i);
							 TotalPrice=jsonarray_obj.get("TotalPrice").toString();	
	         				jsonarray = jsonarray_obj.getJSONArray("CartInfo");
	         				
		         			if (GalleryItemBean.size() > 0) {
		         				GalleryItemBean.clear();
							}
	         				if (GalleryItemBean2.size() > 0) {
	         					GalleryItemBean2.clear();
							}
	         				
	         				        relative1.setVisibility(View.VISIBLE);
	         				        // A successful cart hides the no-network banner that onStart
	         				        // may have shown.
	         				        netfailview.setVisibility(View.GONE);
	         						layout_cart.setVisibility(View.GONE);
	         				
	         				groups=new ArrayList<GroupsBean>();
	         				for (int k = 0; k < jsonarray.length(); k++) {
	         					JSONObject jsonarray_obj1 = jsonarray.getJSONObject(k);
	         					final String RuleName=jsonarray_obj1.getString("RuleName");
								GroupsBean group=new GroupsBean();
								group.setTitle(RuleName);
								groups.add(group);
								  //读取子子数据
								JSONArray jsonarray_objc = jsonarray_obj1
										.getJSONArray("CartInfo");
								//子数据
								List<IndexGalleryItemData2>child1=new ArrayList<IndexGalleryItemData2>();										
								for (int j = 0; j < jsonarray_objc.length(); j++) {
						    		IndexGalleryItemData2 itembean = new IndexGalleryItemData2();
									JSONObject jsonarray_objk = jsonarray_objc.getJSONObject(j);
									   String ProductId = jsonarray_objk.getString("ProductId");					
					         	       String SkuCode  = jsonarray_objk.getString("SkuCode");
					         	       String ImageUrl = jsonarray_objk.getString("ImageUrl");
					         	       String IsSelected = jsonarray_objk.getString("IsSelected");
					         	       String Name = jsonarray_objk.getString("Name");
					         	       String PageType = jsonarray_objk.getString("PageType");
					         	       String Quantity = jsonarray_objk.getString("Quantity");

					         	       String Price = jsonarray_objk.getString("Price");
					         	       String SubTotal = jsonarray_objk.getString("SubTotal");
					         	       String ColorValue = jsonarray_objk.getString("ColorValue");
					         	       String OriginalPrice = jsonarray_objk.getString("OriginalPrice");
					         	       
					         	      List<PromotionProductBean> PromotionList = null;	
					         	       if(!jsonarray_objk.isNull("LstCartGifts"))
					         	       {
					         	    	   JSONArray  PromotionArray = jsonarray_objk.getJSONArray("LstCartGifts");	
				         	    		    int index7 = PromotionArray.length();	
				         	    		    if(index7!=0){

						         	    	PromotionList = new ArrayList<PromotionProductBean>();
						         			for (int it = 0; it < index7; it++) {
						         				JSONObject jsonarray_obj7 = PromotionArray.getJSONObject(it);
						         				final String ProductId_Promotion = jsonarray_obj7.getString("ProductId");					
						         				String ThumbnailsUrl_Promotion = jsonarray_obj7.getString("ThumbnailsUrl");	
						         				String Name_Promotion = jsonarray_obj7.getString("Name");	
						         				String Quantity_Promotion = jsonarray_obj7.getString("Quantity");	
						         				PromotionProductBean itemBean = new PromotionProductBean();
									        	itemBean.setId(Integer.parseInt(ProductId_Promotion));
								                itemBean.setProductFreePic("http://shop.example"+ThumbnailsUrl_Promotion);
								                itemBean.setProductName(Name_Promotion);
								                itemBean.setDiscountValue(Quantity_Promotion);
								                PromotionList.add(itemBean);
						         			}
				         	    		    }
					         	       }
					         	       
					                itembean.setId(Integer.parseInt(ProductId));
					                itembean.setProductId(ProductId);
					                itembean.setImageUrl("http://shop.example"+ImageUrl);
					                itembean.setIsSelected(IsSelected);
					                itembean.setName(Name);
					                itembean.setPageType(PageType);
					                itembean.setQuantity(Quantity);
					                itembean.setPrice(Price);
					                itembean.setSubTotal(SubTotal);
					                itembean.setSkuCode(SkuCode);
					                itembean.setColorValue(ColorValue);
					                itembean.setPromotionList(PromotionList);		                
					                
					                itembean.setOriginalPrice(OriginalPrice);
					                
					                child1.add(itembean);
					               
					                
				                String rulename=	groups.get(k).getTitle();
				                	String[] tempArray = rulename.split("@");
					                String manjianName = tempArray[0];
					                if(IsSelected.equals("true") && (manjianName.contains("减")))
					                {
					                	isContainsManJian=true;
					                }
								}		
								childs.add(child1);
							}
						}									
	         				// 获取购物数量
	     	            	amount_jiesuan = getGoodAmount(childs);				
	     					if(amount_jiesuan!=0){
	     					btn_jiesuan.setText(getResources().getString(R.string.settlement,amount_jiesuan));
	     					}else{
	     					btn_jiesuan.setText(getResources().getString(R.string.settlement2));
	     					}										
							expandableListView.setVisibility(View.VISIBLE);
							adapter = new CardNewExpandableListAdapter(mParentActivity,groups, childs);
	         				expandableListView.setAdapter(adapter); 
	         				for (int k = 0; groups != null && k < groups.size(); k++) { 
	         					expandableListView.expandGroup(k); 
	         				} 	
							expandableListView.setGroupIndicator(null);
			                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  											
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
									return true;
								}
							});
			                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {									
								@Override
								public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
									return true;
								}
							});	
								// 判断是否选中  
								int aisselete=0;
								int aitem=0;
								if(childs.size()>0){
									for (int l = 0; l < childs.size(); l++) {
										aitem+=childs.get(l).size();
										for(int b=0;b<childs.get(l).size();b++){
											if(childs.get(l).get(b).getIsSelected().toString().equals("true")){
												aisselete=aisselete+1;
											}
										}
									}
								}
								
								if(aisselete!=0)
								{
									btn_jiesuan.setEnabled(true);
									btn_jiesuan.setTextColor(getResources().getColor(R.color.white));
									btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.red));
								}else{
									btn_jiesuan.setEnabled(false);
									btn_jiesuan.setTextColor(getResources().getColor(R.color.white));
									btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.grey));
								}
								//判断全选按钮状态
								if(aisselete==aitem)
								{
									checkbox_zongji.setChecked(true);
								}else
								{
									checkbox_zongji.setChecked(false);		
								}
								// Unlike handler3, this handler derives isCheckTotal from the
								// select-all box it just set.
								if(checkbox_zongji.isChecked()){
									isCheckTotal=1;
								}else{
									isCheckTotal=0;
								}
								if(ifCheck){
								text_zongji.setText("￥"+ TotalPrice);
								float temp2 = Float.parseFloat(totalPrice(childs))
										- Float.parseFloat(TotalPrice);
								String temp3 = String.format("%.2f", temp2);
								String price2=totalPrice(childs);
								text_promotion.setText(mParentActivity.getResources()
										.getString(R.string.cart_total, price2) + " "
										+ mParentActivity.getResources().getString(R.string.cart_promotion, temp3));
								}else{
									String price3=totalPrice(childs);
									text_promotion.setText(mParentActivity.getResources()
											.getString(R.string.cart_total, price3) + " "
											+ mParentActivity.getResources().getString(R.string.cart_promotion, "0.00"));
									if(isCheckTotal==1){
										 String price1=totalPrice(childs);
											text_zongji.setText("￥"+price1);									
									}else{
										text_zongji.setText("￥"+TotalPrice);
									}
								}
	         			}else {	         					
	         					   relative1.setVisibility(View.GONE);
         						layout_cart.setVisibility(View.VISIBLE);
         						expandableListView.setVisibility(View.GONE);
         					}
	         			
					} else {
							relative1.setVisibility(View.GONE);
							layout_cart.setVisibility(View.VISIBLE);
							expandableListView.setVisibility(View.GONE);
						}
         		} catch (JSONException e1) {
         			e1.printStackTrace();
         		}
         		
         		// The loading dialog opened by edit and delete requests is closed here; CartInfo
         		// requests from onStart open none, so the null check covers that case.
         		if (loading != null) {
     				loading.dismiss();
     			}
        	 break;
        	 default:
    			// On any other message code the progress bar is also hidden, so a failed request
    			// does not leave it spinning.
    			pb.setVisibility(View.GONE);
    			if (loading != null) {
    				loading.dismiss();
    			}
    			break;
      } 
        }
    }; 
		
	@SuppressLint("DefaultLocale") 
	private String totalPrice(List<List<IndexGalleryItemData2>> childDate) {
		float result = 0;
		int index1 = childDate.size();
		int index2 = 0;
		float temp1=0;
		float temp2=0;
		float temp3=0;
		for(int i=0;i<index1;i++)
		 {
			index2 = childDate.get(i).size();	
			for(int j=0;j<index2;j++){
				if(childDate.get(i).get(j).getIsSelected().equals("true"))
				{
					
					// A single selected item with an empty price, quantity or PageType makes the
					// whole result "0.00", not just that item's share.
					if(childDate.get(i).get(j).getOriginalPrice().equals("")||childDate.get(i).get(j).getQuantity().equals("")||childDate.get(i).get(j).getPageType().equals("")){
						return String.format("%.2f",0f);
					}else if(childDate.get(i).get(j).getOriginalPrice()==null||childDate.get(i).get(j).getQuantity()==null||childDate.get(i).get(j).getPageType()==null){
						return String.format("%.2f",0f);
					}else{
						temp1 = Float.parseFloat(childDate.get(i).get(j).getOriginalPrice());
						temp2 = Float.parseFloat(childDate.get(i).get(j).getQuantity());
						temp3 = Float.parseFloat(childDate.get(i).get(j).getPageType());
						// For example OriginalPrice 12.5, Quantity 2 and PageType 4 add 100.0, and
						// the result is formatted as "100.00".
						float temp = temp1 * temp2 * temp3;
						result += temp;	
					}
				}
			}
		}
		// 需要计算子项的价钱
		return String.format("%.2f", result);
	}
	
	/**
	 * Returns OriginalPrice × Quantity × PageType for one item with two decimals; empty or null
	 * fields are first written back into the item as "0", so the call changes the item it is
	 * given.
	 */
	public String getTotalPrice(IndexGalleryItemData unitData) {
		 
		if(unitData.getOriginalPrice()==null||unitData.getOriginalPrice().equals(""))
		{
			unitData.setOriginalPrice("0");
		}
		if(unitData.getQuantity()==null||unitData.getQuantity().equals(""))
		{
			unitData.setQuantity("0");
		}
		if(unitData.getPageType()==null||unitData.getPageType().equals(""))
		{
			unitData.setPageType("0");
		}
		float tempPrice = Float.parseFloat(unitData.getOriginalPrice())
				* Float.parseFloat(unitData.getQuantity()) * Float.parseFloat(unitData.getPageType());
		String orignalPrice = String.format("%.2f", tempPrice);
		return orignalPrice;
	}
	
	/**
	 * Adapter for the gift rows nested under a cart item, bound to the PromotionProductBean list
	 * built from LstCartGifts.
	 */
	private class ListViewAdapter extends BaseAdapter{
		private List<PromotionProductBean> list;
		private LayoutInflater layoutInflater;
		private Context context;
		ListViewAdapter(Context context, List<PromotionProductBean> productList){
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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder = null;
			if (convertView == null) {
				holder = new ListViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_cart_promotionproductdetail, null);							
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.promotion_amount=(TextView)convertView.findViewById(R.id.promotion_amount);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}
			holder.product_name.setText(list.get(position).getProductName().toString());
			// The gift quantity from the reply is stored as the discount value and shown after an
			// "x".
			holder.promotion_amount.setText("x"+list.get(position).getDiscountValue());
			return convertView;
		}
		public class ListViewHolder {
			TextView product_name;	
			TextView promotion_amount;
		}
		
	}
	
	/**
	 * View holder for a group row; only the title view is cached.
	 */
	class ExpandableGroupHolder {
		TextView title;
	}
	
	/**
	 * View holder for a child row, caching every view that getChildView binds; it is built from
	 * the SlideView that wraps the inflated row.
	 */
	class ExpandableListHolder{

		CheckBox checkBox;
		TextView textView;
		TextView downbtn;
		TextView text_price;
		ImageView imageview;
		TextView upbtn;
		TextView numEdit;
		
		TextView text_shuliang1;
		TextView text_gaozhuang1;
		RelativeLayout linear_xiugai;
		LinearLayout linear_baozhuang;
		LinearLayout linear_baozhuang1;
		LinearLayout cartItemLayout;

		TextView yanse;
		ListView myListView;
		String id;


		ViewGroup rightHolder;

		public ExpandableListHolder(View convertView) {

			checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			textView = (TextView) convertView.findViewById(R.id.text);
			downbtn = (TextView) convertView.findViewById(R.id.downbtn);
			text_price = (TextView) convertView.findViewById(R.id.text_price);
			imageview = (ImageView) convertView.findViewById(R.id.imageview);
			upbtn= (TextView) convertView.findViewById(R.id.upbtn);
			numEdit = (TextView) convertView.findViewById(R.id.num_edit);
			
			text_shuliang1=(TextView) convertView.findViewById(R.id.text_shuliang1);
			text_gaozhuang1=(TextView) convertView.findViewById(R.id.text_gaozhuang1);
			linear_xiugai=(RelativeLayout) convertView.findViewById(R.id.linear_xiugai);
			linear_baozhuang=(LinearLayout) convertView.findViewById(R.id.linear_baozhuang);
			linear_baozhuang1=(LinearLayout) convertView.findViewById(R.id.linear_baozhuang1);
			cartItemLayout = (LinearLayout) convertView.findViewById(R.id.layout);

			yanse=(TextView)convertView.findViewById(R.id.text_yanse);			
			myListView = (ListView) convertView.findViewById(R.id.listview);
			// Starts as an empty string and is not assigned anywhere else in this class.
			id = new String();

			rightHolder = (ViewGroup)convertView.findViewById(R.id.right_holder);
		}
	}
	
	/**
	 * Binds groups to group rows and childs to slideable item rows, and wires each row's controls
	 * to requests whose replies rebuild the list through the fragment's handlers.
	 */
	public class CardNewExpandableListAdapter extends BaseExpandableListAdapter{
		private List<GroupsBean> groupData;
		private List<List<IndexGalleryItemData2>> childData;
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		private Context context;

		/**
		 * 分组构造器
		 * 
		 * @param groupData
		 * @param childData
		 */
		public CardNewExpandableListAdapter(Context context,
				List<GroupsBean> groupData,	List<List<IndexGalleryItemData2>> childData) {
			// The lists are stored as given, so this adapter reads the same lists the reply
			// handler filled; a later reply assigns new lists and a new adapter instead of
			// changing these.
			this.childData = childData;
			this.groupData = groupData;
			this.context = context;
			mChildInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
	 	public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Draws a group title from RuleName, which must hold at least three "@"-separated parts or
		 * the index access throws.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			  ExpandableGroupHolder holder;
			  if (convertView == null) {
		            convertView = mGroupInflater.inflate(R.layout.main_tree_group, null);
		            holder = new ExpandableGroupHolder();
		            holder.title = (TextView) convertView.findViewById(R.id.main_tree_title_id);
		            convertView.setTag(holder);
		        } else {
		            holder = (ExpandableGroupHolder) convertView.getTag();
		        }
			 String title=groupData.get(groupPosition).getTitle();
			 // Part 0 is the visible title; part 2 being "0" means no reduction text.
			 String title0 = title.split("@")[0];
	             if(title.split("@")[2].equals("0")) {
	                 holder.title.setText(title0);
	             }else{
	            	   // For a title of "X@a@5", the string is "X" followed by fixed text, the
	            	   // amount 5 and more fixed text.
	            	   String str=title0+"已减"+title.split("@")[2]+"元";
	            	   SpannableString msp=new SpannableString(str);
		      			 int end1=title0.length();
		      			 int end2=str.length();
		      			msp.setSpan(new TypefaceSpan("monospace"), 0, end1,
		      							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		      			
		      				 // The suffix after the title is drawn red with an opaque red ARGB
		      				 // colour; the title keeps a monospace span.
		      				 msp.setSpan(new ForegroundColorSpan(0xFFFF0000),end1, end2,
				      							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		      		 // With ifCheck off, only the title part of the spanned text is shown, hiding
		      		 // the reduction amount.
		      		 if(ifCheck){
		      			holder.title.setText(msp);
		      			 }else{
			      				holder.title.setText(msp.subSequence(0, end1));
			      			 }
	            }
	             // A title part of exactly "0" hides the title view for that group.
	             if(title0.equals("0")) {
		             holder.title.setVisibility(View.GONE);
		         }else{
		        	 holder.title.setVisibility(View.VISIBLE);
		         }
			        
	            // Group rows store their position and -1 under the same keys that child rows fill
	            // with group and child positions, so -1 marks a group row.
	            convertView.setTag(R.id.text_price, groupPosition);
	            convertView.setTag(R.id.imageview, -1);
	            
				notifyDataSetChanged();	
				return convertView;
		}
		/**
		 * Builds or rebinds one cart item row inside a SlideView and attaches all its listeners
		 * again, since a recycled row still carries the previous item's listeners.
		 */
		@SuppressLint({ "DefaultLocale", "InflateParams" }) @Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {	
			// Recycled views are the SlideViews created below, so the cast holds for views this
			// adapter produced.
			SlideView slideView = (SlideView) convertView;
			  final ExpandableListHolder holder;
			  if (slideView == null) { 
		            View itemView = mChildInflater.inflate(R.layout.item_cart_tree_child2, null);
		            slideView = new SlideView(mParentActivity);
		            slideView.setContentView(itemView);
		            holder = new ExpandableListHolder(slideView);
		            slideView.setOnSlideListener(ShoppingCartFragment.this);
		            slideView.setTag(holder);
		        } else {
		            holder = (ExpandableListHolder) slideView.getTag();
		        }
			final   IndexGalleryItemData2 unitData = childData.get(groupPosition).get(childPosition);
			  // The item keeps a reference to its current row, and reset returns the row to its
			  // closed position so a recycled row does not stay slid open.
			  unitData.setSlideView(slideView);
			  unitData.getSlideView().reset();
			  
			  // The area revealed by sliding deletes this item after confirmation.
			  holder.rightHolder.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View arg0) {				
						deleteData(unitData.getSkuCode());					
					}
				});	
		        
		        // The placeholder is set first so a recycled row never shows the previous item's
		        // image while the new one loads, or when there is no URL.
		        holder.imageview.setImageResource(R.drawable.no_image);
				if((unitData.getImageUrl()!=null)&&!(unitData.getImageUrl().equals("")))
				 {
					ImageLoader.getInstance().displayImage(unitData.getImageUrl(), holder.imageview);
				 }		
		        holder.imageview.setOnClickListener(new View.OnClickListener()
		        {
					@Override
					public void onClick(View v) {
							SlideView slideView = unitData.getSlideView();
							// Navigation happens only for a plain tap: not a slide gesture, this
							// row closed with no horizontal scroll, and the last opened row also
							// closed.
							if (!slideView.ismIsMoveClick()) {
								if (slideView.close()
										&& slideView.getScrollX() == 0
										&& (mLastSlideViewWithStatusOn == null || mLastSlideViewWithStatusOn.getScrollX() == 0)) {
									String ProductId = unitData.getProductId()+"";
									Intent intent = new Intent();
									intent.putExtra("productId", ProductId);
									intent.putExtra("isBuyenable", true);
									intent.setClass(mParentActivity, ProductDetailActivity.class);
									startActivity(intent);
									mParentActivity.overridePendingTransition(
											R.anim.slide_left_in, R.anim.slide_left_out);
								}
							}
				}	
		    });
		        holder.textView.setText(unitData.getName().toString());
				// With ifCheck on, the server SubTotal is shown; otherwise the price is
				// OriginalPrice × Quantity × PageType, and empty fields are written back into the
				// item as "0".
				if(ifCheck){
				  holder.text_price.setText("￥" + unitData.getSubTotal().toString());
				}else{
					if(unitData.getOriginalPrice()==null||unitData.getOriginalPrice().equals(""))
					{
						unitData.setOriginalPrice("0");
					}
					if(unitData.getQuantity()==null||unitData.getQuantity().equals(""))
					{
						unitData.setQuantity("0");
					}
					if(unitData.getPageType()==null||unitData.getPageType().equals(""))
					{
						unitData.setPageType("0");
					}
					float tempPrice = Float.parseFloat(unitData.getOriginalPrice())
							* Float.parseFloat(unitData.getQuantity()) * Float.parseFloat(unitData.getPageType());
					String orignalPrice = String.format("%.2f", tempPrice);						
					holder.text_price.setText("￥" + orignalPrice);
				}
				
				 // The same quantity fills the editable count and the read-only quantity label;
				 // PageType and ColorValue fill the other labels.
				 holder.numEdit.setText(unitData.getQuantity().toString());
			  
			  holder.text_shuliang1.setText(unitData.getQuantity().toString());
			  holder.text_gaozhuang1.setText(unitData.getPageType().toString());
			  holder.yanse.setText(unitData.getColorValue().toString());	

			  // The listener is attached before the checked state is restored below, replacing any
			  // listener left on a recycled checkbox.
			  holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {							
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							isSelete=1;
							// A request is sent only when the new state differs from the item's
							// stored IsSelected; the reply goes to handler2, which rebuilds the
							// list.
							if (!unitData.getIsSelected().toString().equals("true")) {	
								// Cleared so the reply can set it again from the new selection.
								isContainsManJian = false;									
							loading = new DialogLoading(mParentActivity, "正在执行...");
							loading.show();
							HashMap<String, Object> params_1 = new HashMap<String, Object>();
							params_1.put("Action", "SelectCartItem");
							params_1.put("UserId", UserId);
							params_1.put("Sku", unitData.getSkuCode().toString());
							params_1.put("IsSelected", isSelete);
							final GouXuanHttp lh_1 = new GouXuanHttp(handler2, params_1);
							lh_1.start();
							}

						} else {
							isSelete=0;
							if (unitData.getIsSelected().toString().equals("true")) {
								isContainsManJian = false;	
							loading = new DialogLoading(mParentActivity,
									"正在执行...");
							loading.show();
							HashMap<String, Object> params_1 = new HashMap<String, Object>();
							// 设置传递参数
							// 添加数据
	     					params_1.put("Action", "SelectCartItem");
							params_1.put("UserId",  UserId);
							params_1.put("Sku",  unitData.getSkuCode().toString());
							params_1.put("IsSelected", isSelete);
							final GouXuanHttp lh_1 = new GouXuanHttp(handler2, params_1);
							lh_1.start();
							}

						}
					}
				});
				  
				  // This call fires the listener just attached, but the state matches IsSelected,
				  // so no request is sent during binding.
				  if(unitData.getIsSelected().toString().equals("true")){
						holder.checkBox.setChecked(true);					
					}else{
						holder.checkBox.setChecked(false);					
					}
				
				// 减少数量按钮
				holder.downbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The quantity never goes below 1 from this button. At 1, 0 or when blank,
						// nothing is decremented, but the current value other than 0 is still sent.
						if (!unitData.getQuantity().equals("1")&&!unitData.getQuantity().equals("")&&!unitData.getQuantity().equals("0")) {
							// Example: quantity 3 becomes 2; with PageType 6 and Price 1.50 the
							// subtotal becomes 2 × 6 × 1.50 = "18.00", shown until the reply
							// redraws the row.
							unitData.setQuantity(Integer.parseInt(unitData.getQuantity())
									- 1 + "");
							String prices = unitData.getPrice().toString();
							float price = Float.parseFloat(prices);
							float itemall;
							if(!unitData.getPageType().equals("")){
							  itemall = ((Integer.parseInt(unitData.getQuantity()) )
										* (Integer.parseInt(unitData.getPageType())))
										* price;
							}else{
								itemall = ((Integer.parseInt(unitData.getQuantity()) )) * price;
							}
							
							String totall = String.format("%.2f", itemall);
							unitData.setSubTotal(totall);
						} 						
							StringBuffer sb = new StringBuffer();							
							// 拼接的数据
							if (!unitData.getQuantity().toString().equals("0")) {
								sb.append(";");
								sb.append(unitData.getSkuCode().toString());
								sb.append("@");
								sb.append(unitData.getPageType().toString());
								sb.append("@");
								sb.append(unitData.getQuantity().toString());

							}
							System.out.println("1编辑购物车拼接的数据："+sb.toString());
							if(!sb.toString().equals(""))
							{
							loading = new DialogLoading(mParentActivity, "正在执行...");
							loading.show();
							HashMap<String, Object> params_2 = new HashMap<String, Object>();
							// 设置传递参数
							// 添加数据
							params_2.put("Action", "EditCart");
							// The reply to EditCart goes to handler, which reloads the whole cart
							// from the returned data.
							params_2.put("Sku",sb.toString());
							params_2.put("UserId", UserId);
							final GouWuHttp lh = new GouWuHttp(
									handler, params_2);
							lh.start();
							}
					}
				});
				// 增加数量按钮
				holder.upbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						
						// A blank quantity is treated as 0 and written back into the item.
						if (unitData.getQuantity().equals("")) {
							unitData.setQuantity("0");
						}
						// The quantity cannot be raised past exactly "99999"; at that value the
						// tap does nothing.
						if(!unitData.getQuantity().equals("99999"))
						{
							// From 0 the quantity becomes 1 and the subtotal becomes Price ×
							// PageType, or just Price when PageType is empty.
							if (unitData.getQuantity().equals("0")) {
								String prices = unitData.getPrice().toString();
								float price = Float.parseFloat(prices)*(unitData.getPageType().equals("")?1:Integer.parseInt(unitData.getPageType()));
								String tota = String.format("%.2f", price);
								unitData.setQuantity("1");
								if(!unitData.getPageType().equals("")){
								    unitData.setSubTotal(tota);
								}else{
									unitData.setSubTotal(unitData.getPrice());
								}
							} else {
								// Example: quantity 2 becomes 3; with PageType 6 and Price 1.50
								// the subtotal is 3 × 6 × 1.50 = "27.00".
								unitData.setQuantity(Integer.parseInt(unitData.getQuantity())
										+ 1 + "");
	
								String prices = unitData.getPrice().toString();
								float price = Float.parseFloat(prices);
								float itemall;
								if(!unitData.getPageType().equals("")){
									itemall = ((Integer.parseInt(unitData.getQuantity()) )
											* (Integer.parseInt(unitData.getPageType())))
											* price;
								}else{
									itemall = ((Integer.parseInt(unitData.getQuantity()) )) * price;
								}
								String totall = String.format("%.2f", itemall);
								unitData.setSubTotal(totall);
	
							}
	
							StringBuffer sb = new StringBuffer();
							if (!unitData.getQuantity().toString().equals("0")) {
								sb.append(";");
								sb.append(unitData.getSkuCode().toString());
								sb.append("@");
								sb.append(unitData.getPageType().toString());
								sb.append("@");
								sb.append(unitData.getQuantity().toString());
								}
							System.out.println("2编辑购物车拼接的数据："+sb.toString());
							if(!sb.toString().equals(""))
							{
								
							
							loading = new DialogLoading(mParentActivity, "正在执行...");
							loading.show();
							HashMap<String, Object> params_2 = new HashMap<String, Object>();
							// 设置传递参数
							params_2.put("Action", "EditCart");
							params_2.put("Sku",sb.toString());
							params_2.put("UserId", UserId);
							final GouWuHttp lh = new GouWuHttp(
									handler, params_2);
							lh.start();
							}
						}
						
					}
				});
				// Gifts are listed only when the item has any and ifCheck is on; otherwise the
				// nested list is hidden.
				if(unitData.getPromotionList()!=null){
				if(ifCheck){
					holder.myListView.setVisibility(View.VISIBLE);
				// A new gift adapter is created on each bind because the row may now show a
				// different item.
				ListViewAdapter adapter=new ListViewAdapter(mParentActivity, unitData.getPromotionList());						
				holder.myListView.setAdapter(adapter);		
	            ProductDetailActivity.setListViewHeightBasedOnChildren(holder.myListView);
	            // Tapping a gift opens the product page for that gift's id.
	            holder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String ProductId = unitData.getPromotionList().get(position).getId()+"";
						Intent intent = new Intent();
						intent.putExtra("productId", ProductId);
						intent.putExtra("isBuyenable", true);
						intent.setClass(mParentActivity, ProductDetailActivity.class);
						startActivity(intent);
						mParentActivity.overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_left_out);
					}
				});
				}else{
					 holder.myListView.setVisibility(View.GONE);
				}
				}else{
					 holder.myListView.setVisibility(View.GONE);
					}
		        
		        // Tapping the count opens a dialog seeded with the current count text.
		        holder.numEdit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// 下为带按钮自定义样式的代码
						CartUpdateNumberDialog dialog = new CartUpdateNumberDialog(mParentActivity,
								holder.numEdit.getText().toString(), new CartUpdateNumberDialog.OnClickBtn() {
							@Override
							public void OK(android.app.Dialog dialog) {
								
								// The new count is read from GlobalUtil.cartUpdateNo rather than
								// from the callback, and is stored in the item before the edit is
								// sent.
								holder.numEdit.setText(GlobalUtil.cartUpdateNo);
								unitData.setQuantity(holder.numEdit.getText().toString());
								
								
								// 更新数据
								// 拼接数据
								StringBuffer sb = new StringBuffer();
								// A count of "0" is kept locally but sends no request, so the row
								// shows 0 until the next reload.
								if (!unitData.getQuantity().toString().equals("0")) {
									sb.append(";");
									sb.append(unitData.getSkuCode().toString());
									sb.append("@");
									sb.append(unitData.getPageType().toString());
									sb.append("@");
									sb.append(unitData.getQuantity().toString());
									if (!sb.toString().equals("")) {
										loading = new DialogLoading(mParentActivity, "正在执行...");
										loading.show();
										HashMap<String, Object> params_2 = new HashMap<String, Object>();
										// 设置传递参数
										params_2.put("Action", "EditCart");
										params_2.put("Sku", sb.toString());
										params_2.put("UserId", UserId);
										final GouWuHttp lh = new GouWuHttp(
												handler, params_2);
										lh.start();
									}
								}
							}
							
							@Override
							public void NO(android.app.Dialog dialog) {
								
							}
						});
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			
				// The row stores its group and child positions, so the view can be mapped back to
				// its entry in childs.
				slideView.setTag(R.id.text_price, groupPosition);  
				slideView.setTag(R.id.imageview, childPosition);

				return slideView;
				
		}
		
		
		
	}


	/**
	 * Keeps at most one row slid open: any other open row is shrunk when a new row reports a
	 * slide.
	 */
	@Override
	public void onSlide(View view, int status) {
		  if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
	            mLastSlideViewWithStatusOn.shrink();
	        }

	        // 2: the item has slid fully open
	        if (status == 2) {
	            mLastSlideViewWithStatusOn = (SlideView) view;
	        }
	}

	private void longClickListIteam(View view) {

		int groupPos = (Integer) view.getTag(R.id.text_price);  
		int childPos = (Integer) view.getTag(R.id.imageview);
		if (childPos != -1) {
			final String tempCode = childs.get(groupPos).get(childPos).getSkuCode(); 
			deleteData(tempCode);
		}	
	}
	
	/**
	 * Confirms with a dialog, then sends DeleteCart for one SKU; the reply goes to handler, which
	 * reloads the cart and closes the loading dialog.
	 */
	private void deleteData(final String code) {
		Dialog.showSelectDialog(mParentActivity, "确认删除该条信息？",
				new Dialog.DialogClickListener() {
					@Override
					public void confirm() {
						loading = new DialogLoading(mParentActivity, "正在执行...");
						loading.show();
						HashMap<String, Object> params = new HashMap<String, Object>();
						// 设置传递参数
						// 添加数据
						params.put("Action", "DeleteCart");
						params.put("UserId", UserId);
						params.put("Skus", code);
						final GouWuHttp lh = new GouWuHttp(handler, params);
						lh.start();									
					}
					
					@Override
					public void cancel() {
					}
				});

	}
	
	/**
	 * Receives the reply to a single row's select request and rebuilds the cart like handler3, but
	 * also derives isCheckTotal from the select-all state it computes.
	 */
	@SuppressLint("DefaultLocale") RequestHandler handler2= new RequestHandler()
	{
		 
		
        @Override 
        public void handleMessage(Message m) { 
        	 switch (m.what) { 
 
        	case Constants.HTTP_GouXuan:
            	
           	 	System.out.println("勾选状态返回结果：" +returnString);
           	 	
           	String code="";
           	String msg="";
         	 	JSONObject jsonObject;
         		JSONArray jsonarray;
         		// Replaced before parsing, so a JSON error leaves only the groups parsed so far in
         		// childs.
         		childs = new ArrayList<List<IndexGalleryItemData2>>();
         		try {
         			jsonObject = new JSONObject(returnString);
         			code=jsonObject.get("code").toString();
         			msg=jsonObject.get("msg").toString();	
         			if(!jsonObject.isNull("data"))
	         			   {
	         				if(!jsonObject.getJSONArray("data").toString().equals("[]"))
	         				{
	         					// 读取数据
		         				JSONArray	jsonarray_obj0= jsonObject.getJSONArray("data");
		         				for(int i=0;i<jsonarray_obj0.length();i++){

		         				JSONObject jsonarray_obj = jsonarray_obj0.getJSONObject(i);
								 TotalPrice=jsonarray_obj.get("TotalPrice").toString();	
		         				jsonarray = jsonarray_obj.getJSONArray("CartInfo");
		         				
	     				        // Unlike the other two handlers, GalleryItemBean and
	     				        // GalleryItemBean2 are not cleared here.
	     				        relative1.setVisibility(View.VISIBLE);
	     						layout_cart.setVisibility(View.GONE);
	     				
	     				groups=new ArrayList<GroupsBean>();
	     				for (int k = 0; k < jsonarray.length(); k++) {
	     					JSONObject jsonarray_obj1 = jsonarray.getJSONObject(k);
	     					final String RuleName=jsonarray_obj1.getString("RuleName");
							GroupsBean group=new GroupsBean();
							group.setTitle(RuleName);
							groups.add(group);
							  //读取子子数据
							JSONArray jsonarray_objc = jsonarray_obj1
									.getJSONArray("CartInfo");
							//子数据
							List<IndexGalleryItemData2>child1=new ArrayList<IndexGalleryItemData2>();										
							for (int j = 0; j < jsonarray_objc.length(); j++) {
					    		IndexGalleryItemData2 itembean = new IndexGalleryItemData2();
								JSONObject jsonarray_objk = jsonarray_objc.getJSONObject(j);
								   String ProductId = jsonarray_objk.getString("ProductId");					
				         	       String SkuCode  = jsonarray_objk.getString("SkuCode");
				         	       String ImageUrl = jsonarray_objk.getString("ImageUrl");
				         	       String IsSelected = jsonarray_objk.getString("IsSelected");
				         	       String Name = jsonarray_objk.getString("Name");
				         	       String PageType = jsonarray_objk.getString("PageType");
				         	       String Quantity = jsonarray_objk.getString("Quantity");

				         	       String Price = jsonarray_objk.getString("Price");
				         	       String SubTotal = jsonarray_objk.getString("SubTotal");
				         	       String ColorValue = jsonarray_objk.getString("ColorValue");
				         	       String OriginalPrice = jsonarray_objk.getString("OriginalPrice");
				         	       
				         	      List<PromotionProductBean> PromotionList = null;	
				         	       if(!jsonarray_objk.isNull("LstCartGifts"))
				         	       {
				         	    	   JSONArray  PromotionArray = jsonarray_objk.getJSONArray("LstCartGifts");	
			         	    		    int index7 = PromotionArray.length();	
			         	    		    if(index7!=0){

					         	    	PromotionList = new ArrayList<PromotionProductBean>();
					         			for (int it = 0; it < index7; it++) {
					         				JSONObject jsonarray_obj7 = PromotionArray.getJSONObject(it);
					         				final String ProductId_Promotion = jsonarray_obj7.getString("ProductId");					
					         				String ThumbnailsUrl_Promotion = jsonarray_obj7.getString("ThumbnailsUrl");	
					         				String Name_Promotion = jsonarray_obj7.getString("Name");	
					         				String Quantity_Promotion = jsonarray_obj7.getString("Quantity");	
					         				PromotionProductBean itemBean = new PromotionProductBean();
								        	itemBean.setId(Integer.parseInt(ProductId_Promotion));
							                itemBean.setProductFreePic("http://shop.example"+ThumbnailsUrl_Promotion);
							                itemBean.setProductName(Name_Promotion);
							                itemBean.setDiscountValue(Quantity_Promotion);
							                PromotionList.add(itemBean);
					         			}
			         	    		    }
				         	       }
				         	       
				                itembean.setId(Integer.parseInt(ProductId));
				                itembean.setProductId(ProductId);
				                itembean.setImageUrl("http://shop.example"+ImageUrl);
				                itembean.setIsSelected(IsSelected);
				                itembean.setName(Name);
				                itembean.setPageType(PageType);
				                itembean.setQuantity(Quantity);
				                itembean.setPrice(Price);
				                itembean.setSubTotal(SubTotal);
				                itembean.setSkuCode(SkuCode);
				                itembean.setColorValue(ColorValue);
				                itembean.setPromotionList(PromotionList);		                
				                
				                itembean.setOriginalPrice(OriginalPrice);
				                
				                child1.add(itembean);
				               
				                
				                String rulename=	groups.get(k).getTitle();
			                	String[] tempArray = rulename.split("@");
				                String manjianName = tempArray[0];
				                if(IsSelected.equals("true") && (manjianName.contains("减")))
				                {
				                	isContainsManJian=true;
				                }
							}		
							childs.add(child1);
						}
					}									
		     				// 获取购物数量
		     	            	amount_jiesuan = getGoodAmount(childs);				
		     					if(amount_jiesuan!=0){
		     					btn_jiesuan.setText(getResources().getString(R.string.settlement,amount_jiesuan));
		     					}else{
		     					btn_jiesuan.setText(getResources().getString(R.string.settlement2));
		     					}										
									expandableListView.setVisibility(View.VISIBLE);
									adapter = new CardNewExpandableListAdapter(mParentActivity,groups, childs);
		         				expandableListView.setAdapter(adapter); 
		         				for (int k = 0; groups != null && k < groups.size(); k++) { 
		         					expandableListView.expandGroup(k); 
		         				} 	
										expandableListView.setGroupIndicator(null);
						                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  											
											@Override
											public boolean onGroupClick(ExpandableListView parent, View v,
													int groupPosition, long id) {
												return true;
											}
										});
						                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {									
											@Override
											public boolean onChildClick(ExpandableListView parent, View v,
													int groupPosition, int childPosition, long id) {
												return true;
											}
										});	
										// 判断是否选中  
										int aisselete=0;
										int aitem=0;
										if(childs.size()>0){
											for (int l = 0; l < childs.size(); l++) {
												aitem+=childs.get(l).size();
												for(int b=0;b<childs.get(l).size();b++){
													if(childs.get(l).get(b).getIsSelected().toString().equals("true")){
														aisselete=aisselete+1;
													}
												}
											}
										}
										
										if(aisselete!=0)
										{
											btn_jiesuan.setEnabled(true);
											btn_jiesuan.setTextColor(getResources().getColor(R.color.white));
											btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.red));
										}else{
											btn_jiesuan.setEnabled(false);
											btn_jiesuan.setTextColor(getResources().getColor(R.color.white));
											btn_jiesuan.setBackgroundColor(getResources().getColor(R.color.grey));
										}
										//判断全选按钮状态
										if(aisselete==aitem)
										{
											checkbox_zongji.setChecked(true);
										}else
										{
											checkbox_zongji.setChecked(false);		
										}
										// isCheckTotal follows the box, so the text_zongji choice
										// below sees the new selection.
										if(checkbox_zongji.isChecked()){
											isCheckTotal=1;
										}else{
											isCheckTotal=0;
										}
										if(ifCheck){
										text_zongji.setText("￥"+ TotalPrice);
										float temp2 = Float.parseFloat(totalPrice(childs))
												- Float.parseFloat(TotalPrice);
										String temp3 = String.format("%.2f", temp2);
										String price2=totalPrice(childs);
										text_promotion.setText(mParentActivity.getResources()
												.getString(R.string.cart_total, price2) + " "
												+ mParentActivity.getResources().getString(R.string.cart_promotion, temp3));
										}else{
											String price3=totalPrice(childs);
											text_promotion.setText(mParentActivity.getResources()
													.getString(R.string.cart_total, price3) + " "
													+ mParentActivity.getResources().getString(R.string.cart_promotion, "0.00"));
											if(isCheckTotal==1){
												 String price1=totalPrice(childs);
													text_zongji.setText("￥"+price1);									
											}else{
												text_zongji.setText("￥"+TotalPrice);
											}
										}
         			}else {	         					
         					   relative1.setVisibility(View.GONE);
     						layout_cart.setVisibility(View.VISIBLE);
     						expandableListView.setVisibility(View.GONE);
     					}
         			
				} else {
						relative1.setVisibility(View.GONE);
						layout_cart.setVisibility(View.VISIBLE);
						expandableListView.setVisibility(View.GONE);
					}
         		} catch (JSONException e1) {
         			e1.printStackTrace();
         		}
         		// Code "1" shows the server message as a toast; the loading dialog opened by the
         		// checkbox listener is closed right after.
         		if(code.equals("1"))
     			{
     				Toast.makeText(mParentActivity, msg, Toast.LENGTH_SHORT).show();
     			}		
         		if (loading != null) {
     				loading.dismiss();
     			}	
        	 break;
        	 default:
     			
     			if (loading != null) {
     				loading.dismiss();
     			}
     			
     			break;
      }
		}
	};
	
    
}
