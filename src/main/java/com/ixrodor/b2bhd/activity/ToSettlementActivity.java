/*
 * Loads the user's cart for checkout and splits it across two fragments. onCreate wires the views,
 * then getData reads IfChecked, IsActive and Type from the intent and posts ORDERCARTNEW while the
 * progress bar shows. processingData parses the reply into OrderProductionBean and builds the item
 * list, inserting gift rows when IfChecked is set. It fills the shared bundle and adds
 * OrderProductListFragment to the left container and ToSettlementFragment to the right. Both
 * fragments receive the same Bundle instance.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.HttpRequestClient;
import com.ixrodor.b2bhd.entity.IndexGalleryItemData;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
import com.ixrodor.b2bhd.entity.OrderPromotionProductBean;
import com.ixrodor.b2bhd.fragment.OrderProductListFragment;
import com.ixrodor.b2bhd.fragment.ToSettlementFragment;
import com.ixrodor.b2bhd.utils.GsonTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToSettlementActivity extends BaseActivity implements View.OnClickListener  {
    private Bundle bundle;
    public  final int CONTAINER_ID1= R.id.orderProductionLeftFragmentContainer;
    public  final int CONTAINER_ID2=R.id.orderProductionRightFragmentContainer;
    int IsActive;
    private OrderProductionBean bean;
    /**
     * Number of cart items as returned, gift rows not counted.
     */
    public int buyCount;
    private ProgressBar pb;
    private boolean ifCheck;
    int Type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tosettlement);
		// initView must run first because getData immediately uses pb.
		initView();
		getData();		
		// bundle is assigned after the request is sent; processingData depends on the response
		// callback running after this line.
		bundle = new Bundle();
	}
	private void getData()
	{
		pb.setVisibility(View.VISIBLE);
		 Intent intent = getIntent();
		 ifCheck = intent.getBooleanExtra("IfChecked", false);
		 IsActive=	intent.getIntExtra("IsActive", 0);
		 Type=	intent.getIntExtra("Type", 0);
		
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("Action", "ORDERCARTNEW");
		 params.addBodyParameter("UserId", UserId);
		 // Type, not IsActive, is what is sent as the IsActive body parameter; IsActive itself
		 // only reaches the fragments through the bundle.
		 params.addBodyParameter("IsActive",Type+"");
			HttpRequestClient.post("https://b2b.store.example/AppInterface/DataSyncService.aspx?", params, new RequestCallBack<String>() {

			   @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
				 pb.setVisibility(View.GONE);
			     processingData(responseInfo.result);			    			
			   }

			   @Override
			    public void onFailure(HttpException error, String msg) {
			        pb.setVisibility(View.GONE);
			        Toast.makeText(ToSettlementActivity.this, "加载失败，稍后重试", Toast.LENGTH_SHORT).show();
			    }
			});	
		
	}
    private void processingData(String result)
    {
		try {
				bean=	GsonTools.changeGsonToBean(result,OrderProductionBean.class);		
				int itemCount=0;
				List<IndexGalleryItemData> listAll3 = new ArrayList<IndexGalleryItemData>();	   
				// Only code "0" with at least one item adds the fragments; any other code or an
				// empty item list leaves both containers empty with no message.
				if(bean.getCode().equals("0"))
				{
					itemCount=bean.getData().getItems().size();
					buyCount=itemCount;
					if(itemCount>0)
					{   
						// With IfChecked, each item is followed by its gifts. For example, item A
						// with 2 gifts and item B with none give the order A, giftA1, giftA2, B.
						if(ifCheck)
						{    int giftCount=0;
						     OrderPromotionProductBean tempBean1;
						     IndexGalleryItemData tempBean;
							for (int i = 0; i < itemCount; i++) {
								listAll3.add(bean.getData().getItems().get(i));
								if(bean.getData().getItems().get(i).getLstCartGifts()!=null&&bean.getData().getItems().get(i).getLstCartGifts().size()>0)
								{   
								    giftCount=bean.getData().getItems().get(i).getLstCartGifts().size();
								    
									for (int j = 0; j < giftCount; j++) {
									  tempBean1=	bean.getData().getItems().get(i).getLstCartGifts().get(j);
									  tempBean=new IndexGalleryItemData();
									  // parseInt throws NumberFormatException on a non-numeric
									  // ProductId; the outer catch swallows it and no fragment is
									  // added.
									  tempBean.setId(Integer.parseInt(tempBean1.getProductId()));
									  tempBean.setProductId(tempBean1.getProductId());
									  tempBean.setImageUrl(tempBean1.getThumbnailsUrl());
									  tempBean.setName(tempBean1.getName());
									  tempBean.setQuantity(tempBean1.getQuantity());
									  // Marks the row as a gift so the list fragment can tell it
									  // apart from a bought item.
									  tempBean.setPromotionFlg(true);
									  listAll3.add(tempBean);
									}
									
								}
									
							}
						}
						else
						{
							// Without IfChecked the bean's own item list is used directly, not
							// copied.
							listAll3=bean.getData().getItems();
						}
				    	bundle.putSerializable("list", (Serializable) listAll3);
				    	bundle.putSerializable("allBean", bean);
				    	bundle.putInt("IsActive", IsActive);
				    	bundle.putInt("Type", Type);
						// Both fragments get the same bundle, so they see the same list, bean,
						// IsActive and Type.
						AddToFragment(getSupportFragmentManager(), OrderProductListFragment.class, OrderProductListFragment.TAG, CONTAINER_ID1,
			                   bundle, false, false);
						AddToFragment(getSupportFragmentManager(), ToSettlementFragment.class, ToSettlementFragment.TAG,CONTAINER_ID2,
								bundle, false, false);
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
       
	
    }
    private void initView() {
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.pb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finishThis();
			break;
		default:
			break;
		}
	}  
	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    outState.putInt("IsActive", IsActive);
	    outState.putInt("Type", Type);
	    outState.putBoolean("ifCheck", ifCheck);
	    super.onSaveInstanceState(outState);
	}
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    IsActive = savedInstanceState.getInt("IsActive");
	    Type = savedInstanceState.getInt("Type");
	    ifCheck = savedInstanceState.getBoolean("ifCheck");
	    super.onRestoreInstanceState(savedInstanceState);
	}
}
