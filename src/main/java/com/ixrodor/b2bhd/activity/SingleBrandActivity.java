/*
 * Shows the product categories of one brand, whose id and name arrive as intent extras, in two
 * linked lists, with a cart-count badge in the header. initData fetches the cart count and the
 * top-level categories. processLeftDate fills the left list, selects its first row and calls
 * initCategoryRight, and processRightDate turns that reply into rows that each hold a grid of
 * subcategories. Tapping a left row re-runs initCategoryRight for that row, and tapping a grid
 * cell opens ProductsSearchListActivity. All requests go through the inherited http client and
 * read the brandId and UserId kept on the activity.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.CategoryLeftAdapter;
import com.ixrodor.b2bhd.adapter.CategoryRightAdapter;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.BrandCategoryLeftBean;
import com.ixrodor.b2bhd.entity.CategoryLeftBean;
import com.ixrodor.b2bhd.entity.CategoryRightBean;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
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

import de.greenrobot.event.EventBus;

public class SingleBrandActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The header layout is measured in initView so that onClick can centre the popup against it.
     */
    private View top_layout;

	private TextView tv_name, tv_index, tv_user, tv_cart;

	private LinearLayout ll_back;
	private ImageButton ib_dialog;

	private ProgressBar pb;
	private ListView lv_left, lv_right;
	private CategoryLeftAdapter adapterLeft;
	private CommonAdapter<CategoryRightBean.CategoryRightOne> adapterRightLv;
	private CategoryRightAdapter adapterRight;
	private CategoryRightBean categoryRightBean;

    private BadgeView badgeView;

	/**
	 * brandId is never null after inital because it is sent as a request body value; brandName
	 * stays null when its extra is missing.
	 */
	private String brandId="",brandName="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlebrand);
        inital();
		initView();
		initData();
	}

    private void inital() {
        // http and the EventBus registration must exist before onCreate reaches initData and its
        // first requests.
        http = new HttpUtils();
        EventBus.getDefault().register(this);
		// An empty user id means not logged in; the header cart and user buttons check for it.
		UserId = SharePrefUtil.getString(SingleBrandActivity.this, Constants.USER_ID, "");
		String brandIdTemp = getIntent().getStringExtra("brandId");
		// A missing brandId extra becomes an empty string, so every request still carries a value.
		brandId = brandIdTemp == null ? "" : brandIdTemp;
        brandName = getIntent().getStringExtra("brandName");
    }

	private void initView() {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		top_layout = findViewById(R.id.top_layout);
		tv_name = (TextView)top_layout.findViewById(R.id.tv_name);
		tv_index = (TextView)top_layout.findViewById(R.id.tv_index);
		tv_user = (TextView)top_layout.findViewById(R.id.tv_user);
		tv_cart = (TextView)top_layout.findViewById(R.id.tv_cart);
		ll_back = (LinearLayout)top_layout.findViewById(R.id.ll_back);
		ib_dialog = (ImageButton)top_layout.findViewById(R.id.ib_dialog);
        pb = (ProgressBar)findViewById(R.id.pb);
        lv_left = (ListView)findViewById(R.id.lv_left);
        lv_right = (ListView)findViewById(R.id.lv_right);
		// UNSPECIFIED measuring gives the header and the dialog button their natural heights
		// before layout, and onClick uses them to place the popup.
		top_layout.measure(w, h);
		ib_dialog.measure(w, h);
		// The badge sits on the header cart button, and processAddtoCart updates it.
		badgeView =new BadgeView(this, tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		ll_back.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_user.setOnClickListener(this);
		tv_name.setText(brandName);
    }

	/**
	 * Both requests are sent asynchronously, so their replies may arrive in either order.
	 */
	private void initData() {
        getShoppingCartNum();
        getLeftData();
	}

	private void processLeftDate(String json) {
		try {
			BrandCategoryLeftBean categoryLeftBean = GsonTools.changeGsonToBean(json, BrandCategoryLeftBean.class);
			// Only code "0" fills the list; any other code shows the server's msg as a toast.
			if (categoryLeftBean.code.equals("0")) {
				adapterLeft = new CategoryLeftAdapter(categoryLeftBean.data.C1List, SingleBrandActivity.this);
				lv_left.setAdapter(adapterLeft);
				// Marks the first row as selected to match the first right-hand request sent
				// below.
				adapterLeft.setSelectedPosition(0);
				adapterLeft.notifyDataSetChanged();
				lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						CategoryLeftBean.CategoryLefOne one = (CategoryLeftBean.CategoryLefOne) parent.getItemAtPosition(position);
						adapterLeft.setSelectedPosition(position);
						adapterLeft.notifyDataSetChanged();
						// Scrolls the tapped row to the top of the left list.
						lv_left.smoothScrollToPositionFromTop(position, 0);
						initCategoryRight(one.CategoryId);
					}
				});
				// Loads the first category's items at once. An empty C1List makes get(0) throw,
				// the catch prints it, and the right side stays as it was.
				initCategoryRight(categoryLeftBean.data.C1List.get(0).CategoryId);
			} else {
				Toast.makeText(SingleBrandActivity.this, categoryLeftBean.msg,Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void processRightDate(String json) {
		try {
			// Kept in a field because convert reads categoryRightBean.data whenever rows are
			// drawn, not only during this call.
			categoryRightBean = GsonTools.changeGsonToBean(json,CategoryRightBean.class);
			if (categoryRightBean.code.equals("0")) {
				adapterRightLv = new CommonAdapter<CategoryRightBean.CategoryRightOne>(SingleBrandActivity.this,categoryRightBean.data,R.layout.item_category_right_lv) {
					@Override
					public void convert(ViewHolder helper,final CategoryRightBean.CategoryRightOne item, final int position) {
						helper.setText(R.id.textview, item.Name.trim());
						// Each row builds its own grid adapter from that row's C3List, so the
						// adapterRight field ends up holding whichever row was drawn last.
						adapterRight = new CategoryRightAdapter(categoryRightBean.data.get(position).C3List,SingleBrandActivity.this);
						((GridView) helper.getView(R.id.gridview)).setAdapter(adapterRight);
						((GridView) helper.getView(R.id.gridview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							// Here position is the cell within the grid, not the outer row's
							// position.
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								CategoryRightBean.CategoryRightInner one = (CategoryRightBean.CategoryRightInner) parent.getItemAtPosition(position);
								Intent intent = new Intent(SingleBrandActivity.this,ProductsSearchListActivity.class);
								// The subcategory's id and name go to the product search as
								// CategoryId and keywords.
								intent.putExtra("CategoryId", one.CategoryId);
								intent.putExtra("keywords", one.Name);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
							}
						});
					}
				};
				lv_right.setAdapter(adapterRightLv);
			} else {
				Toast.makeText(SingleBrandActivity.this, categoryRightBean.msg,Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getLeftData() {
        // The progress bar is shown when each request starts and hidden in both of its callbacks.
        pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "C1List");
		// Asks for this brand's top-level category list.
		params.addBodyParameter("BrandId", brandId);
		http.send(HttpRequest.HttpMethod.POST,
				"https://b2b.vendor.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(SingleBrandActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
                    }
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("左边：" + arg0.result);
                        processLeftDate(arg0.result);
                        pb.setVisibility(View.GONE);
					}
				});
	}

	private void initCategoryRight(final String ParentId) {
        pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "CategoryItemList");
		// Sends the chosen left-hand category as ParentId together with this brand's id.
		params.addBodyParameter("ParentId", ParentId);
		params.addBodyParameter("BrandId", brandId);
		http.send(HttpRequest.HttpMethod.POST,
				"https://b2b.vendor.example/AppInterface/DataSyncService.aspx?",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pb.setVisibility(View.GONE);
						Toast.makeText(SingleBrandActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println("佑边：" + arg0.result);
                        processRightDate(arg0.result);
                        pb.setVisibility(View.GONE);
					}
				});
	}

    /**
     * Maps a GetCartCount reply onto the header badge: "150" shows "99+", "0" or null data hides
     * it, and "7" shows 7. A code other than "0" shows msg as a toast instead.
     */
    private void processAddtoCart(String json){
        try {
            CommonBean commonBean = GsonTools.changeGsonToBean(json,CommonBean.class);
            if (commonBean.code.equals("0")) {
                if (commonBean.data != null) {
                    // parseInt runs before the "0" check, so non-numeric data throws into the
                    // catch and the badge keeps its old state.
                    if(Integer.parseInt(commonBean.data)>99){
                        badgeView.setText("99+");
                        badgeView.show();
                    }else  if(commonBean.data.equals("0")){
                        badgeView.hide();
                    }else{
                        badgeView.setText(commonBean.data);
                        badgeView.show();
                    }
                }else{
                    badgeView.hide();
                }
            } else {
                Toast.makeText(SingleBrandActivity.this, commonBean.msg,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends GetCartCount for the UserId read in inital or set by the latest event; failures are
     * ignored.
     */
    private void getShoppingCartNum() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("ACTION", "GetCartCount");
        params.addBodyParameter("UserId", UserId);
        http.send(HttpRequest.HttpMethod.POST,
                "https://b2b.vendor.example/AppInterface/DataSyncService.aspx?",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        processAddtoCart(arg0.result);
                    }
                });
    }

    /**
     * Delivered on the main thread. It updates the user id that the header buttons check and, when
     * the event asks for it, calls finishToMain.
     */
    public void onEventMainThread(EventFirst event) {
        UserId = event.getUserid();
        if(event.isIsFinishAll()){
            finishToMain();
        }
    }

    @Override
    public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_back:
				finishThis();
				break;
			case R.id.ib_dialog:
				HomePopupWindow morePopWindow = new HomePopupWindow(SingleBrandActivity.this);
				morePopWindow.showPopupWindow(ib_dialog, (top_layout.getMeasuredHeight()-ib_dialog.getMeasuredHeight())/2);
		    	break;
			case R.id.tv_index:
				// Posts a TO_INDEX event to other registered subscribers, then leaves through
				// finishToMain.
				EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
				finishToMain();
				break;
			case R.id.tv_cart:
				// Without a logged-in user the login dialog opens and the method returns before
				// any navigation.
				if (UserId.equals("")) {
					LoginDialog dialog = new LoginDialog(SingleBrandActivity.this, R.style.LoginDialogTheme, 0);
					dialog.show();
					return;
				}
				toShoppingCart(this);
				break;
			case R.id.tv_user:
				if (UserId.equals("")) {
					LoginDialog dialog = new LoginDialog(SingleBrandActivity.this, R.style.LoginDialogTheme, 0);
					dialog.show();
					return;
				}
				toPersonInfo(this);
				break;
		}
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in inital, so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
