/*
 * Shows the signed-in user's personal centre: a left-hand menu of ten rows that map by position
 * onto ten child fragments swapped into one container, with the account name, nickname and avatar
 * above it. Each onStart rebuilds the fragment list, menu and avatar, then restores the last tab
 * from the "tabInfo" preference, which stores a one-based position with 0 meaning none. The avatar
 * change runs camera or gallery, then the system crop activity, then saves the cropped bitmap to a
 * file on external storage and posts it to the server, with request codes chaining the steps
 * through onActivityResult. A soft-keyboard listener hides and shows the logout button through a
 * Handler.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.EnterpriseMapActivity;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.adapter.PersonalInfoLeftAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.UserPhotoBean;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.imageloader.ImageLoaderConfig;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.widget.Dialog;
import com.ixrodor.b2bhd.widget.KeyboardLayoutListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息fragment
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * View id that every child fragment picked from the menu is placed into, through the child
	 * fragment manager.
	 */
	public static final int CONTAINER_ID = R.id.userinfoFragmentContainer;
	/**
	 * Message codes sent from the keyboard listener to mHandler.
	 */
	private static final int KEYBOARD_SHOW = 1;
	private static final int KEYBOARD_HIDE = 2;
	public static String TAG =  PersonalInfoFragment.class.getSimpleName();
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private Button logoutButton;
	private ImageView iv_logined_touxiang;
	private TextView account;
	private TextView nickname;
	/**
	 * Indexed in step with images, images2 and texts, so the menu row at position n shows
	 * fragments.get(n); all four must keep the same length and order.
	 */
	private List<Fragment> fragments;
	private ListView listview;
	private PersonalInfoLeftAdapter adapter;
	private int[] images;
	private int[] images2;
	private String[] texts;
	private KeyboardLayoutListener layout;
	private RadioButton rb_1;
	/**
	 * Set in onAttach and used as the Context for preferences, dialogs, animations and toasts.
	 */
	private Activity mParentActivity;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personalinfo, null);
		findViewById(rootView);
		return rootView;
		
	}

	/**
	 * 初始化变量
	 */
	private void inital() {
		// The avatar file name comes from the user id, e.g. id 42 gives 42.jpg, so UserId must be
		// loaded before this runs.
		ImageName = UserId+".jpg";
		
		// Builds fresh fragment instances on every call; onStart can call this twice, and the
		// second list replaces the first before the saved tab is shown.
		fragments = new ArrayList<Fragment>();
		fragments.add(new OrderListFragment());
		fragments.add(new MyCollectionFragment());
		fragments.add(new MyWalletFragment());
		fragments.add(new MyMsgFragment());
		fragments.add(new UserInfoContainerFragment());
		fragments.add(new EditPswtFragment());
		fragments.add(new EnterpriseInfoFragment());
		fragments.add(new EnterpriseLocationFragment());
		fragments.add(new FeedbackFragment());
		fragments.add(new SettingFragment());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 找组件
	 * 
	 * @param rootView
	 */
	private void findViewById(final View rootView) {
		this.logoutButton = (Button) rootView.findViewById(R.id.btn_logout);
		this.iv_logined_touxiang = (ImageView) rootView.findViewById(R.id.iv_logined_touxiang);
		this.account = (TextView) rootView.findViewById(R.id.account);
		this.nickname = (TextView) rootView.findViewById(R.id.nickname);

		logoutButton.setOnClickListener(this);
		iv_logined_touxiang.setOnClickListener(this);
		
		listview = (ListView) rootView.findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stores position plus one so that 0 can mean no saved tab, e.g. tapping the third
				// row saves 3 and a later onStart reopens index 2.
				SharePrefUtil.saveInt(mParentActivity, "tabInfo", position+1);
				// 跳转到企业地图
				if (position == 7) {// 企业地图
					Intent intent = new Intent(mParentActivity, EnterpriseMapActivity.class);
					startActivity(intent);
					mParentActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged(); 
					
					replaceFragment(getChildFragmentManager(),
							fragments.get(position), 
							CONTAINER_ID);
				}
			}
		});
		
		layout = (KeyboardLayoutListener) rootView.findViewById(R.id.keyboardLayout);
		// The callback only posts a message, so the view changes run in mHandler on the thread
		// whose looper it was created with.
		layout.setOnSoftKeyboardListener(new KeyboardLayoutListener.OnSoftKeyboardListener() {
			
			@Override
			public void onChanged(boolean KeyboardShown) {
				if (KeyboardShown) {
					mHandler.sendMessage(mHandler.obtainMessage(KEYBOARD_SHOW));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(KEYBOARD_HIDE));
				}
			}
		});
	}
	
	/**
	 * While the keyboard is up the logout button gets its alternate background and fades out as
	 * GONE; when it closes it fades back in as VISIBLE, and the menu adapter is refreshed in both
	 * cases.
	 */
	private Handler mHandler = new Handler() {      
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case KEYBOARD_SHOW:
				logoutButton.setBackgroundResource(R.drawable.logout_out_btn_bg);
				logoutButton.setVisibility(View.GONE);
				Animation animationOut_1 = AnimationUtils.loadAnimation(mParentActivity, R.anim.theme_fade_out);
				logoutButton.startAnimation(animationOut_1);
				adapter.notifyDataSetChanged(); 
				break;
			case KEYBOARD_HIDE:
				logoutButton.setBackgroundResource(R.drawable.logout_btn_bg);
				logoutButton.setVisibility(View.VISIBLE);
				Animation animationIn_1 = AnimationUtils.loadAnimation(mParentActivity, R.anim.theme_fade_in);
				logoutButton.startAnimation(animationIn_1);
				adapter.notifyDataSetChanged(); 
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Order here must match images2, texts and the fragments list; index 7 is the map row
		// handled separately by the click listener.
		images = new int[] {
							R.drawable.myorder_uck,
							R.drawable.mycollection_uck,
							R.drawable.myqianbao_uck,
							R.drawable.myxiaoxi_uck,
							R.drawable.myinfo_uck,
							R.drawable.myupdatepsd_uck,
							R.drawable.myenterpriseinfo_uck,
							R.drawable.myenterprisemap_uck,
							R.drawable.myfeedback_uck,
							R.drawable.mysettinf_uck,
						};
		images2 = new int[] {
							R.drawable.myorder_ck,
							R.drawable.mycollection_ck,
							R.drawable.myqianbao_ck,
							R.drawable.myxiaoxi_ck,
							R.drawable.myinfo_ck,
							R.drawable.myupdatepsd_ck,
							R.drawable.myenterpriseinfo_ck,
							R.drawable.myenterprisemap_ck,
							R.drawable.myfeedback_ck,
							R.drawable.mysettinf_ck,
						};
		texts = new String[] {
								"我的订单",
								"我的收藏",
								"我的钱包",
								"我的消息",
								"个人资料",
								"修改密码",
								"企业资料",
								"企业地图",
								"意见反馈",
								"设置",
							};
		adapter = new PersonalInfoLeftAdapter(images,images2,texts,mParentActivity);
		adapter.setSelectedPosition(0);
		listview.setAdapter(adapter);
		ProductDetailActivity.setListViewHeightBasedOnChildren(listview);
		// The name fields are filled only when a user id was stored; an empty id leaves them as
		// laid out.
		if (!UserId.equals("")) {
			account.setText(SharePrefUtil.getString(mParentActivity, Constants.USER_NAME, ""));
			nickname.setText(SharePrefUtil.getString(mParentActivity, Constants.NIKE_NAME, ""));
		}
		// Shows the first fragment by default; onStart may then replace it with the saved tab.
		replaceFragment(0);
	}

	/**
	 * Position must be within the ten entries, otherwise fragments.get throws.
	 */
	public void replaceFragment(int position) {
		replaceFragment(getChildFragmentManager(),fragments.get(position), CONTAINER_ID);
	}
	/**
	 * Local copy of the saved menu position plus one, read during onStart and reset to 0 once
	 * applied.
	 */
	private int tabInfo = 0;

	@Override
	public void onStart() {
		// Order matters: UserId feeds the avatar file name in inital, the avatar request in
		// ininData and the name check in initView.
		UserId = SharePrefUtil.getString(mParentActivity, Constants.USER_ID, "");
		inital();
		ininData();
		initView();
		tabInfo = SharePrefUtil.getInt(mParentActivity, "tabInfo", 0);
		// A saved value of 3, for example, selects index 2 in both the container and the list
		// highlight.
		if (tabInfo != 0) {
			inital();
			replaceFragment(tabInfo-1);
			adapter.setSelectedPosition(tabInfo-1);
			adapter.notifyDataSetChanged(); 
		}
		// Only the local copy is cleared; the preference keeps its value, so later starts reopen
		// the same tab until logout writes 0.
		tabInfo = 0;
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:// 退出登录
			//选择框
			Dialog.showSelectDialog(mParentActivity, getString(R.string.login_out1),
					new Dialog.DialogClickListener() {
								@Override
								public void confirm() {
									// After the user confirms, a logged-out EventFirst goes out on
									// the default EventBus and the stored identity fields are
									// blanked.
									EventBus.getDefault().post(new EventFirst(false, "", 0));
									SharePrefUtil.saveString(mParentActivity, Constants.USER_ID, "");
									SharePrefUtil.saveString(mParentActivity, Constants.NIKE_NAME, "");
									SharePrefUtil.saveString(mParentActivity, Constants.POINTS, "");
									SharePrefUtil.saveString(mParentActivity, Constants.PHONE, "");
									SharePrefUtil.saveString(mParentActivity, Constants.Enterprise_Name, "");
									// Switches the host activity to its first tab, found in
									// onAttach, and clears the saved menu tab so the next visit
									// starts at index 0.
									rb_1.setChecked(true);
									SharePrefUtil.saveInt(mParentActivity, "tabInfo", 0);
								}
					
								@Override
								public void cancel() {
								}
					});
			break;
		case R.id.iv_logined_touxiang://修改头像
			showChoose();
		     break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		// Looks the tab button up in the host activity's views; findViewById gives null if that
		// view is not present yet.
		rb_1 = (RadioButton) activity.findViewById(R.id.tab_1);
		mParentActivity = activity;
		super.onAttach(activity);
	}

	/**
	 * 加载网络数据
	 * 
	 */
	private void ininData(){
		// Asks the server for the current user's avatar path; the reply goes to processingData,
		// and a failure only shows a toast.
		RequestParams params = new RequestParams();
		params.addBodyParameter("Action", "GETGRAVATAR");
		params.addBodyParameter("UserId", UserId);
		HttpRequestClient.post("https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processingData(responseInfo.result); 
			}
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(mParentActivity, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	 /**
	 * 处理数据
	 * 
	 * @param result
	 */
	private void processingData(String result) {
		try {
			// Any parse or null error is caught below and only logged, leaving the image view as
			// it was.
			UserPhotoBean bean = GsonTools.changeGsonToBean(result, UserPhotoBean.class);
			if (bean.getCode().equals("ok")) {
				if (!bean.getGravatarPic().equals("")&&bean.getGravatarPic()!=null) {
					// The server returns a site-relative path, which is prefixed with the host to
					// form the URL the image loader fetches.
					String urlFormat = "http://b2b.shop.example" + bean.getGravatarPic();
					ImageLoader.getInstance().displayImage(urlFormat, iv_logined_touxiang, ImageLoaderConfig.initDisplayOptions(), null,null);
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request codes for the avatar steps: PHOTOHRAPH and PHOTOZOOM results lead to the crop, and
	 * the PHOTORESOULT result leads to the upload.
	 */
	public final static int NONE = 0;  
    public final static int PHOTOHRAPH = 1;// 拍照  
    public final static int PHOTOZOOM = 2; // 缩放  
    public final static int PHOTORESOULT = 3;// 结果  
    private String ImageName ="";
    /**
     * Last cropped bitmap, kept so updateIcon can show it once the server confirms the upload.
     */
    private Bitmap photo = null;
  
	private void showChoose() {
		// Item 0 takes a photo and item 1 picks from the gallery.
		final CharSequence[] items = { "拍照上传", "本地上传" }; 
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
		 builder.setCancelable(true);
		 builder.setTitle("修改头像");
		 builder.setItems(items, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int item) {
			        if (item == 0) {
			        	Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes straight to the avatar file, so on return
						// onActivityResult reopens that same file for cropping.
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(getPicture()));
					    startActivityForResult(intentFromCapture, PHOTOHRAPH);
			        }else{
				        	Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
							intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							startActivityForResult(intentFromGallery, PHOTOZOOM);
			    		}
			    	 }
			 		});
			 AlertDialog askChooseDir = builder.create();
		     askChooseDir.show();
		}
    
	/** 
     * 结果   
     */  
	  @Override  
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        System.out.println("requestCode:"+requestCode+"resultCode:"+resultCode);
	        // A cancelled or failed step ends the chain here without touching the file or the
	        // view.
	        if (resultCode != Activity.RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量  
	             return;  
	        }  

	        switch (requestCode) {  
		         case PHOTOHRAPH:  
		        	 if (resultCode == Activity.RESULT_OK) {
								startPhotoZoom(Uri.fromFile(getPicture()));
							}
		              break;  
		         case PHOTOZOOM:  
		              // The gallery returns the picked image's Uri in the result Intent.
		              if (data != null) {  
		            	  startPhotoZoom(data.getData());
		              }  
		              break;  
			     case PHOTORESOULT:  
			          // The crop was asked for return-data, so the cropped bitmap arrives as the
			          // "data" extra.
			          Bundle extras = data.getExtras();  
			          if (extras != null) { 
			        	  File file=getPicture();//保存文件 
			              photo = extras.getParcelable("data"); 
			              try 
			        	    { 
			        		  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)); 
			        		  // Quality 100 has no effect for PNG, which is lossless.
			        		  photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
			        		  bos.flush(); 
			        		  bos.close(); 
			        	    } catch (IOException e) 
			        	    { 
			        		 e.printStackTrace(); 
			        	    } 
			        	  RequestParams params = new RequestParams();   
			              params.addBodyParameter("Action","UPLOADGRAVATAR" );   
			              params.addBodyParameter("UserId", UserId);  
			              // The file goes out as a multipart part named after the file itself,
			              // e.g. 42.jpg, with type image/png.
			              params.addBodyParameter(file.getName(), file,"image/png");  
			              updateIcon(params);
			          }  
		                   
			          break;  
	          }  
	    }  
	  private File getPicture()
	  {
		  // Resolves the avatar file from the external storage root and ImageName, creating its
		  // folder when absent; the returned File need not exist yet.
		  String path=Environment.getExternalStorageDirectory().getAbsolutePath();
		  if(!path.endsWith("/"))
		  {
			  path+="/qixin/";
		  } 
		  File dir=new File(path);
		  if(!dir.exists())
		  { 
			  dir.mkdirs();
		  }
		  path+=ImageName;
		  return new File(path);
	  }
	  /**
		 * [获取头像]
		 * 
		 * @param filename
		 */
		private Bitmap getAvatar(String filename) {
			// Returns the decoded bitmap for a file name in the same folder as getPicture, or null
			// when the file is absent or cannot be decoded.
			String path=Environment.getExternalStorageDirectory().getAbsolutePath();
			Bitmap bm = null;
			if(!path.endsWith("/"))
			{
				path+="/qixin/";
			}
			//文件夹 
			File dir=new File(path);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			path += filename;
			File file = new File(path);
			if (file.exists()) {
				// 打开
				try {
					bm = BitmapFactory.decodeFile(file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			return bm;
		}
	  /** 
	     * 裁剪图片方法实现 
	     *  
	     * @param uri 
	     */  
	    private void startPhotoZoom(Uri uri) {  
	        // Requests a square 1:1 crop scaled to 150 by 150 pixels, returned both as a bitmap
	        // extra and written to the avatar file; the result comes back under PHOTORESOULT.
	        Intent intent = new Intent("com.android.camera.action.CROP");  
	        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);  
	        intent.putExtra("crop", "true");  
	        // aspectX aspectY 是宽高的比例  
	        intent.putExtra("aspectX", 1);  
	        intent.putExtra("aspectY", 1);  
	        // outputX outputY 是裁剪图片宽高  
	        intent.putExtra("outputX", 150);  
	        intent.putExtra("outputY", 150);  
	        intent.putExtra("scale", true);  
	        intent.putExtra("return-data", true);  
	        //保存图片
	        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	        if (!path.endsWith("/")) {
	        	path += "/qixin/";
	        }
	        File dir = new File(path);
	        if (!dir.exists()) {
	        	dir.mkdirs();
	        }

	        path += ImageName;
	        intent.putExtra("output", Uri.fromFile(new File(path)));  
	        startActivityForResult(intent, PHOTORESOULT);  
	    }  
	    /**
		 * 更新用户头像
		 * 
		 * @param params
		 */
		private void updateIcon(RequestParams params) {
			// A reply whose code is "ok" swaps in the cropped bitmap, any other non-empty code
			// shows a failure toast, and an empty or "null" code shows nothing.
			http.send(HttpRequest.HttpMethod.POST, "https://b2b.shop.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException e, String arg1) {
					Toast.makeText(mParentActivity, "头像修改失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String returnString= responseInfo.result;
					JSONObject jSONObject;
					try { 						
						jSONObject = new JSONObject(returnString);
						// Reading GravatarPic first means a reply without that key throws
						// JSONException and is only logged, even when code is "ok".
						jSONObject.getString("GravatarPic");
						String code = jSONObject.getString("code");
						if (code != null && !"".equals(code)&& !"null".equals(code)) {
							if(code.equals("ok")){
								iv_logined_touxiang.setImageBitmap(photo);
								Toast.makeText(mParentActivity, "头像修改成功", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(mParentActivity, "头像修改失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			});

		}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
}
