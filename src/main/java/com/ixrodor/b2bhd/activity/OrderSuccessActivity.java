/*
 * Shows a confirmation after an order is placed, with the order code and the total price to two
 * decimals; the code and price come from the intent or from saved state. Both the go-shopping link
 * and the right button post a TO_INDEX EventFirst, close the application's extra activities and
 * apply a slide animation. The close icon and the back key instead post TO_USER and call
 * finishToMain.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.SysApplication;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.config.Constants;
import com.ixrodor.b2bhd.evententity.EventFirst;

import de.greenrobot.event.EventBus;

public class OrderSuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private ImageView iv_close;
	private String OrderCode = "";
	private String OrderPrice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersuccess);
		Intent intent = getIntent();
		if (savedInstanceState == null) {
			OrderCode = intent.getStringExtra("OrderCode");
			OrderPrice = intent.getStringExtra("OrderPrice");
		} else {
			OrderCode = savedInstanceState.getString("OrderCode");
			OrderPrice = savedInstanceState.getString("OrderPrice");
		}
		findViewById();
		setFinishOnTouchOutside(false); // 触摸对话框之外，不消失弹出框
	}

	protected void findViewById() {

		TextView text_ordercode = (TextView) findViewById(R.id.text_ordercode);
		text_ordercode.setText(OrderCode);

		TextView payment_price = (TextView) findViewById(R.id.payment_total_price);

		TextView goto_shopping = (TextView) findViewById(R.id.goto_shopping);
		// OrderPrice must parse as a float; it is rounded to two decimals, so "12.5" shows as
		// "￥12.50".
		payment_price.setText("￥" + String.format("%.2f", Float.parseFloat(OrderPrice)));
		btn_right = (Button) findViewById(R.id.btn_right);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		btn_right.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		goto_shopping.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			cancel();
			break;
		case R.id.goto_shopping:

			// The event carries the user id and the index target; killExActivities is then called
			// on the application object.
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			SysApplication.getInstance().killExActivities();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.btn_right:
			EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_INDEX));
			SysApplication.getInstance().killExActivities();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// cancel runs before the default back handling, so the TO_USER event is posted first.
		cancel();
		super.onBackPressed();
	}

	private void cancel() {
		EventBus.getDefault().post(new EventFirst(UserId, Constants.TO_USER));
		finishToMain();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the code and price under the keys onCreate restores, so the price can still be
		// parsed after recreation.
		outState.putString("OrderCode", OrderCode);
		outState.putString("OrderPrice", OrderPrice);
		super.onSaveInstanceState(outState);
	}
}
