/*
 * List adapter for the addresses of a flash-sale order, marking one row with a check image. When
 * it is built, initData counts how many addresses have IsDefault "true" and how many "false".
 * getView combines those counts with the order's ShippingAddressId to choose the marked row. A
 * non-empty ShippingAddressId marks the row with the same AddressId in every branch. Without it,
 * the first row is marked when more than one address is default or more than one is not; otherwise
 * the row flagged default is marked. Rows also show phone, recipient name, and region plus street.
 */
package com.ixrodor.b2bhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.entity.AddressBean;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @TODO 秒杀地址管理listview适配器
 */
public class MyAddressAdapter2 extends BaseAdapter {


	private SecKillOrderDetailBean allBean = null;
	/**
	 * Each address's IsDefault string in list order, filled once by initData.
	 */
	private List<String> checkFlgList = new ArrayList<String>();

	private List<AddressBean> addressList;

	/**
	 * Both counts are set once, at construction, and addNewsItem leaves them unchanged.
	 */
	private int checkNo = 0; // 设定是否默认值checked = true数据量
	private int uncheckNo = 0; // 设定是否默认值checked = false数据量

	/**
	 * initData runs inside the constructor, so addressList must be non-null and every IsDefault
	 * non-null.
	 */
	public MyAddressAdapter2(Context context, SecKillOrderDetailBean allBean,
                             List<AddressBean> addressList, int flgId) {

		this.addressList = addressList;
        this.allBean = allBean;
		this.context = context;
		initData();

	}

	private Context context;
	private LayoutInflater layoutInflater;

	private void initData() {

		for (int i = 0; i < addressList.size(); i++) {
			checkFlgList.add(addressList.get(i).getIsDefault());

			// The comparison is on text. Values other than exactly "true" or "false" add to
			// neither checkNo nor uncheckNo.
			if (addressList.get(i).getIsDefault().equals("true")) {
				checkNo++;
			}
			if (addressList.get(i).getIsDefault().equals("false")) {
				uncheckNo++;
			}
		}

	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 添加一个元素
	public void addNewsItem(AddressBean newsitem) {
		// Adds to the caller's list without recounting defaults; call notifyDataSetChanged to
		// redraw.
		addressList.add(newsitem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		layoutInflater = LayoutInflater.from(context);
		ViewPager2 holder;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.item_myaddress, null);
			holder = new ViewPager2();

			holder.storedate = (TextView) convertView.findViewById(R.id.storedate);
			holder.storename = (TextView) convertView.findViewById(R.id.storename);
			holder.storename2 = (TextView) convertView.findViewById(R.id.storename2);
			holder.image_1 = (ImageView) convertView.findViewById(R.id.image_1);

			convertView.setTag(holder);

		} else {

			holder = (ViewPager2) convertView.getTag();
		}

		// Read on each bind, so allBean and its data must be non-null.
		String tempAddressId = allBean.data.ShippingAddressId;

		// Example: flags true, true, false and an empty ShippingAddressId give checkNo 2, so only
		// row 0 shows the mark.
		if (checkNo > 1) {

			if (tempAddressId != null && !tempAddressId.equals("")) {
				if ((tempAddressId).equals(addressList.get(position)
						.getAddressId())) {
					holder.image_1.setVisibility(View.VISIBLE);
					holder.image_1.setImageResource(R.drawable.address_right);
				} else {
					holder.image_1.setVisibility(View.INVISIBLE);
				}

			} else {
				if (position == 0) {
					holder.image_1.setVisibility(View.VISIBLE);
					holder.image_1.setImageResource(R.drawable.address_right);
				} else {
					holder.image_1.setVisibility(View.INVISIBLE);
				}

			}

		} else {

			if (uncheckNo > 1) {

				if (tempAddressId != null && !tempAddressId.equals("")) {
					if ((tempAddressId).equals(addressList.get(position)
							.getAddressId())) {
						holder.image_1.setVisibility(View.VISIBLE);
						holder.image_1
								.setImageResource(R.drawable.address_right);
					} else {
						holder.image_1.setVisibility(View.INVISIBLE);
					}

				} else {
					if (position == 0) {
						holder.image_1.setVisibility(View.VISIBLE);
						holder.image_1
								.setImageResource(R.drawable.address_right);
					} else {
						holder.image_1.setVisibility(View.INVISIBLE);
					}

				}

			} else {

				// Reached only when at most one address is default and at most one is not. Without
				// an order address, the mark follows the "true" flag.
				if (tempAddressId != null && !tempAddressId.equals("")) {
					if ((tempAddressId).equals(addressList.get(position)
							.getAddressId())) {
						holder.image_1.setVisibility(View.VISIBLE);
						holder.image_1
								.setImageResource(R.drawable.address_right);
					} else {
						holder.image_1.setVisibility(View.INVISIBLE);
					}

				} else {
					if (addressList.get(position).getIsDefault()
							.equals("true")) {
						holder.image_1.setVisibility(View.VISIBLE);
						holder.image_1
								.setImageResource(R.drawable.address_right);
					} else {
						holder.image_1.setVisibility(View.INVISIBLE);
					}

				}
			}

		}

		// Each field goes through toString, so any null field throws on bind. Region name and
		// street are concatenated with no separator.
		holder.storedate.setText(addressList.get(position).getCelPhone()
				.toString());
		holder.storename.setText(addressList.get(position).getShipName()
				.toString());
		holder.storename2.setText(addressList.get(position).getRegionFullName()
				.toString()
				+ addressList.get(position).getAddress().toString());

		return convertView;
	}

	/**
	 * The row view holder, stored as the row tag.
	 */
	public class ViewPager2 {

		TextView storedate, storename, storename1, storename2;
		ImageView image_1;
	}

}
