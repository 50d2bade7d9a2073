/*
 * Lists a user's messages in one of two modes chosen by the "tag" argument. newInstance stores the
 * tag; onCreate reads it together with the stored user id; onCreateView clears the list and posts
 * a request at once. processData appends each returned message to the list. Depending on the page
 * index in the reply, it either attaches the MailboxAdapter or refreshes it. Row clicks are
 * received but do nothing.
 */
package com.ixrodor.b2bhd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.adapter.MailboxAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.entity.MailboxBean;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MailboxFragment extends BaseFragment implements OnItemClickListener
{
	private ListView lv;
	/**
	 * 0 sends the InMessage action and 1 the OutMessage action; any other value sends no action at
	 * all.
	 */
	private int mytag = 0;
	private MailboxAdapter adapter;
	private List<MailboxBean.MailOne> list; 
	/**
	 * Declared here, so it hides any field of the same name in the base class; filled from shared
	 * preferences in onCreate.
	 */
	private String UserId = "";
	private int PageIndex =0;
	
	public static MailboxFragment newInstance(int tag)
	{
		MailboxFragment myFragment = new MailboxFragment();
		Bundle args = new Bundle();
		args.putInt("tag", tag);
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fragment built without newInstance, or without a "tag" argument, falls back to tag 0.
		mytag = getArguments() != null ? getArguments().getInt("tag") : 0;
		UserId = SharePrefUtil.getString(getActivity(), Constants.USER_ID, "");
		list = new ArrayList<MailboxBean.MailOne>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.mailbox_list_container, null);
		lv = (ListView) view.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		// Clearing here stops entries from an earlier view being repeated when the view is
		// recreated and the data is requested again.
		list.clear();
		initData();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
	
	private void processData(String json){
		try {
			MailboxBean mailboxBean = GsonTools.changeGsonToBean(json,MailboxBean.class);
			if(mailboxBean.code.equals("0"))
			{
				PageIndex = Integer.parseInt(mailboxBean.data.PageIndex);
				for(int i =0; i < mailboxBean.data.List.size();i++)
				{
					// Each message is copied field by field into a new MailOne before it is
					// appended.
					MailboxBean.MailOne mailOne = new MailboxBean.MailOne(mailboxBean.data.List.get(i).Content, mailboxBean.data.List.get(i).IsRead,
							mailboxBean.data.List.get(i).MsgId, mailboxBean.data.List.get(i).SendId, mailboxBean.data.List.get(i).SendTime,
							mailboxBean.data.List.get(i).SendUserName, mailboxBean.data.List.get(i).Title);
					list.add(mailOne);
				}
				// The adapter is made once with list, so later appends show up through
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new MailboxAdapter(list, getActivity());
				}
				// For page 1 or lower, the adapter is attached to the ListView, which is needed on
				// first load and after the view is recreated; a reply with PageIndex "2" parses to
				// 2 and only refreshes it.
				if(PageIndex > 1)
				{
					adapter.notifyDataSetChanged();
				}else
				{
					lv.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		if (mytag == 0){
			params.addBodyParameter("Action", "InMessage");
			// Type is sent only with the InMessage request.
			params.addBodyParameter("Type","0");
		}else if (mytag == 1){
			params.addBodyParameter("Action", "OutMessage");
		}

		params.addBodyParameter("UserId", UserId);

		http.send(HttpRequest.HttpMethod.POST, "https://b2b.portal.example/AppInterface/DataSyncService.aspx?", params,new RequestCallBack<String>()
		{

			// Failures are ignored, leaving the list as it was.
			@Override
			public void onFailure(HttpException error, String msg)
			{

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				System.out.println(responseInfo.result);
				processData(responseInfo.result);
			}

		});
	}

}
