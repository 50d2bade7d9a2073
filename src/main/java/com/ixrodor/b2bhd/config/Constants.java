/*
 * Holds app-wide constants: storage paths, preference keys, request codes, server addresses,
 * message texts and navigation codes, along with two static activity slots.
 */
package com.ixrodor.b2bhd.config;

import android.app.Activity;
import android.os.Environment;

import com.ixrodor.b2bhd.activity.MainActivity;

public class Constants {
	/**
	 * Computed once, when the class is first loaded; BASE_PATH and the cache and share paths are
	 * built from it.
	 */
	public final static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	public final static String BASE_PATH = SD_PATH + "/iTau/jingdong/";
	public final static String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";

	/**
	 * The HTTP_ request codes differ from one another, so any one of them identifies a single
	 * request.
	 */
	public final static int HTTP_GouWu = 19;
	public final static int HTTP_BenYue = 6;
	public final static int HTTP_JiaRu = 18;
	public final static int HTTP_GouXuan = 23;
	public final static int HTTP_BusinessInfo = 22;
	public final static int HTTP_TiJiaoOrder = 26;
	
	/**
	 * Keys for saved user data; BaseActivity reads USER_ID through SharePrefUtil.
	 */
	public final static String USER_NAME = "UserName";// 用户名
	public final static String PASSWORD = "password";// 密码的SHA-256摘要
	public final static String USER_ID = "UserId";// ID
	
	public final static String Enterprise_Name = "EnterpriseName";// 公司名
	public final static String NIKE_NAME = "NikeName";// 昵称
	public final static String PHONE = "phone";//手机号
	
	public final static String POINTS = "Points";//积分



	public final static int HTTP_UpdatePass = 16;
	
	/**
	 * Text shown to the user when a reply cannot be parsed or a request fails.
	 */
	public final static String JSONPaseERROR = "服务器返回错误json格式";
	public final static String HttpResquestError = "网络不给力啊！";
	public final static String HTTP_Login = " ";


	public final static int EXCEPTION = 3;
	
	/** 使用标识 */
	public final static String GUIDE_ISSHOW = "GUIDE_ISSHOW";//新手指引

	public final static String SEARCH_HISTORY = "SEARCH_HISTORY";
	public final static String IS_REMEMBER = "IS_REMEMBER";



	/*****************************  友盟在线参数   **************************************/
	public static final String YOUMENG_UPDATE = "UpdateFlg";//更新


	
/*****************************  首页    **************************************/
	public static final String INDEX_RECOMMEND_JSON = "INDEX_RECOMMEND_JSON"; // 主页->首页json
	public static final String INDEX_HOT_JSON = "INDEX_HOT_JSON"; // 热门推荐json
	public static final String INDEX_NEWS_JSON = "INDEX_NEWS_JSON"; // 最新发布json
	public static final String INDEX_SECKILL_JSON = "INDEX_SECKILL_JSON"; // 秒杀json
	public static final String INDEX_GALLERY_JSON = "INDEX_GALLERY_JSON"; // 滑动广告栏json
	public static final String INDEX_BRANDS_JSON = "INDEX_BRANDS_JSON"; // 滑动品牌json
	
	public static final String IndexLastRefreshTime = "indexLastRefreshTime";/* 首页最后刷新时间 */








	/******************************************************** B2B **********************************************************/
	public final static String URL_no = "https://b2b.shop.example";
	/**
	 * URL is URL_no with a trailing slash, so relative paths can be appended directly; webTestURL
	 * adds a question mark, so query text follows directly.
	 */
	public  final static String URL = URL_no + "/";
	public static final String webTestURL_no = URL_no + "/AppInterface/DataSyncService.aspx";
	public static final String webTestURL = webTestURL_no + "?";
	/**
	 * URL_yanzheng is a full literal rather than a value built from URL_no, so changing URL_no
	 * leaves it as it is.
	 */
	public static final String URL_yanzheng = "http://b2b.shop.example/ValidateCode.aspx";









	/**
	 * Navigation target codes; there is no code for 3.
	 */
	public static final int TO_INDEX = 1;
	public static final int TO_CATEGORY = 2;
	public static final int TO_CART = 4;
	public static final int TO_USER = 5;








	public static final String TIME_CHANGED_ACTION = "com.jiangyi.channel.service.action.TIME_CHANGED_ACTION";


	/**
	 * Static and mutable, so every class shares one slot; it stays null until other code assigns
	 * it.
	 */
	public static MainActivity mainActivity = null;

	public static Activity activity = null;

	/**
	 * Share image path under BASE_PATH.
	 */
	public static final String SHARE_FILE = BASE_PATH + "QrShareImage.png" ;


	
	
	
}
