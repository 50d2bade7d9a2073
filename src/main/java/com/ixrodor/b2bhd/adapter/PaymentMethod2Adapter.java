/*
 * Supplies the rows of a single-choice list of shipment methods and works like the payment list:
 * the same PaymentBean items and row layout, with a check image shown only on the row whose
 * getPaymentId equals the selected shipmentId. setShipmentId changes the selection, and the list
 * must be redrawn for it to show.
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

public class PaymentMethod2Adapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private List<PaymentBean> shipmentList;
	/**
	 * The selected shipment's id, matched against each item's getPaymentId.
	 */
	private String shipmentId;

	public PaymentMethod2Adapter(Context context, String shipmentId,
			List<PaymentBean> shipmentList, int poss) {
		this.shipmentList = shipmentList;
		this.shipmentId = shipmentId;
		this.context = context;
	}

	@Override
	public int getCount() {
		return shipmentList.size();
	}

	public Object getItem(int i) {
		return shipmentList.get(i);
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
		shipmentList.add(newsitem);
	}

	public void setShipmentId(String shipmentId) {
		this.shipmentId = shipmentId;
	}

	@SuppressLint("InflateParams")
	public View getView(int i, View view, ViewGroup viewgroup) {

		ViewPager2 viewHolder;
		layoutInflater = LayoutInflater.from(context);
		// With no recycled row, the payment-method row layout is inflated and its views are cached
		// in the holder.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_paymentmethod1, null);
			viewHolder = new ViewPager2();
			viewHolder.text_1 = (TextView) view.findViewById(R.id.text_1);
			viewHolder.image_1 = (ImageView) view.findViewById(R.id.image_1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewPager2) view.getTag();
		}

		// Both branches set visibility so a recycled row drops another item's mark; INVISIBLE
		// keeps the image's space.
		if (shipmentList.get(i).getPaymentId().equals(shipmentId)) {

			viewHolder.image_1.setVisibility(View.VISIBLE);
			viewHolder.image_1.setImageResource(R.drawable.address_right);
		} else {
			viewHolder.image_1.setVisibility(View.INVISIBLE);
		}
		viewHolder.text_1.setText(shipmentList.get(i).getPaymentName()
				.toString());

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
