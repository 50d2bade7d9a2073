/*
 * Shows a flash-sale screen: on create it sends two POST requests, one for the cart count and one
 * for the sale list. The sale response is parsed and bound twice: listtoday drives a horizontal
 * strip of today's sessions, and a regrouped list drives a vertical list of sessions, each row
 * holding a grid of products. Every time check goes through getTimeMillis, which gives the signed
 * seconds from now to a timestamp. The seconds left in a running session live in end, which a
 * Timer task counts down and posts to the main thread through handler. Login events from EventBus
 * update UserId and rebind the adapters so prices show or hide.
 */
package com.ixrodor.b2bhd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.CommonBean;
import com.ixrodor.b2bhd.entity.SeckillBean;
import com.ixrodor.b2bhd.entity.SeckillBean.SeckillAreaBean;
import com.ixrodor.b2bhd.entity.SeckillBean.SeckillOne;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.seckill.SeckillSettlementActivity;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.HomePopupWindow;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;
import com.ixrodor.b2bhd.widget.HorizontalListView;
import com.ixrodor.b2bhd.widget.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SeckillActivity extends BaseActivity implements View.OnClickListener {

	private View top_layout;
	private TextView tv_index;
	private TextView tv_user;
	private ImageButton ib_dialog;
	private LinearLayout ll_back;
	private HorizontalListView hlv;
	private ListView lv;
	private ProgressBar pb;
	private SeckillBean seckillBean;
	/**
	 * Built in processSeckillData; adapterTimeArea's convert replaces adapterOne on every row
	 * bind, so it refers to the grid adapter of the row bound last.
	 */
	private CommonAdapter<SeckillAreaBean> adapterTime;
	private CommonAdapter<SeckillAreaBean> adapterTimeArea;
	private CommonAdapter<SeckillOne> adapterOne;
	/**
	 * Today's sessions in response order; kept index-for-index with listtoday so the sorting loop
	 * can read both with the same i.
	 */
	private List<SeckillAreaBean> list;
	/**
	 * Backs the top strip; stays in response order and gets a trailing preview marker when
	 * tomorrow has sessions.
	 */
	private List<SeckillAreaBean> listtoday;
	private Handler handler;
	/**
	 * Seconds left in the running session, written by the strip adapter on the main thread and
	 * decremented on the timer thread.
	 */
	private long end = 0;
	private Timer   timer = null;
	/**
	 * At most one countdown task is scheduled; startTimeCount cancels the old one first.
	 */
	private TimerTask task;
	/**
	 * Two-digit fields filled on the timer thread and read by the Runnable it posts to handler.
	 */
	private String hour;
	private String minute;
	private String second;
	private TextView tv_cart;
	private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seckill);
		inital();
		initView();
		initData();
	}


	/**
	 * Must run before initView and initData, which use http, the lists, handler and timer; width
	 * feeds the product image size in the grid adapter.
	 */
	private void inital() {
		http = new HttpUtils();
		EventBus.getDefault().register(this);
		UserId = SharePrefUtil.getString(this, Constants.USER_ID, "");
		list = new ArrayList<SeckillAreaBean>();
		listtoday = new ArrayList<SeckillAreaBean>();
		handler = new Handler();
		// True makes the timer thread a daemon, so it does not keep the process alive on its own.
		timer = new Timer(true);
		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕高度（像素）
		width = metric.widthPixels; // 屏幕宽度（像素）
	}


	private void initView() {
		// 获取顶部菜单栏
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		top_layout = findViewById(R.id.top_layout);
		tv_index = (TextView) top_layout.findViewById(R.id.tv_index);
		tv_user = (TextView) top_layout.findViewById(R.id.tv_user);
		tv_cart = (TextView) top_layout.findViewById(R.id.tv_cart);
		ll_back = (LinearLayout) top_layout.findViewById(R.id.ll_back);
		ib_dialog = (ImageButton) top_layout.findViewById(R.id.ib_dialog);

		hlv = (HorizontalListView) findViewById(R.id.hlv_time);
		lv = (ListView) findViewById(R.id.lv);
		pb = (ProgressBar) findViewById(R.id.pb);
		top_layout.measure(w, h);
		ib_dialog.measure(w, h);

		// The badge sits on the cart label and is updated by processAddtoCart.
		badgeView= new BadgeView(this,tv_cart);
		badgeView.setTextColor(Color.parseColor("#ffffff"));
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

		ll_back.setOnClickListener(this);
		ib_dialog.setOnClickListener(this);
		tv_index.setOnClickListener(this);
		tv_cart.setOnClickListener(this);
		tv_user.setOnClickListener(this);

		//不同场次选择
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
		                                int position, long id) {
				// The strip adapter stores each bound SeckillAreaBean under the R.id.tv_time tag,
				// which is read back here.
				SeckillAreaBean item = (SeckillAreaBean) view.getTag(R.id.tv_time);
				// The preview marker has no seckcontent, so it is matched by title before any
				// seckcontent.get(0) call.
				if (item.secktime.equals("精彩预告")){
					lv.setSelection(position);
				}else {
					// The first product's start and end times stand for the whole session.
					long toStarttime = getTimeMillis(item.seckcontent.get(0).StartDate);
					long toEndtime = getTimeMillis(item.seckcontent.get(0).EndDate);
					// A session that has both started and ended selects row 1, a running one row
					// 0, and one not yet started scrolls to the tapped position.
					if (toStarttime < 0) {
						if (toEndtime < 0) {
							lv.setSelection(1);
							adapterTimeArea.notifyDataSetInvalidated();
							adapterOne.notifyDataSetInvalidated();
						} else {
							lv.setSelection(0);
							adapterTimeArea.notifyDataSetInvalidated();
							adapterOne.notifyDataSetInvalidated();
						}
					} else {
						lv.setSelection(position);
						adapterTimeArea.notifyDataSetInvalidated();
						adapterOne.notifyDataSetInvalidated();
					}
				}

			}
		});
	}

	/**
	 * The two requests do not depend on each other and are sent one after another without waiting.
	 */
	private void initData() {
		getShoppingCartNum();
		getSeckillData();

	}

	/**
	 * Parses the sale list and builds both adapters; a non-"0" code shows the server message and
	 * returns before any adapter exists, and any exception is printed and swallowed.
	 */
	private void processSeckillData(String json) {
		try {
			Log.e("Clay", json);
			seckillBean = GsonTools.changeGsonToBean(json, SeckillBean.class);
			if (seckillBean.code.equals("0")) {
				for (int i = 0; i < seckillBean.data.Today.size(); i++) {
					list.add(seckillBean.data.Today.get(i));
					listtoday.add(seckillBean.data.Today.get(i));
				}
			} else {
				Toast.makeText(this, seckillBean.msg, Toast.LENGTH_SHORT).show();
				return;
			}

			//正在秒杀排在前面，已结束紧跟其后，未开始的靠后
			List<SeckillAreaBean> tempList1 = new ArrayList<SeckillAreaBean>();
			List<SeckillAreaBean> tempList2 = new ArrayList<SeckillAreaBean>();
			List<SeckillAreaBean> tempList3 = new ArrayList<SeckillAreaBean>();

			List<SeckillAreaBean> tempListtoday1 = new ArrayList<SeckillAreaBean>();
			List<SeckillAreaBean> tempListtoday2 = new ArrayList<SeckillAreaBean>();
			List<SeckillAreaBean> tempListtoday3 = new ArrayList<SeckillAreaBean>();

			//排序作用，当天
			for (int i = 0; i < listtoday.size(); i++) {
				long toStarttime = getTimeMillis(listtoday.get(i).seckcontent.get(0).StartDate);
				long toEndtime = getTimeMillis(listtoday.get(i).seckcontent.get(0).EndDate);
				if (toStarttime < 0) {
					if (toEndtime < 0) {
						tempListtoday1.add(listtoday.get(i));
						tempList1.add(list.get(i));
					} else {
						tempListtoday2.add(listtoday.get(i));
						tempList2.add(list.get(i));
					}
				} else {
					tempListtoday3.add(listtoday.get(i));
					tempList3.add(list.get(i));
				}
			}
			// Ended sessions are appended after the running ones, then the upcoming ones, so
			// tempList2 becomes the full sorted order for today.
			for (int i = 0; i < tempListtoday1.size(); i++) {
				tempListtoday2.add(tempListtoday1.get(i));
				tempList2.add(tempList1.get(i));
			}
			for (int i = 0; i < tempListtoday3.size(); i++) {
				tempListtoday2.add(tempListtoday3.get(i));
				tempList2.add(tempList3.get(i));
			}
			// The marker added to listtoday makes the strip end with a preview entry whenever
			// tomorrow has sessions.
			if (seckillBean.data.Tomorrow.size()>0) {
				tempListtoday2.add(new SeckillAreaBean("精彩预告"));
				listtoday.add(new SeckillAreaBean("精彩预告"));
			}
			// Tomorrow's sessions follow today's, so any row position at or above Today.size() is
			// a tomorrow session.
			for (int i = 0; i < seckillBean.data.Tomorrow.size(); i++) {
				tempList2.add(seckillBean.data.Tomorrow.get(i));
			}

			//时间顶部
			adapterTime = new CommonAdapter<SeckillAreaBean>(this, listtoday, R.layout.item_seckill_top) {

				@Override
				public void convert(ViewHolder helper, SeckillAreaBean item, int position) {
					helper.setText(R.id.tv_time, item.secktime);
					// Lets the strip's item click listener recover the bound session from the
					// view.
					helper.getConvertView().setTag(R.id.tv_time, item);

					if (item.secktime.equals("精彩预告")){

							helper.getView(R.id.ll_root).setBackgroundColor(Color.parseColor("#df3234"));
							((TextView)helper.getView(R.id.tv_time)).setTextColor(Color.parseColor("#ffffff"));
					}else {
						// Ended sessions get a grey background, a running one shows the countdown,
						// and upcoming ones keep the default look.
						long toStarttime = getTimeMillis(item.seckcontent.get(0).StartDate);
						long toEndtime = getTimeMillis(item.seckcontent.get(0).EndDate);
						if (toStarttime < 0) {
							if (toEndtime > 0) {
								// Only one countdown value is kept. If several sessions are
								// running at once, the last one bound wins.
								end = toEndtime;
								// Placeholder until the first timer tick posts real digits.
								helper.setText(R.id.tv_timecount, "00:00:00");
								helper.setText(R.id.tv_time, item.secktime + "场\n距离结束仅剩");
								((TextView) helper.getView(R.id.tv_timecount)).setVisibility(View.VISIBLE);
								// Adapter rebinds call startTimeCount again, which replaces the
								// previous task, so end is decremented once per second.
								startTimeCount(position);
							} else {
								helper.getView(R.id.ll_root).setBackgroundColor(Color.parseColor("#d7d7d7"));
							}
						}
					}
				}
			};
			hlv.setAdapter(adapterTime);

			//秒杀内容展示
			final List<SeckillAreaBean> areaList = tempList2;
			adapterTimeArea = new CommonAdapter<SeckillAreaBean>(this, tempList2, R.layout.item_seckill_timearea) {

				@Override
				public void convert(final ViewHolder helper, SeckillAreaBean item, final int position) {
					// Row header state: running shows the session time in red, ended clears it,
					// and upcoming shows it in the title2 color.
					long toStarttime = getTimeMillis(item.seckcontent.get(0).StartDate);
					long toEndtime = getTimeMillis(item.seckcontent.get(0).EndDate);
					if (toStarttime < 0) {
						if (toEndtime > 0) {
							((ImageView)helper.getView(R.id.iv_icon)).setImageResource(R.drawable.clock_seckill_you);
							helper.setText(R.id.tv_seckillstatus, "正在秒杀");
							helper.setText(R.id.tv_timearea, item.secktime);
							((TextView)helper.getView(R.id.tv_timearea)).setTextColor(getResources().getColor(R.color.red));
						} else {
							((ImageView)helper.getView(R.id.iv_icon)).setImageResource(R.drawable.clock_seckill_wu);
							helper.setText(R.id.tv_seckillstatus, "已结束");
							helper.setText(R.id.tv_timearea, "");
						}
					} else {
						((ImageView)helper.getView(R.id.iv_icon)).setImageResource(R.drawable.clock_seckill_you);
						helper.setText(R.id.tv_seckillstatus, "未开始");
						((TextView)helper.getView(R.id.tv_timearea)).setTextColor(getResources().getColor(R.color.title2));
						// Example: with 3 sessions today, position 3 is the first tomorrow session
						// and gets the 明日 prefix.
						if (position >= seckillBean.data.Today.size()) {
							helper.setText(R.id.tv_timearea, "明日"+item.secktime);
						}else {
							helper.setText(R.id.tv_timearea, item.secktime);
						}
					}

					// areaList is the same list as tempList2, so areaList.get(position) is this
					// row's session; a new grid adapter is built on each bind.
					adapterOne = new CommonAdapter<SeckillOne>(SeckillActivity.this, areaList.get(position).seckcontent, R.layout.item_seckill_gv) {

						@Override
						public void convert(ViewHolder helper, final SeckillOne item, int position) {
							//图片宽高：屏幕宽度的三分之一减去20dp后再取一半
							ViewGroup.LayoutParams params = ((ImageView) helper.getView(R.id.iv)).getLayoutParams();
							// Example: on a 1080 px wide screen where 20dp is 60 px, (360 - 60) /
							// 2 = 150 px square.
							int wh = ((width / 3) - DensityUtil.dip2px(SeckillActivity.this, 20)) / 2;
							params.width = wh;
							params.height = wh;
							((ImageView) helper.getView(R.id.iv)).setLayoutParams(params);
							// The right-hand block shares the same square params as the image.
							helper.getView(R.id.ll_right).setLayoutParams(params);
							helper.setText(R.id.tv_name, item.Description);
							// Login is read from preferences on every bind, so rebinding after a
							// login event switches between the login prompt and real prices.
							if (SharePrefUtil.getString(SeckillActivity.this, Constants.USER_ID, "").equals("")) {
								helper.setText(R.id.tv_price, getResources().getString(R.string.login_showprice));
								helper.setText(R.id.tv_orginal_price, getResources().getString(R.string.login_showprice));
							} else {
								helper.setText(R.id.tv_price, "￥" + String.format("%.2f", Double.parseDouble(item.Price)));
								helper.setText(R.id.tv_orginal_price, "￥" + String.format("%.2f", Double.parseDouble(item.OriginalPrice)));
							}

							// Discount shown as tenths of the original, e.g. 45 / 90 * 10 = 5.0折;
							// when the original price string is zero, Price is divided by itself,
							// which gives 10.0 for any nonzero price.
							if (item.OriginalPrice.equals("0.00") || item.OriginalPrice.equals("0")) {
								helper.setText(R.id.tv_bargin, String.format("%.1f",(Double.parseDouble(item.Price) / Double.parseDouble(item.Price)) * 10) + "折");
							} else {
								helper.setText(R.id.tv_bargin, String.format("%.1f",(Double.parseDouble(item.Price) / Double.parseDouble(item.OriginalPrice)) * 10) + "折");
							}

							((TextView) helper.getView(R.id.tv_orginal_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							ImageLoader.getInstance().displayImage("http://shop.example" + item.ImageUrl, (ImageView) helper.getView(R.id.iv));

							//秒杀状态切换
							long toStarttime = getTimeMillis(item.StartDate);
							long toEndtime = getTimeMillis(item.EndDate);
							if (toStarttime < 0) {
								if (toEndtime > 0) {
									((ImageButton) helper.getView(R.id.btn_buy)).setImageResource(R.drawable.btn_imm_seckill);
								} else {
									((ImageButton) helper.getView(R.id.btn_buy)).setImageResource(R.drawable.btn_over_seckill);
									((ImageButton) helper.getView(R.id.btn_buy)).setEnabled(false);
								}
							} else {
								((ImageButton) helper.getView(R.id.btn_buy)).setBackgroundResource(R.drawable.btn_soon_seckill);
								((ImageButton) helper.getView(R.id.btn_buy)).setEnabled(false);
							}
							helper.getView(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Login is checked at click time; without a user id a login
									// dialog opens instead of settlement.
									if (SharePrefUtil.getString(getApplicationContext(), Constants.USER_ID, "").equals("")) {
										LoginDialog dialog = new LoginDialog(SeckillActivity.this, R.style.LoginDialogTheme, 0);
										dialog.show();
									}else {
										Intent intent=new Intent(SeckillActivity.this,SeckillSettlementActivity.class);
										intent.putExtra("SkuCode",item.Sku);
										intent.putExtra("ProductID",item.ProductId);
										intent.putExtra("CountDownId", item.CountDownId);
										startActivity(intent);
										overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
									}
								}
							});

							// Tapping the image opens product details whether or not the user is
							// logged in.
							helper.getView(R.id.iv).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SeckillActivity.this, ProductDetailActivity.class);
									intent.putExtra("productId", item.ProductId);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
								}
							});
						}
					};
					((MyGridView) helper.getView(R.id.gv)).setAdapter(adapterOne);
				}
			};
			lv.setAdapter(adapterTimeArea);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSeckillData() {
		// The progress bar is hidden in both callbacks; on success only after the list has been
		// processed.
		pb.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "FALSHBUYLISTFORPAD");
		params.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/AppInterface/DataSyncService.aspx?",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						pb.setVisibility(View.GONE);
						Toast.makeText(SeckillActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processSeckillData(responseInfo.result);
						pb.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Updates the cart badge: above 99 shows "99+" (e.g. "120"), "0" or null hides it, and any
	 * other count such as "5" is shown as is. Non-numeric data throws before any branch, and the
	 * catch leaves the badge unchanged.
	 */
	private void processAddtoCart(String json) {
		try {
			CommonBean commonBean = GsonTools.changeGsonToBean(json, CommonBean.class);
			if (commonBean.code.equals("0")) {
				if (commonBean.data!= null){
					if (Integer.parseInt(commonBean.data)>99){
						badgeView.setText("99+");
						badgeView.show();
					}else if (commonBean.data.equals("0")){
						badgeView.hide();
					}else {
						badgeView.setText(commonBean.data);
						badgeView.show();
					}
				}else {
					badgeView.hide();
				}
			} else {
				Toast.makeText(this, commonBean.msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are ignored, so the badge keeps its previous state.
	 */
	private void getShoppingCartNum() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "GetCartCount");
		params.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST,
				"https://shop.example/AppInterface/DataSyncService.aspx?",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processAddtoCart(responseInfo.result);
					}
				});
	}

	/**
	 * Cancelling first keeps a single ticking task; the new one runs after one second and then
	 * every second, updating the strip child at position.
	 */
	private void startTimeCount(final int position)
	{
		if (task != null) task.cancel();
		task = new TimerTask(){
            public void run() {
            	getCountDown(position);
            }
         };
        timer.schedule(task, 1000, 1000);
	}

	/**
	 * Runs on the timer thread and touches views only through handler.post. Example: end 3725
	 * gives h=1, m=2, s=5, shown as "01:02:05"; whole days are split off and not displayed.
	 */
	public void getCountDown(final int position) {
		end -= 1;
		if (end > 0) {
			long d = end / (86400);
			long temp = end - d * 86400;
			long h = temp / 3600;
			temp = temp - h * 3600;
			long m = temp / 60;
			temp = temp - m * 60;
			long s = temp;
			// Pads single digits with a leading zero, e.g. 7 becomes "07".
			hour = String.valueOf(h).length() > 1 ? h + "" : "0" + h;
			minute = String.valueOf(m).length() > 1 ? m + "" : "0" + m;
			second = String.valueOf(s).length() > 1 ? s + "" : "0" + s;
		} else {
			// 在主线程中刷新列表
			handler.post(new Runnable() {

				@Override
				public void run() {
					adapterTime.notifyDataSetChanged();
					adapterTimeArea.notifyDataSetChanged();
				}
			});
			return;
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				// getChildAt returns null when no child is laid out at that index, and that tick
				// is then skipped; the ViewHolder is read from the child's tag.
				View view = hlv.getChildAt(position);
				if (view != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.setText(R.id.tv_timecount, hour + ":" + minute + ":" + second);
				}
			}
		});
	}
	
	@SuppressLint("SimpleDateFormat")
    private long getTimeMillis(String Time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime = sdf.format(System.currentTimeMillis());
        long Starttime = 0;
        long endTime = 0;
        try {
        	Starttime = sdf.parse(Time).getTime();
            long currTime = sdf.parse(currentTime).getTime();
            endTime = (Starttime - currTime)/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTime;
    }

	/**
	 * EventBus calls this on the main thread by its method name; the new user id is stored before
	 * any rebind.
	 */
	public void onEventMainThread(EventFirst event) {
		UserId = event.getUserid();
		if (event.isIsFinishAll()){
			finishToMain();
		}
		// A login or logout event rebinds the price cells, which show a login prompt while UserId
		// is empty. Before processSeckillData has created the adapters there is nothing to rebind.
		if (adapterOne == null) return;
		adapterTime.notifyDataSetChanged();
		adapterTimeArea.notifyDataSetChanged();
		adapterOne.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finishThis();
			break;
			
		case R.id.ib_dialog:
			HomePopupWindow morePopWindow = new HomePopupWindow(SeckillActivity.this);
			// Offset is half the height gap, e.g. a 100 px bar and a 60 px button give 20, which
			// relies on the measure calls in initView.
			morePopWindow.showPopupWindow(ib_dialog,(top_layout.getMeasuredHeight() - ib_dialog.getMeasuredHeight()) / 2);
			break;
			
		case R.id.tv_index:
			// The index event is posted before this screen closes.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			finishToMain();
			break;
			
		case R.id.tv_cart:
			// An empty UserId means no one is logged in, so the cart opens a login dialog instead.
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(SeckillActivity.this, R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				toShoppingCart(SeckillActivity.this);
			}
			break;
			
		case R.id.tv_user:
			if (UserId.equals("")) {
				LoginDialog dialog = new LoginDialog(SeckillActivity.this, R.style.LoginDialogTheme, 0);
				dialog.show();
			} else {
				toPersonInfo(SeckillActivity.this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the bus from delivering to a destroyed activity, and cancelling the
		// timer ends its thread and any pending countdown task.
		EventBus.getDefault().unregister(this);
		timer.cancel();
		super.onDestroy();
	}

}
