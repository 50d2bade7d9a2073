/*
 * Builds a storefront home screen from six independent POST requests to one data service: a
 * rotating banner, a flash-sale strip with a countdown, hot products, editor recommendations,
 * brands and a "guess you like" list. initData fires all six at once, and each callback sets its
 * own flag and calls isFinishRefresh, so the pull-to-refresh spinner stops only after every
 * request has answered. Each callback caches the raw JSON in shared preferences before handing it
 * to a process method that parses it, checks code "0" and then shows or hides its section. The
 * banner is advanced by mHandler messages on the main looper. The countdown ticks on a Timer
 * thread and posts its text back through handler.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.BrandMoreActivity;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.activity.SeckillActivity;
import com.ixrodor.b2bhd.adapter.BrandsAdapter;
import com.ixrodor.b2bhd.adapter.IndexGuessLikeAdapter;
import com.ixrodor.b2bhd.adapter.IndexPromotionAdapter;
import com.ixrodor.b2bhd.adapter.JazzyPagerAdapter;
import com.ixrodor.b2bhd.adapter.RecommendAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.GalleryImagesBean;
import com.ixrodor.b2bhd.entity.IndexBrandsBean;
import com.ixrodor.b2bhd.entity.IndexPromotionBean;
import com.ixrodor.b2bhd.entity.IndexRecommendBean;
import com.ixrodor.b2bhd.entity.IndexSeckillBean;
import com.ixrodor.b2bhd.entity.RelatedProductBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.utils.DensityUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.utils.TimeUtils;
import com.ixrodor.b2bhd.widget.HorizontalListView;
import com.ixrodor.b2bhd.widget.MyGridView;
import com.ixrodor.b2bhd.widget.jazzviewpager.JazzyViewPager;
import com.handmark.pulltorefresh.library.IndexScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndexFragment extends BaseFragment implements View.OnClickListener
{

	public static String TAG = "IndexFragment";
	private IndexScrollView indexScrollView;
	private RelativeLayout rl_weekhot, rl_brand, rl_recommend, rl_guess;
	private LinearLayout ll_seckill;
	private HorizontalListView hlv_hot, hlv_seckill, hlv_guess;
	private GalleryImagesBean galleryImagesBean;// 大图实体
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Divisor for the flash-sale item size. Each image is width / seckill_show_num minus
	 * dip2px(40) square, so five items share the inherited width.
	 */
	private int seckill_show_num = 5;

	private JazzyViewPager jazzyViewPager;// 大图切换
	private LinearLayout mIndicator;
	/**
	 * Both arrays are rebuilt by setViewPages, one slot per banner entry; the page-change listener
	 * walks mIndicators by index to recolour the dots.
	 */
	private ImageView[] mImageViews;
	private ImageView[] mIndicators;

	/**
	 * Completion flags for the six requests. initData clears all of them, and isFinishRefresh
	 * needs every one set before it ends the refresh.
	 */
	private boolean IsGallery = false;
	private boolean IsWeek = false;
	private boolean IsSeckill = false;
	private boolean IsBrand = false;
	private boolean IsRecommend = false;
	private boolean IS_GUESS = false;
	private IndexPromotionBean indexPromotionBeanR;// 热销商品实体
	private IndexSeckillBean indexSeckillBean;// 秒杀商品实体
	CommonAdapter<IndexSeckillBean.SeckillOne> adapterSec;
	private IndexPromotionAdapter adapter;
	private IndexGuessLikeAdapter adapterGuess;
	private List<IndexSeckillBean.SeckillOne> listseckill;
	private TextView tv_morebrands, tv_moreseckill, tv_hour, tv_minute, tv_second, tv_moreguess, tv_seckill_hit;
	private MyGridView gv_brands, gv_recommend;
	private String UserId = "";
	/**
	 * Seconds left in the current countdown, not a timestamp. getTimeMillis sets it, and
	 * getCountDown decrements it once per timer tick.
	 */
	private long end = 0;
	/**
	 * Bound to the thread that runs inital, which is the onCreateView thread, so runnables posted
	 * from the Timer thread update the countdown TextViews there.
	 */
	private Handler handler;
	private Timer timer = null;
	private TimerTask task;
	private String hour, minute, second;
	private static final int PHOTO_CHANGE_TIME = 2000;// 广告栏轮询时间间隔
	private static final int MSG_CHANGE_PHOTO = 1;// 广告栏Msg信号
	/**
	 * Drives the banner auto-advance; setViewPages removes any pending MSG_CHANGE_PHOTO before
	 * queueing a new one.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_index, null);
		// inital must run before initView, because the scroll runnable and listeners there use the
		// timer and handlers created here. initView must run before initData, because the
		// callbacks write into the views it looks up.
		inital();
		initView(view);
		initData();
		return view;
	}

	private void inital()
	{
		// The update check runs only while the stored flag is "true", which is also the default.
		// The flag is saved as "false" before the check, so later fragment creations skip it.
		if ((SharePrefUtil.getString(getActivity(), Constants.YOUMENG_UPDATE, "true")).equals("true"))
		{
			SharePrefUtil.saveString(getActivity(), Constants.YOUMENG_UPDATE, "false");
			UmengUpdateAgent.update(getActivity());
		}
		// Registration here is paired with unregister in onDestroyView, so each view lifetime gets
		// exactly one subscription.
		EventBus.getDefault().register(this);
		// A daemon Timer shared by every countdown; startTimeCount cancels the previous task
		// instead of creating a new timer.
		timer = new Timer(true);
		handler = new Handler();
		UserId = SharePrefUtil.getString(getActivity(), Constants.USER_ID, "");
		http = new HttpUtils();
		// Each of the six requests made through this shared HttpUtils instance is retried up to
		// three times.
		http.configRequestRetryCount(3);
		listseckill = new ArrayList<IndexSeckillBean.SeckillOne>();
		mHandler = new Handler(getActivity().getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case MSG_CHANGE_PHOTO:
						int index = jazzyViewPager.getCurrentItem();
						// Wraps from the last page back to the first. With 3 images, index 2
						// becomes -1, and the next line moves to page 0.
						if (index == galleryImagesBean.data.size() - 1)
						{
							index = -1;
						}
						jazzyViewPager.setCurrentItem(index + 1);
						// Re-queues itself, so a single initial message keeps the banner rotating
						// every PHOTO_CHANGE_TIME milliseconds until setViewPages removes it.
						mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
						break;
					default:
						break;
				}
			}
		};
	}

	private void initView(View v)
	{
		rl_recommend = (RelativeLayout) v.findViewById(R.id.rl_recommend);
		rl_guess = (RelativeLayout) v.findViewById(R.id.rl_guess);
		rl_weekhot = (RelativeLayout) v.findViewById(R.id.rl_weekhot);
		rl_brand = (RelativeLayout) v.findViewById(R.id.rl_brand);
		tv_morebrands = (TextView) v.findViewById(R.id.tv_morebrands);
		tv_morebrands.setOnClickListener(this);
		tv_moreseckill = (TextView) v.findViewById(R.id.tv_moreseckill);
		tv_seckill_hit = (TextView) v.findViewById(R.id.tv_seckill_hit);
		tv_moreguess = (TextView) v.findViewById(R.id.tv_moreguess);
		tv_hour = (TextView) v.findViewById(R.id.tv_hour);
		tv_minute = (TextView) v.findViewById(R.id.tv_minute);
		tv_second = (TextView) v.findViewById(R.id.tv_second);
		gv_brands = (MyGridView) v.findViewById(R.id.gv_brands);
		gv_recommend = (MyGridView) v.findViewById(R.id.gv_recommend);
		jazzyViewPager = (JazzyViewPager) v.findViewById(R.id.index_product_images_container);
		pullToRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.absview);
		ViewGroup.LayoutParams params = jazzyViewPager.getLayoutParams();
		// Banner height is one third of the inherited width; for example, a width of 1200 gives a
		// height of 400.
		params.height = width * 1 / 3;
		jazzyViewPager.setLayoutParams(params);
		mIndicator = (LinearLayout) v.findViewById(R.id.index_product_images_indicator);
		ll_seckill = (LinearLayout) v.findViewById(R.id.ll_seckill);
		hlv_hot = (HorizontalListView) v.findViewById(R.id.hlv_hot);
		hlv_seckill = (HorizontalListView) v.findViewById(R.id.hlv_seckill);
		hlv_guess = (HorizontalListView) v.findViewById(R.id.hlv_guess);
		ViewGroup.LayoutParams seckillparams = hlv_seckill.getLayoutParams();
		// The list height is the square image size plus dip2px(50) for the text below it. With
		// width 1000, and dip2px returning 80 for 40 and 100 for 50, this gives 200 - 80 + 100 =
		// 220.
		seckillparams.height = width / seckill_show_num - DensityUtil.dip2px(getActivity(), 40) + DensityUtil.dip2px(getActivity(), 50);
		hlv_seckill.setLayoutParams(seckillparams);
		ViewGroup.LayoutParams hotparams = hlv_hot.getLayoutParams();
		// Same shape as the flash-sale row, but with dip2px(80) below a fifth-of-width image,
		// which leaves more room for the text.
		hotparams.height = width / 5 - DensityUtil.dip2px(getActivity(), 40) + DensityUtil.dip2px(getActivity(), 80);
		hlv_hot.setLayoutParams(hotparams);
		// The guess list reuses the very same LayoutParams object as the hot list, so both rows
		// get the same height.
		hlv_guess.setLayoutParams(hotparams);
		tv_moreseckill.setOnClickListener(this);
		tv_moreguess.setOnClickListener(this);
		// Any flash-sale item opens the full flash-sale screen; the position is ignored.
		hlv_seckill.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), SeckillActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<IndexScrollView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<IndexScrollView> refreshView)
			{
				// The label is built before the new time is saved, so it shows the time of the
				// previous refresh.
				pullToRefreshScrollView.setLastUpdatedLabel("上次刷新：" + TimeUtils.getIndexRefreshTime(getActivity()));
				SharePrefUtil.saveLong(getActivity(), Constants.IndexLastRefreshTime, System.currentTimeMillis());
				initData();
			}
		});
		indexScrollView = pullToRefreshScrollView.getRefreshableView();
		// Posted so it runs after the first layout pass, when the visible rects are meaningful. It
		// nudges the scroll view down 100 px when the section below the first visible block is off
		// screen.
		indexScrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				Rect scrollBounds = new Rect();
				indexScrollView.getHitRect(scrollBounds);
				if (ll_seckill.getVisibility() == View.VISIBLE)
				{
					// getLocalVisibleRect returns false when no part of rl_recommend falls inside
					// the scroll view, and the scroll then reveals it.
					if (!rl_recommend.getLocalVisibleRect(scrollBounds))
					{
						indexScrollView.scrollTo(0, 100);
					}
				}
				else
				{
					if (rl_recommend.getVisibility() == View.VISIBLE)
					{
						if (!rl_guess.getLocalVisibleRect(scrollBounds))
						{
							indexScrollView.scrollTo(0, 100);
						}
					}
				}
			}
		});
	}

	/**
	 * Safe to call repeatedly from the refresh listener. The flags are reset first so that a
	 * callback from this round cannot end the refresh early.
	 */
	private void initData()
	{
		IsGallery = false;
		IsWeek = false;
		IsSeckill = false;
		IsBrand = false;
		IS_GUESS = false;
		IsRecommend = false;
		getGuideImagesData();
		getSeckillData();
		getHotData();
		getRecommendData();
		getBrandsData();
		getguessProducts();
	}

	/**
	 * Called from every success and failure callback. The six callbacks can arrive in any order,
	 * and only the last one to set its flag completes the refresh.
	 */
	private void isFinishRefresh()
	{
		if (IsGallery && IsWeek && IsSeckill && IsBrand && IS_GUESS && IsRecommend)
		{
			pullToRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * The bean is stored in a field because the auto-advance handler and the banner touch listener
	 * read data.size() later.
	 */
	private void processGallery(String result)
	{
		try
		{
			galleryImagesBean = GsonTools.changeGsonToBean(result, GalleryImagesBean.class);
			// Any code other than "0" leaves the previous banner in place. A parse exception is
			// only logged.
			if (galleryImagesBean.code.equals("0"))
			{
				setViewPages();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 秒杀两类显示规则1：秒杀进行中、2即将秒杀
	private void processSeckill(String json)
	{
		// A response with neither list hides the whole flash-sale block. Otherwise, ongoing items
		// (Buying) come first, then upcoming ones (Comming), all in the reused listseckill.
		try
		{
			indexSeckillBean = GsonTools.changeGsonToBean(json, IndexSeckillBean.class);
			if (indexSeckillBean.code.equals("0"))
			{
				if (indexSeckillBean.data.Buying == null && indexSeckillBean.data.Comming == null)
				{
					ll_seckill.setVisibility(View.GONE);
				}
				else
				{
					// The list is cleared in place because it is the same object the adapter reads
					// from, so a refresh does not append duplicates.
					if (listseckill.size() > 0)
					{
						listseckill.clear();
					}
					if (indexSeckillBean.data.Buying != null)
					{// 秒杀进行中
						// The ongoing sale counts down to the EndDate of its first item only.
						end = getTimeMillis(indexSeckillBean.data.Buying.get(0).EndDate);
						startTimeCount();
						for (int i = 0; i < indexSeckillBean.data.Buying.size(); i++)
						{
							listseckill.add(indexSeckillBean.data.Buying.get(i));
						}
					}
					if (indexSeckillBean.data.Comming != null)
					{// 即将秒杀
						// The upcoming countdown runs only when nothing is on sale. It counts to
						// the first upcoming StartDate and switches the hint text to the
						// "starting" message.
						if (indexSeckillBean.data.Buying == null)
						{
							end = getTimeMillis(indexSeckillBean.data.Comming.get(0).StartDate);
							startTimeCount();
							tv_seckill_hit.setText(R.string.index_seckill_start);
						}
						for (int i = 0; i < indexSeckillBean.data.Comming.size(); i++)
						{
							listseckill.add(indexSeckillBean.data.Comming.get(i));
						}
					}
					// A new adapter is created on every successful response. onEventMainThread
					// later notifies whichever one is current.
					adapterSec = new CommonAdapter<IndexSeckillBean.SeckillOne>(getActivity(), listseckill, R.layout.item_index_seckill)
					{
						@SuppressLint({ "DefaultLocale" })
						@Override
						public void convert(ViewHolder helper, IndexSeckillBean.SeckillOne item, int position)
						{
							// Rows read from listseckill by position rather than from item. Prices
							// are parsed from strings before the login check, so every row needs
							// numeric Price and OriginalPrice values.
							double price = Double.parseDouble(listseckill.get(position).Price);
							double ori = Double.parseDouble(listseckill.get(position).OriginalPrice);
							ViewGroup.LayoutParams imageparams = helper.getView(R.id.image_container).getLayoutParams();
							// Square image cell: width / 5 minus dip2px(40). With width 1000 and a
							// dip2px result of 80, each side is 120.
							imageparams.width = width / seckill_show_num - DensityUtil.dip2px(getActivity(), 40);
							imageparams.height = width / seckill_show_num - DensityUtil.dip2px(getActivity(), 40);
							helper.getView(R.id.image_container).setLayoutParams(imageparams);
							// Login state is read from shared preferences on every bind, so a
							// notifyDataSetChanged after login or logout redraws prices without
							// reloading.
							if ((SharePrefUtil.getString(getActivity(), Constants.USER_ID, "")).equals(""))
							{
								// 未登陆
								helper.setText(R.id.tv_price, getActivity().getResources().getString(R.string.login_showprice));
								// INVISIBLE rather than GONE keeps the row height the same as in
								// the logged-in layout.
								helper.setVisibility(R.id.tv_discount, View.INVISIBLE);
							}
							else
							{
								// 已登陆状态
								helper.setText(R.id.tv_price, "￥" + String.format("%.2f", price));
								helper.setText(R.id.tv_discount, "￥" + String.format("%.2f", ori));
								helper.setVisibility(R.id.tv_discount, View.VISIBLE);
								TextView tv_discount = (TextView) helper.getView(R.id.tv_discount);
								// Two decimals via %.2f, so a Price of "12.5" shows as ￥12.50. The
								// original price is struck through beside it.
								tv_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 添加删除线
							}
							// The image path from the response is appended directly to a fixed
							// host prefix.
							ImageLoader.getInstance().displayImage(
									"http://b2b.store.example" + listseckill.get(position).ImageUrl,
									(ImageView) helper.getView(R.id.image));
						}
					};
					hlv_seckill.setAdapter(adapterSec);
				}
			}
		}
		catch (Exception e)
		{
			// Any parse or format failure hides the flash-sale block rather than leaving a
			// half-filled row.
			ll_seckill.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	private void processPromotion(String result)
	{
		try
		{
			indexPromotionBeanR = GsonTools.changeGsonToBean(result, IndexPromotionBean.class);
			if (indexPromotionBeanR.code.equals("0"))
			{
				// A null or empty productList hides both the header and the list, so no empty
				// strip is shown.
				if (indexPromotionBeanR.productList == null || indexPromotionBeanR.productList.size() == 0)
				{
					rl_weekhot.setVisibility(View.GONE);
					hlv_hot.setVisibility(View.GONE);
				}
				else
				{
					hlv_hot.setVisibility(View.VISIBLE);// 初始化adapter，全局调用
					rl_weekhot.setVisibility(View.VISIBLE);
					adapter = new IndexPromotionAdapter(getActivity(), R.layout.item_hot, indexPromotionBeanR.productList,
							new int[] { R.id.index_gallery_item_image, R.id.index_gallery_item_text }, width);
					hlv_hot.setAdapter(adapter);
					// The list opens scrolled to position 1, not 0.
					hlv_hot.setSelection(1);
					hlv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// The clicked item is taken from the list itself, so it follows the
							// adapter's current data rather than a captured index.
							IndexPromotionBean.PromotionOne p = (IndexPromotionBean.PromotionOne) ((HorizontalListView) parent).getItemAtPosition(position);
							Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
							intent.putExtra("productId", p.ProductId);
							intent.putExtra("isBuyenable", true);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
				}
			}
			else
			{
				rl_weekhot.setVisibility(View.GONE);
				hlv_hot.setVisibility(View.GONE);
				Toast.makeText(getActivity(), indexPromotionBeanR.msg, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void processBrands(String result)
	{
		try
		{
			// Unlike the recommend section, a parse exception here only logs and leaves the
			// section in its previous state.
			IndexBrandsBean indexBrandsBean = GsonTools.changeGsonToBean(result, IndexBrandsBean.class);
			if (indexBrandsBean.code.equals("0"))
			{
				if (indexBrandsBean.brandList == null || indexBrandsBean.brandList.size() == 0)
				{
					rl_brand.setVisibility(View.GONE);
					gv_brands.setVisibility(View.GONE);
				}
				else
				{
					gv_brands.setVisibility(View.VISIBLE);
					rl_brand.setVisibility(View.VISIBLE);
					BrandsAdapter adapter = new BrandsAdapter(indexBrandsBean.brandList, getActivity(), width);
					gv_brands.setAdapter(adapter);
				}
			}
			else
			{
				rl_brand.setVisibility(View.GONE);
				gv_brands.setVisibility(View.GONE);
				Toast.makeText(getActivity(), indexBrandsBean.msg, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getGuideImagesData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GETTOPICFORPAD");
		// An empty UserId is replaced by "1", so the banner request always carries a user id.
		params.addBodyParameter("UserId", (UserId.equals("") == true) ? "1" : UserId);
		params.addBodyParameter("Type", "M");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (getActivity() == null) return; // 回复到达时页面已经离开
				IsGallery = true;
				isFinishRefresh();
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result)
			{
				if (getActivity() == null) return;
				IsGallery = true;
				isFinishRefresh();
				// The raw response is cached before parsing, so even a body that later fails to
				// parse is stored.
				SharePrefUtil.saveString(getActivity(), Constants.INDEX_GALLERY_JSON, result.result);
				processGallery(result.result);
				System.out.println("图片" + result.result);
			}
		});
	}

	private void getSeckillData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "FLASHBUYFORPAD");
		params.addBodyParameter("UserId", UserId);
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (getActivity() == null) return;
				IsSeckill = true;
				isFinishRefresh();
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result)
			{
				if (getActivity() == null) return;
				// An empty body hides the flash-sale block and skips parsing, but it still counts
				// as finished for the refresh.
				if (TextUtils.isEmpty(result.result))
				{
					ll_seckill.setVisibility(View.GONE);
					IsSeckill = true;
					isFinishRefresh();
				}
				else
				{
					ll_seckill.setVisibility(View.VISIBLE);
					IsSeckill = true;
					isFinishRefresh();
					SharePrefUtil.saveString(getActivity(), Constants.INDEX_SECKILL_JSON, result.result);
					System.out.println("秒杀" + result.result);
					processSeckill(result.result);
				}
			}
		});
	}

	private void getHotData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GETHEADPRODUCTFORPAD");
		params.addBodyParameter("Type", "1");
		params.addBodyParameter("Top", "9");
		// This request identifies the customer by the stored user name, while the flash-sale and
		// guess requests send UserId.
		params.addBodyParameter("CustCode", SharePrefUtil.getString(getActivity(), Constants.USER_NAME, ""));
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (getActivity() == null) return;
				IsWeek = true;
				isFinishRefresh();
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result)
			{
				if (getActivity() == null) return;
				IsWeek = true;
				isFinishRefresh();
				SharePrefUtil.saveString(getActivity(), Constants.INDEX_HOT_JSON, result.result);
				System.out.println("热销" + result.result);
				processPromotion(result.result);
			}
		});
	}

	private void getRecommendData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "EDITORRECOMMEND");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (getActivity() == null) return;
				IsRecommend = true;
				isFinishRefresh();
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result)
			{
				if (getActivity() == null) return;
				IsRecommend = true;
				isFinishRefresh();
				SharePrefUtil.saveString(getActivity(), Constants.INDEX_RECOMMEND_JSON, result.result);
				System.out.println("今日推荐：" + result.result);
				processRecommend(result.result);
			}
		});
	}

	protected void processRecommend(String result)
	{
		try
		{
			IndexRecommendBean bean = GsonTools.changeGsonToBean(result, IndexRecommendBean.class);
			if (bean.getCode().equals("0"))
			{
				// A size of zero or less hides both the header and the grid. A non-zero code also
				// shows the server message as a toast.
				if (bean.getData() == null || bean.getData().size() <= 0)
				{
					rl_recommend.setVisibility(View.GONE);
					gv_recommend.setVisibility(View.GONE);
				}
				else
				{
					rl_recommend.setVisibility(View.VISIBLE);
					gv_recommend.setVisibility(View.VISIBLE);
					RecommendAdapter adapter = new RecommendAdapter(bean.getData(), getActivity(), width);
					gv_recommend.setAdapter(adapter);
				}
			}
			else
			{
				rl_recommend.setVisibility(View.GONE);
				gv_recommend.setVisibility(View.GONE);
				Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			// Unlike the hot and brand sections, a parse failure here hides the recommend block.
			rl_recommend.setVisibility(View.GONE);
			gv_recommend.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	private void getBrandsData()
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "INDEXSHOWBRANDS");
		params.addBodyParameter("Top", "18");
		params.addBodyParameter("Source", "pad");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (getActivity() == null) return;
				IsBrand = true;
				isFinishRefresh();
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result)
			{
				if (getActivity() == null) return;
				IsBrand = true;
				isFinishRefresh();
				SharePrefUtil.saveString(getActivity(), Constants.INDEX_BRANDS_JSON, result.result);
				System.out.println("品牌" + result.result);
				processBrands(result.result);
				Log.e("brands", result.result);
			}
		});
	}

	private void getguessProducts()
	{
		// Disabled until a callback answers, so repeated taps on "more" cannot start overlapping
		// guess requests. Both callbacks re-enable it.
		tv_moreguess.setClickable(false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("ACTION", "YOURFAVORITE");
		params.addBodyParameter("CustCode", UserId);
		params.addBodyParameter("Count", "9");
		http.send(HttpRequest.HttpMethod.POST, "https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (getActivity() == null) return;
				tv_moreguess.setClickable(true);
				IS_GUESS = true;
				isFinishRefresh();
				Toast.makeText(getActivity(), "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result)
			{
				if (getActivity() == null) return;
				tv_moreguess.setClickable(true);
				// The flag is set only after the list is processed, whereas the other five
				// callbacks set theirs before parsing.
				processguessProducts(result.result);
				IS_GUESS = true;
				isFinishRefresh();
			}
		});
	}

	private void processguessProducts(String json)
	{
		try
		{
			RelatedProductBean guessProductBean = GsonTools.changeGsonToBean(json, RelatedProductBean.class);
			if (guessProductBean.code.equals("0"))
			{
				// After the first load, new results replace the adapter's data. Tapping "more
				// guess" therefore swaps the row contents instead of creating another adapter.
				if (adapterGuess != null)
				{
					adapterGuess.updateList(guessProductBean.data);
				}
				else
				{
					adapterGuess = new IndexGuessLikeAdapter(getActivity(), R.layout.item_hot, guessProductBean.data,
							new int[] { R.id.index_gallery_item_image, R.id.index_gallery_item_text }, width);
					hlv_guess.setAdapter(adapterGuess);
					hlv_guess.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							RelatedProductBean.RelatedProductOne p = (RelatedProductBean.RelatedProductOne) ((HorizontalListView) parent).getItemAtPosition(position);
							Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
							intent.putExtra("productId", p.ProductId);
							intent.putExtra("isBuyenable", true);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
				}
			}
			else
			{
				Toast.makeText(getActivity(), indexPromotionBeanR.msg, Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setViewPages()
	{
		// Clears the auto-advance loop left by an earlier refresh, so at most one message keeps
		// cycling.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		mIndicators = new ImageView[galleryImagesBean.data.size()];// 小点
		// With one or no image, the dot row is hidden, although the loop below still builds the
		// dot views.
		if (galleryImagesBean.data.size() <= 1)
		{
			mIndicator.setVisibility(View.GONE);// 一个的时候不显示layout点
		}
		// 指示灯
		mIndicator.removeAllViews();
		for (int i = 0; i < mIndicators.length; i++)
		{
			ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every dot except the first gets a left margin of 5 px. The first starts white to
			// match page 0, and the rest start black.
			if (i != 0)
			{
				params.leftMargin = 5;
			}
			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			if (i == 0)
			{
				mIndicators[i].setBackgroundResource(R.drawable.guide_dot_white);
			}
			else
			{
				mIndicators[i].setBackgroundResource(R.drawable.guide_dot_black);
			}
			mIndicator.addView(imageView);
		}
		// view
		mImageViews = new ImageView[galleryImagesBean.data.size()];
		for (int i = 0; i < mImageViews.length; i++)
		{
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageViews[i] = imageView;
		}
		jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		jazzyViewPager.setCurrentItem(0);
		// Queued before the adapter is set. The 2000 ms delay means the first advance runs after
		// the pager has its pages.
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
		jazzyViewPager.setAdapter(new JazzyPagerAdapter(jazzyViewPager, mImageViews, galleryImagesBean, getActivity()));// 图片
		jazzyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Only the dot at the selected position is white. For example, selecting page 2 of
				// 4 gives black, black, white, black.
				for (int i = 0; i < mIndicators.length; i++)
				{
					if (i == position)
					{
						mIndicators[i].setBackgroundResource(R.drawable.guide_dot_white);
					}
					else
					{
						mIndicators[i].setBackgroundResource(R.drawable.guide_dot_black);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		jazzyViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes the touch, so swiping is blocked when there are zero or
				// one images. Otherwise the pager handles the gesture.
				return galleryImagesBean.data.size() == 0 || galleryImagesBean.data.size() == 1;
			}
		});
	}

	// 以上为图片组
	// 以下为秒杀
	// 开始倒计时
	private void startTimeCount()
	{
		// Cancels the task from a previous response, so two countdowns never tick at once on the
		// shared timer.
		if (task != null)
		{
			task.cancel();
		}
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				getCountDown();
			}
		};
		// First tick after one second, then one every second. Each tick calls getCountDown on the
		// timer thread.
		timer.schedule(task, 1000, 1000);
	}

	// 每秒递减剩余秒数并刷新时分秒显示
	public void getCountDown()
	{
		// Decrements before checking, so the display stops updating once end reaches zero. The
		// last shown value stays on screen.
		end = end - 1;
		if (end > 0)
		{
			// Whole days are removed first, so the hours shown are only those left within the day.
			// For example, end 90062 decrements to 90061, giving d=1, temp=3661, h=1, m=1, s=1.
			long d = end / (60 * 60 * 24);
			long temp = end - d * (60 * 60 * 24);
			long h = temp / (60 * 60);
			temp = temp - h * (60 * 60);
			long m = temp / 60;
			temp = temp - m * 60;
			long s = temp;
			// Pads to two digits: 5 becomes "05", 12 stays "12". An hour value above 99 is never
			// produced, because days are removed first.
			hour = String.valueOf(h).length() > 1 ? h + "" : "0" + h;
			minute = String.valueOf(m).length() > 1 ? m + "" : "0" + m;
			second = String.valueOf(s).length() > 1 ? s + "" : "0" + s;
			// The strings are written to fields on the timer thread and read in the posted
			// runnable on the handler's thread.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					tv_hour.setText(hour);
					tv_minute.setText(minute);
					tv_second.setText(second);
				}
			});
		}
	}

	// 获取时间差
	@SuppressLint("SimpleDateFormat")
	private long getTimeMillis(String Time)
	{
		long endTime = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
		// Formatting the current time and parsing it back with the same pattern drops
		// milliseconds, so both values are whole-second times in one format.
		String currentTime = sdf.format(System.currentTimeMillis());
		try
		{
			long b = sdf.parse(Time).getTime();
			long a = sdf.parse(currentTime).getTime();
			// Returns the absolute gap in seconds: a Time one hour ahead and one an hour behind
			// both give 3600.
			if (b > a)
			{
				endTime = (b - a) / 1000;
			}
			else
			{
				endTime = (a - b) / 1000;
			}
		}
		catch (ParseException e)
		{
			// An unparseable Time leaves endTime at 0. The countdown then stops on its first tick.
			e.printStackTrace();
		}
		return endTime;
	}

	/**
	 * EventBus 回调：更新用户并刷新列表
	 */
	public void onEventMainThread(EventFirst event)
	{
		// Called by EventBus on the main thread. The flash-sale adapter rereads the login state
		// from preferences, so notifying it is enough to redraw its prices.
		UserId = event.getUserid();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		if (adapterSec != null)
		{
			adapterSec.notifyDataSetChanged();
		}
		if (adapterGuess != null)
		{
			adapterGuess.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart()
	{
		// Reread on each start so the next requests use the stored login, even if it changed while
		// the fragment was hidden.
		UserId = SharePrefUtil.getString(getActivity(), Constants.USER_ID, "");
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		// Paired with the register call in inital, which runs in each onCreateView.
		EventBus.getDefault().unregister(this);
		adapterGuess = null; // 视图重建后 hlv_guess 需要新的 adapter
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.tv_moreseckill:
				intent.setClass(getActivity(), SeckillActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.tv_moreguess:
				// Loads another batch into the existing guess adapter. The button stays
				// unclickable until that request returns.
				getguessProducts();
				break;
			case R.id.tv_morebrands:
				intent.setClass(getActivity(), BrandMoreActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
		}
	}

	public int[] getLocation(View v)
	{
		// Returns x and y on screen, then the measured width and height.
		int[] loc = new int[4];
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		loc[0] = location[0];
		loc[1] = location[1];
		// UNSPECIFIED specs let the view report its natural size. Calling measure also replaces
		// the view's current measured dimensions.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		return loc;
	}
}
