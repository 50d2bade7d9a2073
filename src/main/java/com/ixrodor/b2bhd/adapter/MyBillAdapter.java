/*
 * List adapter for invoice records in the item_myinvoice layout. Each row shows the invoice
 * number, date, payment name, merchandise name and cash amount. Rows are recycled through a holder
 * kept in the view tag, so child lookups run only for newly inflated rows. addNewsItem appends to
 * the caller's list in place.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.MyInvoiceBean;

import java.util.List;

/**
 * @TODO 发票信息listview适配器
 */
public class MyBillAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<MyInvoiceBean> invoiceList;

	public MyBillAdapter(List<MyInvoiceBean> invoiceList, Context context) {
		this.invoiceList = invoiceList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return invoiceList.size();

	}

	@Override
	public Object getItem(int position) {

		return invoiceList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	// 添加一个元素
	public void addNewsItem(MyInvoiceBean newsitem) {

		// Changes the list passed to the constructor; the view updates only after
		// notifyDataSetChanged.
		invoiceList.add(newsitem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched on every bind from the stored context, though only the first inflation of a row
		// uses it.
		layoutInflater = LayoutInflater.from(context);
		ViewPager2 holder;

		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.item_myinvoice, null);
			holder = new ViewPager2();

			holder.text1_2 = (TextView) convertView
					.findViewById(R.id.text1_2);
			holder.text1_4 = (TextView) convertView.findViewById(R.id.text1_4);
			holder.text2_2 = (TextView) convertView
					.findViewById(R.id.text2_2);
			holder.text3_2 = (TextView) convertView
					.findViewById(R.id.text3_2);
			holder.text4_2 = (TextView) convertView
					.findViewById(R.id.text4_2);

			convertView.setTag(holder);

		} else {

			holder = (ViewPager2) convertView.getTag();
		}

		// Each getter's result goes through toString, so a null field in any invoice throws when
		// its row is shown. Values appear exactly as the getters return them, with no formatting.
		holder.text1_2.setText(invoiceList.get(position).getInvoiceNo()
				.toString());
		holder.text1_4.setText(invoiceList.get(position).getInvoiceDate()
				.toString());
		holder.text2_2.setText(invoiceList.get(position).getPaymentName()
				.toString());
		holder.text3_2.setText(invoiceList.get(position).getMerchandisName()
				.toString());
		holder.text4_2.setText(invoiceList.get(position).getCashAmount()
				.toString());

		return convertView;
	}

	/**
	 * Holder for the five value TextViews, set as the row tag on first inflation.
	 */
	public class ViewPager2 {

		TextView text1_2,text1_4,text2_2,text3_2,text4_2;

	}

}
