/*
 * Drives online payment under Robolectric on an extra-large landscape configuration. The first
 * test submits an order from the checkout and presses the pay button on PaymentChooseActivity
 * twice: before PayService.setPaid marks the order code as paid, and after. The second test
 * reaches the same screen from the waiting order's row on the personal tab and from that order's
 * detail screen, then marks the order paid in PayService and on the ShopServer before paying.
 * Helpers from CartJobsTest, CheckoutJobsTest and TestHost fill and settle the cart and wait for
 * each newly started activity.
 */
package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.CartJobsTest.await;
import static com.ixrodor.b2bhd.CartJobsTest.cartOf;
import static com.ixrodor.b2bhd.CheckoutJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.ixrodor.b2bhd.activity.MyOrderDetailActivity;
import com.ixrodor.b2bhd.activity.PaymentChooseActivity;
import com.ixrodor.b2bhd.activity.PaymentSuccessActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import paystub.PayService;
import shopstub.ShopServer;

/** J18: paying an order online through the billing stand-in, from the checkout, the order list and the order detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PayOnlineJobsTest {
	/**
	 * Takes the first child of the content frame as the screen's root layout and returns its last
	 * child cast to Button, so the pay button must stay the last view of that layout; if it moved,
	 * the cast would fail or another view would be clicked.
	 */
	static Button payButton(Activity choose) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) layout.getChildAt(layout.getChildCount() - 1);
	}

	/** The order row (rel_layout) of the order list that shows the text. */
	static View orderRow(View root, String text) {
		// Depth-first search: a view matches only if its id is rel_layout and its visible text
		// holds the given text; otherwise the children are searched in order, the first match
		// wins, and null means no row matched.
		if (root.getId() == R.id.rel_layout && TestHost.visibleText(root).contains(text)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = orderRow(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	@Test
	public void payOnlineJob() throws Exception {
		// Fills the cart from the SKU string, opens the cart and settles it, keeping the
		// controller so the checkout can be ended at the close of the test.
		cartOf(";2008-C6@1@1");
		ActivityController<ToSettlementActivity> c = CheckoutJobsTest.settle(CartJobsTest.openCart(1));
		ToSettlementActivity s = c.get();
		CheckoutJobsTest.choosePayment(s, "在线支付", "快递配送");
		assertEquals("支付完毕后及时联系在线客服", shown(s, R.id.text4_21tips));
		s.findViewById(R.id.btn_tijiao).performClick();
		Activity choose = TestHost.next(10000);
		assertTrue(choose instanceof PaymentChooseActivity);
		String code = choose.getIntent().getStringExtra("OrderCode");
		String page = TestHost.visibleText(choose.getWindow().getDecorView());
		assertTrue(page, page.contains("订单号：" + code + "\n应付金额：￥134.55\n"));

		// While PayService does not know the code as paid, the press only toasts that payment is
		// unfinished: the screen stays open and no activity is started.
		payButton(choose).performClick();
		assertEquals("支付未完成，订单尚未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Once the code is marked paid, the same press finishes the choose screen and opens
		// PaymentSuccessActivity with the code and the amount of 134.55 that the choose screen
		// showed.
		PayService.setPaid(code);
		payButton(choose).performClick();
		assertTrue(choose.isFinishing());
		Activity paid = TestHost.next(5000);
		assertTrue(paid instanceof PaymentSuccessActivity);
		assertEquals(code, shown(paid, R.id.payment_order));
		assertEquals("￥134.55", shown(paid, R.id.payment_total_price));
		paid.findViewById(R.id.btn_bottom).performClick();
		assertTrue(paid.isFinishing());
		// Drives the checkout built by the test through the rest of its lifecycle.
		c.pause().stop().destroy();
	}

	@Test
	public void payFromTheOrderListAndTheOrderDetail() throws Exception {
		ShopServer server = TestHost.server();
		// The login is saved before the splash starts, so tab 5 shows the order list rather than
		// the login dialog.
		TestHost.loginAs("1", "demo", "123456");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = TestHost.next(10000);
		main.findViewById(R.id.tab_5).performClick();
		View tab = main.findViewById(R.id.tab_content);
		await("orders", () -> orderRow(tab, "等待付款") != null);
		View row = orderRow(tab, "等待付款");
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnpay).getVisibility());
		row.findViewById(R.id.btnpay).performClick();
		Activity fromList = TestHost.next(5000);
		// The default of 1 makes sure the list really passes CheckBackFlg as 0; the back press
		// must then finish the screen.
		assertEquals(0, fromList.getIntent().getIntExtra("CheckBackFlg", 1));
		String code = fromList.getIntent().getStringExtra("OrderCode");
		String page = TestHost.visibleText(fromList.getWindow().getDecorView());
		assertTrue(page, page.contains("订单号：" + code + "\n应付金额：￥181.86\n"));
		fromList.onBackPressed();
		assertTrue(fromList.isFinishing());

		row.performClick();
		Activity detail = TestHost.next(5000);
		assertTrue(detail instanceof MyOrderDetailActivity);
		await("order detail", () -> detail.findViewById(R.id.btnpay).getVisibility() == View.VISIBLE
				&& shown(detail, R.id.text_code).equals("订单号：" + code));
		detail.findViewById(R.id.btnpay).performClick();
		Activity fromDetail = TestHost.next(5000);
		assertEquals(code, fromDetail.getIntent().getStringExtra("OrderCode"));
		assertTrue(TestHost.visibleText(fromDetail.getWindow().getDecorView()).contains("应付金额：￥181.86\n"));

		PayService.setPaid(code);
		// The order is marked paid in both places, on the server by the OrderId extra that the
		// detail screen passed along.
		server.setOrderPaid(fromDetail.getIntent().getStringExtra("OrderId"));
		payButton(fromDetail).performClick();
		Activity paid = TestHost.next(5000);
		assertEquals(code, shown(paid, R.id.payment_order));
		// Closing the success screen must finish it and the detail screen behind it, and leave the
		// personal tab checked.
		paid.findViewById(R.id.iv_close).performClick();
		assertTrue(paid.isFinishing());
		assertTrue(detail.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_5)).isChecked());
	}
}
