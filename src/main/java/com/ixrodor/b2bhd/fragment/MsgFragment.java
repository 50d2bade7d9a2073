/*
 * Shows one page-fed list of mailbox messages for the stored user: tag 1 asks the server for
 * "InMessage" and tag 2 for "OutMessage". onCreateView resets the list state and binds the views.
 * If the network is up, it shows the progress bar and POSTs a request for page PageIndex+1.
 * processData copies the returned rows into list, builds the adapter once around that same list,
 * and then either attaches it or refreshes it. Tapping a row opens a detail dialog for that row,
 * passing the tag along.
 */
package com.ixrodor.b2bhd.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.base.CommonAdapter;
import com.ixrodor.b2bhd.base.ViewHolder;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.MailboxBean;
import com.ixrodor.b2bhd.utils.CheckNetworkUtil;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.DialogMsgDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * tag=1 收件箱
 * tag=2 发件箱
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener  {
	
	private PullToRefreshListView lv;
	private List<MailboxBean.MailOne> list;
	private CommonAdapter<MailboxBean.MailOne> adapter;
	private ProgressBar pb;
	private TextView tv_nomsg;
	private Activity context;

	
	/**
	 * Read from the arguments in onCreate, and 0 when there are none.
	 */
	private int mytag=0;
	/**
	 * Holds the page number the server last reported, not the next one. Requests send PageIndex+1,
	 * so 0 means nothing has loaded yet and the first request asks for page 1.
	 */
	private int PageIndex = 0;// 当前页数
	private int PageSize = 8;
	
	/**
	 * The tag goes into the arguments bundle rather than a field, so onCreate can read it back
	 * after the fragment is recreated.
	 */
	public static MsgFragment newInstance(int tag){
		MsgFragment myFragment=new MsgFragment();
		Bundle args=new Bundle();
		args.putInt("tag", tag);
		myFragment.setArguments(args);
		return myFragment;
	}
	@Override
	public void onAttach(Activity activity) {
		// Kept for toasts, the adapter and the detail dialog, all of which need an Activity.
		context=activity;
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With tag 0, getMsg adds no Action parameter at all.
		mytag=getArguments()!=null?getArguments().getInt("tag"):0;
		// Empty string when no user id is stored; it is sent with every list request.
		UserId = SharePrefUtil.getString(getActivity(), Constants.USER_ID, "");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_msg_sub, null);
		// Resetting first means a recreated view starts with an empty list, no adapter and page 0,
		// instead of appending to rows from an earlier view.
		inital();
		initView(view);
		// When offline, only a toast is shown: no request is made and the list stays empty.
		if(!CheckNetworkUtil.isNetworkConnected(context)){
			Toast.makeText(context, "亲，网络断了哦，请检查网络设置", Toast.LENGTH_SHORT).show();
		}else{
			initData();
		}
		return view;
	}
	private void inital() {
		list=new ArrayList<MailboxBean.MailOne>();
		adapter=null;
		PageIndex=0;
	}
	private void initView(View v) {
		tv_nomsg = (TextView) v.findViewById(R.id.tv_nomsg);
		lv = (PullToRefreshListView) v.findViewById(R.id.lv);
		pb=(ProgressBar) v.findViewById(R.id.pb);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The row comes from the adapter view at this position rather than from list by
				// index.
				MailboxBean.MailOne one=(MailboxBean.MailOne) parent.getItemAtPosition(position);
				// The tag goes to the dialog so it can tell an inbox row from an outbox row.
				DialogMsgDetail detail=new DialogMsgDetail(context, one, mytag);
				detail.show();
				
			}
		});
	}
	
	
	private void initData() {
		// The bar is hidden again in both the failure and the success callback.
		pb.setVisibility(View.VISIBLE);
		getMsg();
	}
	private void getMsg() {
		RequestParams params=new RequestParams();
		if(mytag==1){
			params.addBodyParameter("Action", "InMessage");
			params.addBodyParameter("Type", "0");
		}else if(mytag==2){
			params.addBodyParameter("Action", "OutMessage");
		}
		params.addBodyParameter("UserId", UserId);
		// Evaluated left to right, so the int sum comes before the string. PageIndex 0 gives "1",
		// not "01"; once the server reports page 1, the next call sends "2".
		params.addBodyParameter("PageIndex", PageIndex+1+"");
		params.addBodyParameter("PageSize", PageSize+"");
		http.send(HttpRequest.HttpMethod.POST, "https://shop-api.example/AppInterface/DataSyncService.aspx?", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure only hides the bar; there is no message and the list is unchanged.
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println(response.result);
				pb.setVisibility(View.GONE);
				processData(response.result);
			}
		});
		
	}
	private void processData(String result) {
		 try {
			MailboxBean mailboxBean = GsonTools.changeGsonToBean(result, MailboxBean.class);
			// Only code "0" is handled; any other code leaves the screen as it is, without a
			// message.
			if(mailboxBean.code.equals("0")){
				// An empty page shows the "no messages" text and returns before PageIndex is
				// updated, so the page counter and adapter stay as they were.
				if(mailboxBean.data.List.size()!=0){
					tv_nomsg.setVisibility(View.GONE);
				}else{
					tv_nomsg.setVisibility(View.VISIBLE);
					return;
				}
				// The server's page string becomes the current page. A non-numeric value throws
				// NumberFormatException, which the catch below absorbs before any rows are added.
				PageIndex=Integer.parseInt(mailboxBean.data.PageIndex);
				for (int i = 0; i < mailboxBean.data.List.size(); i++) {
					MailboxBean.MailOne mailOne=new MailboxBean.MailOne(mailboxBean.data.List.get(i).Content,
																mailboxBean.data.List.get(i).IsRead, 
																mailboxBean.data.List.get(i).MsgId, 
																mailboxBean.data.List.get(i).SendId, 
																mailboxBean.data.List.get(i).SendTime, 
																mailboxBean.data.List.get(i).SendUserName, 
																mailboxBean.data.List.get(i).Title);
					list.add(mailOne);
				}
				// The adapter is built only once, around the list object itself, so rows appended
				// for later pages reach it through notifyDataSetChanged.
				if(adapter==null){
					adapter=new CommonAdapter<MailboxBean.MailOne>(context, list, R.layout.item_msg_sub) {
						
						@Override
						public void convert(ViewHolder helper, MailboxBean.MailOne item,int position) {
							helper.setText(R.id.tv_name, item.SendUserName);
							helper.setText(R.id.tv_time, item.SendTime);
							helper.setText(R.id.tv_title, item.Title);
							helper.setText(R.id.tv_content, item.Content);
							// Only the exact string "true" shows the read icon; "True", "false" or
							// any other value shows the unread one.
							if(item.IsRead.equals("true")){
								((ImageView)helper.getView(R.id.iv_msg)).setImageResource(R.drawable.msg_read);
							}else{
								((ImageView)helper.getView(R.id.iv_msg)).setImageResource(R.drawable.msg_unread);
							}
							
						}
					};
				}
				// Page 1 attaches the adapter and later pages only refresh it. For example, a
				// reported PageIndex of "1" calls setAdapter, and "2" calls notifyDataSetChanged.
				if (PageIndex > 1) {
					adapter.notifyDataSetChanged();
				}else{
					lv.setAdapter(adapter);
				}
			}

		} catch (Exception e) {
			// Parse and null errors are only printed; the bar was already hidden in onSuccess.
			e.printStackTrace();

		}
	}
	/**
	 * Empty; it exists only to satisfy the listener interface.
	 */
	@Override
	public void onClick(View v) {
	}

}
