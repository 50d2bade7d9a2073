/*
 * Supplies the rows of a single-choice list of payment methods, each showing the method's name and
 * a check image only when its id equals the selected paymentId. The selection lives in the adapter
 * and is changed with setPaymentId, after which the list must be refreshed for the mark to move.
 * Rows are recycled through a holder kept in the view's tag.
 */
package com.ixrodor.b2bhd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.PaymentBean;

import java.util.List;

public class PaymentMethod1Adapter extends BaseAdapter {
    
    private LayoutInflater layoutInflater;
    private Context context;
    private List<PaymentBean> paymentList;
    /**
     * The selected method's id; it is the argument to each item's String.equals, so a null here
     * matches no row.
     */
    private String paymentId;

    public PaymentMethod1Adapter(Context context, String paymentId,List<PaymentBean> paymentList,int poss){
    	this.paymentList = paymentList;
    	this.context = context;
    	this.paymentId = paymentId;
    }
    
    @Override
    public int getCount() {
        return paymentList.size();
    }

    public Object getItem(int i) { 
        return paymentList.get(i);
    }

    public long getItemId(int i) { 
        return i;
    } 
    
    /**
     * 给List添加子项
     * 
     * @param newsitem
     */
    public void addNewsItem(PaymentBean newsitem) {
    	paymentList.add(newsitem);
    }
    
    /**
     * Only stores the id; rows already drawn keep their old mark until the list is redrawn.
     */
    public void setPaymentId(String paymentId){
    	this.paymentId = paymentId;
    }
 
    @SuppressLint("InflateParams")
	public View getView(int i, View view, ViewGroup viewgroup) {
        
        ViewPager2 viewHolder;
        layoutInflater = LayoutInflater.from(context);
    	// A null view means there is no recycled row, so one is inflated and its views are cached
    	// in the holder.
    	if(view == null){
    		view = layoutInflater.inflate(R.layout.item_paymentmethod1, null);
    		viewHolder = new ViewPager2();
    		viewHolder.text_1 = (TextView) view.findViewById(R.id.text_1);
    		viewHolder.image_1 = (ImageView) view.findViewById(R.id.image_1);
    		view.setTag(viewHolder);
    	}else{
    		viewHolder = (ViewPager2) view.getTag();
    	} 
    	
    	// Unselected rows use INVISIBLE rather than GONE, so the image keeps its space; both
    	// branches set visibility because a recycled row may still show another item's mark.
    	if(paymentList.get(i).getPaymentId().equals(paymentId)){
    		 
    		 viewHolder.image_1.setVisibility(View.VISIBLE);
    		 viewHolder.image_1.setImageResource(R.drawable.address_right);
    	 }else{
    		 viewHolder.image_1.setVisibility(View.INVISIBLE);
    	 }
    	
    	viewHolder.text_1.setText(paymentList.get(i).getPaymentName().toString());

        return view;
    }
    
    /**
     * Holds a row's child views and is stored in the row's tag.
     */
    public class ViewPager2 { 
    	TextView text_1;
    	ImageView image_1;
    }
}
