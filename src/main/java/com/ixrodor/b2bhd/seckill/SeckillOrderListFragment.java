/*
 * Shows the fetched seckill item in the left pane and lets the user pick a quantity between the
 * item's minimum and maximum, keeping the price labels and the parent activity's count and
 * totalPrice fields in step. The data arrives as a serialized bean under the argument key
 * "allBean". onActivityCreated stores the parent activity, then initData fills the views, installs
 * a text watcher on the quantity field and computes the first totals. Later quantity changes come
 * from the plus/minus buttons or from typing, and both paths end in computedPrice. The goods,
 * freight and total labels live in the activity's layout, so the parent must be stored before
 * initData runs.
 */
package com.ixrodor.b2bhd.seckill;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseFragment;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeckillOrderListFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Tag the activity passes when adding this fragment to its container.
	 */
	public static String TAG = "seckillOrderListFragment";

	private TextView tv_colorandpack;
	private TextView tv_goodsprice;
	private TextView tv_allprice;
	private TextView tv_countlimit;
	private TextView tv_goodsname;
	private TextView tv_singleprice;
	private TextView tv_freight;
	private TextView plus;
	private TextView minus;
	private EditText edt_count;
	private SeckillSettlementActivity mParentActivity;
	private ImageView iv_goodpic;
	private SecKillOrderDetailBean secKillOrderDetailBean = null;
	/**
	 * Current quantity, kept between limit_min and limit_max by the buttons and the text watcher.
	 */
	private int count = 0;
	private int limit_min = 0;
	private int limit_max = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_seckill_production, null);
		findViewById(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initData, which reaches the total labels and the shared fields through
		// mParentActivity.
		initializeComponents();
		Bundle bundle = getArguments();
		if (bundle != null && !bundle.isEmpty()) {
			secKillOrderDetailBean = (SecKillOrderDetailBean) bundle
					.getSerializable("allBean");
			initData(secKillOrderDetailBean);
		}
	}

	/**
	 * Every numeric value in the bean is a string parsed here, so a non-numeric Price, MinQty,
	 * MaxQty, BaseQty or Freight throws NumberFormatException out of onActivityCreated.
	 */
	private void initData(final SecKillOrderDetailBean data) {
		ImageLoader.getInstance().displayImage(
				"http://b2b.shop.example/" + data.data.pic, iv_goodpic);
		// Parsing and re-stringifying changes how the price looks, e.g. "12.50" shows as 12.5.
		tv_singleprice.setText(String.valueOf(Double
				.parseDouble(data.data.Price)));
		limit_min = Integer.parseInt(data.data.MinQty);
		limit_max = Integer.parseInt(data.data.MaxQty);
		tv_goodsname.setText(data.data.SKUName);
		tv_colorandpack.setText("包装:x" + data.data.BaseQty + "  颜色:"
				+ data.data.ColorValue);
		tv_countlimit.setText("剩余件数:" + data.data.RemainQty + "  客户限购件数:"
				+ data.data.MaxQty + "  最少购买数:" + data.data.MinQty);
		count = Integer.parseInt(data.data.MinQty);
		// The field is set before the watcher is added, so this initial value does not trigger it.
		edt_count.setText(data.data.MinQty);
		edt_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText here re-enters afterTextChanged with "0" before this call goes
				// on; parsing the empty text below then fails.
				if (s.toString().trim().equals("")) {
					edt_count.setText("0");
				}
				try {
					// If parsing fails, count keeps its previous value, and the range check uses
					// that value.
					count = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Out-of-range input resets the field to limit_min; that setText re-enters the
				// watcher, and when limit_min is not above limit_max the new value is in range, so
				// the price is recomputed from it.
				if (count < limit_min || count > limit_max) {
					edt_count.setText("" + limit_min);
					Toast.makeText(getActivity(), "至少购买" + limit_min + "件，至多购买"
							+ limit_max + "件！", Toast.LENGTH_SHORT).show();
				} else {
					computedPrice(count);
				}
			}
		});
		// These labels belong to the activity's layout, not to this fragment's view.
		tv_allprice = (TextView) mParentActivity.findViewById(R.id.tv_allprice);
		tv_goodsprice = (TextView) mParentActivity
				.findViewById(R.id.tv_goodsprice);
		tv_freight = (TextView) mParentActivity.findViewById(R.id.tv_freight);
		count = Integer.parseInt(secKillOrderDetailBean.data.MinQty);
		// Shares the starting quantity with the activity, which saves count in
		// onSaveInstanceState.
		mParentActivity.count = count;
		// 计算运费，商品总额和总共应付

		tv_freight.setText(String.format("%.2f",
				Double.parseDouble(secKillOrderDetailBean.data.Freight)));
		// Goods total is unit price × count × BaseQty. For example, Price "12.5", count 3 and
		// BaseQty "2" give 75.00, and Freight "10" makes the total below 85.00.
		tv_goodsprice.setText(String.format("%.2f", Double
				.parseDouble(secKillOrderDetailBean.data.Price)
				* count
				* Integer.parseInt(secKillOrderDetailBean.data.BaseQty)));
		String tempPrice = String.format("%.2f",
				(Double.parseDouble(secKillOrderDetailBean.data.Price) * count
						* Integer.parseInt(secKillOrderDetailBean.data.BaseQty) + Double
						.parseDouble(secKillOrderDetailBean.data.Freight)));
		// Stored already formatted to two decimals for the activity to read.
		mParentActivity.totalPrice = tempPrice;
		tv_allprice.setText(tempPrice);
	}

	private void initializeComponents() {
		mParentActivity = (SeckillSettlementActivity) getActivity();
	}

	/**
	 * Each press moves count by one and stops at the limits; the setText also reaches the watcher,
	 * which recomputes with the same count.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minus:
			if (count > limit_min) {
				count--;
				edt_count.setText(String.valueOf(count));
				computedPrice(count);
			}
			break;
		case R.id.plus:
			if (count < limit_max) {
				count++;
				edt_count.setText(String.valueOf(count));
				computedPrice(count);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same formula as initData; the parameter hides the count field, and the bean must
	 * already be loaded.
	 */
	private void computedPrice(int count) {
		mParentActivity.count = count;
		tv_goodsprice.setText(String.format("%.2f", Double
				.parseDouble(secKillOrderDetailBean.data.Price)
				* count
				* Integer.parseInt(secKillOrderDetailBean.data.BaseQty)));
		String tempPrice = String.format("%.2f",
				(Double.parseDouble(secKillOrderDetailBean.data.Price) * count
						* Integer.parseInt(secKillOrderDetailBean.data.BaseQty) + Double
						.parseDouble(secKillOrderDetailBean.data.Freight)));

		mParentActivity.totalPrice = tempPrice;
		tv_allprice.setText(tempPrice);
	}

	/**
	 * The plus/minus listeners are set here, before any bean has been received.
	 */
	private void findViewById(View v) {
		iv_goodpic = (ImageView) v.findViewById(R.id.iv_goodpic);
		tv_goodsname = (TextView) v.findViewById(R.id.tv_goodsname);
		tv_colorandpack = (TextView) v.findViewById(R.id.tv_colorandpack);
		tv_countlimit = (TextView) v.findViewById(R.id.tv_countlimit);
		tv_goodsname = (TextView) v.findViewById(R.id.tv_goodsname);
		tv_singleprice = (TextView) v.findViewById(R.id.tv_singleprice);
		edt_count = (EditText) v.findViewById(R.id.edt_count);
		minus = (TextView) v.findViewById(R.id.minus);
		plus = (TextView) v.findViewById(R.id.plus);
		plus.setOnClickListener(this);
		minus.setOnClickListener(this);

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
