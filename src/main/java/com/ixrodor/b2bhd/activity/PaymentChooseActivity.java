/*
 * Shows the order code and amount passed in through the intent. The pay button asks
 * PayService.pay: on success it opens PaymentSuccessActivity with the same two extras and closes
 * this screen, and on failure it shows a toast and stays. The back key either goes back normally
 * or calls finishToMain, depending on CheckBackFlg.
 */
package com.ixrodor.b2bhd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.utils.DensityUtil;

import paystub.PayService;

/**
 * 在线支付：显示传入的订单，经支付服务付款；已付款时进入支付成功页，未付款时提示并留在本页。
 */
public class PaymentChooseActivity extends BaseActivity implements View.OnClickListener {
	private String OrderCode = "";
	private String OrderPrice = "";
	// 0：从订单列表/详情进入；未传（刚提交的订单）时返回直接回首页
	private int CheckBackFlg = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		OrderCode = intent.getStringExtra("OrderCode");
		OrderPrice = intent.getStringExtra("OrderPrice");
		// When the extra is absent the value defaults to 1, which sends back presses to
		// finishToMain.
		CheckBackFlg = intent.getIntExtra("CheckBackFlg", 1);
		initView();
	}

	/**
	 * The layout is built in code: a title, the order code, the amount and the pay button, stacked
	 * vertically.
	 */
	private void initView() {
		int pad = DensityUtil.dip2px(this, 16);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		addText(layout, "在线支付", 22);
		addText(layout, "订单号：" + OrderCode, 16);
		addText(layout, "应付金额：￥" + OrderPrice, 18);
		Button btn_pay = new Button(this);
		btn_pay.setText("确认支付");
		btn_pay.setOnClickListener(this);
		layout.addView(btn_pay);
		setContentView(layout);
	}

	private void addText(LinearLayout layout, String text, int size) {
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(size);
		textView.setPadding(0, 0, 0, DensityUtil.dip2px(this, 10));
		layout.addView(textView);
	}

	@Override
	public void onClick(View v) {
		// The result of PayService.pay alone decides the branch. On false, OrderCode and
		// OrderPrice are kept, so the user can press the button again.
		if (PayService.pay(OrderCode, OrderPrice)) {
			Intent intent = new Intent(this, PaymentSuccessActivity.class);
			intent.putExtra("OrderCode", OrderCode);
			intent.putExtra("OrderPrice", OrderPrice);
			startActivity(intent);
			// Finishing here removes the payment screen, so pressing back on the success page does
			// not return to it.
			finish();
		} else {
			Toast.makeText(this, "支付未完成，订单尚未支付", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (CheckBackFlg == 0) {
			super.onBackPressed();
		} else {
			// 订单已提交，不再回到结算页
			finishToMain();
		}
	}
}
