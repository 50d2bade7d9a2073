/*
 * Shows the products of the order being settled as a list and opens a product's detail screen when
 * one is tapped. The products arrive as a serializable "list" argument. onCreateView binds the
 * ListView first, and onActivityCreated then reads the arguments and builds the adapter, so the
 * view exists before getData uses it. The IfChecked flag for the adapter comes from the intent
 * that started the host ToSettlementActivity.
 */
package com.ixrodor.b2bhd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.adapter.OrderProductionListAdapter;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.IndexGalleryItemData;

import java.util.ArrayList;

public class OrderProductListFragment extends BaseFragment implements AdapterView.OnItemClickListener,View.OnClickListener{
	public static String TAG="orderProductListFragment";
	private ToSettlementActivity mParentActivity;
	private OrderProductionListAdapter adapter;
	private ListView listview;
	private ArrayList<IndexGalleryItemData>listAll=new ArrayList<IndexGalleryItemData>();
	private boolean ifCheck;
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){      
		View view=inflater.inflate(R.layout.fragment_production_list, null);
		findViewById(view);
		initView(view);
	    return view;		   
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeComponents();
		Bundle bundle = getArguments();
		if (bundle!= null) {
			if(!bundle.isEmpty()){
				// Replaces the empty default list; both the adapter rows and the click handler
				// index into this same list.
				listAll= (ArrayList<IndexGalleryItemData>) bundle.getSerializable("list"); 
				getData();
			}
		}
	}

	private void initializeComponents() {
		// The host must be a ToSettlementActivity or this cast fails.
		mParentActivity = (ToSettlementActivity)getActivity();		
	}  	
	private void getData(){
		ifCheck = mParentActivity.getIntent().getBooleanExtra("IfChecked", false);
        // With an empty list no adapter is set, so the ListView stays blank.
        if(listAll.size()>0){            
            adapter=new OrderProductionListAdapter(listAll, 1,mParentActivity,ifCheck);
            listview.setAdapter(adapter);	           
        }		
	}	
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {			
		// The position maps straight onto listAll because the adapter was built from it; appending
		// "" turns the id into a string whatever its type.
		String productId= listAll.get(position).getProductId()+"";	   		 

		Intent intent=new Intent();
		intent.putExtra("productId", productId);
		intent.putExtra("isBuyenable", true);//参数true代表该商品可购买
		intent.setClass(getActivity(), ProductDetailActivity.class);
		startActivity(intent);
		// Must come after startActivity so the slide animation applies to this transition.
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	protected void findViewById(View v) {
		listview=(ListView)v.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);

	}


	protected void initView(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();	
	}
	@Override
	public void onPause() {
		super.onPause();
	}

}
