/*
 * Robolectric tests of the checkout started from the cart's settle button and of the
 * order-submitted screen, on an extra-large landscape configuration. Each test fills the cart
 * through CartJobsTest's helpers, opens the cart, taps settle, then builds ToSettlementActivity
 * from the intent that click recorded. The checkout's right-hand pane hosts the address,
 * payment-and-shipping and coupon pickers. tap, openWays, pickWays and chooseCoupon drive those
 * pickers and wait for the checkout's own views to come back. The tests check the lines and
 * amounts shown, the refused coupon and refused submit, the order the server receives, and that a
 * failed load is requested once and reported in a toast.
 */
package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.CartJobsTest.await;
import static com.ixrodor.b2bhd.CartJobsTest.cartOf;
import static com.ixrodor.b2bhd.CartJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrodor.b2bhd.activity.MyOrderDetailActivity;
import com.ixrodor.b2bhd.activity.OrderSuccessActivity;
import com.ixrodor.b2bhd.activity.ShoppingCartActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.adapter.OrderProductionListAdapter;
import com.ixrodor.b2bhd.entity.CouponBean;
import com.ixrodor.b2bhd.fragment.ToSettlementFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J16 checkout from the cart's settle button, and J17 the "order submitted" screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CheckoutJobsTest {
	/** The checkout as the cart's settle button starts it (promotion prices on: Type 2), once its lines are in. */
	static ActivityController<ToSettlementActivity> settle(Activity cart) {
		cart.findViewById(R.id.tab_content).findViewById(R.id.btn_jiesuan).performClick();
		// The click is only recorded on the application shadow, so the checkout activity is built
		// here from the intent it recorded.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ToSettlementActivity> c = Robolectric.buildActivity(ToSettlementActivity.class, started).setup();
		// relativeLayout1 is the address row, and its presence shows the checkout's views are in
		// place.
		await("checkout", () -> c.get().findViewById(R.id.relativeLayout1) != null);
		return c;
	}

	static View right(Activity s) {
		// Every picker opens inside this container, so the list lookups below search only there.
		return s.findViewById(R.id.orderProductionRightFragmentContainer);
	}

	static String shown(Activity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** Taps the row of a list or grid in the right-hand pane whose text contains the label. */
	static void tap(Activity s, int listId, String label) {
		AdapterView<?> list = (AdapterView<?>) right(s).findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestHost.visibleText(list.getChildAt(i)).contains(label)) {
				// performItemClick fires the item listener as a tap would, with i as both position
				// and id. Only the first matching row is tapped.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// The failure message lists the list's visible text, so the test log shows which rows were
		// there instead.
		throw new AssertionError("no row " + label + " in\n" + TestHost.visibleText(list));
	}

	/** Opens the payment and shipping picker and waits until both lists show the given rows. */
	static void openWays(Activity s, String payment, String shipment) {
		s.findViewById(R.id.relativeLayout3).performClick();
		// listview2 is checked for null first, because the pane may not hold the picker yet when
		// the click returns.
		await("payment ways", () -> right(s).findViewById(R.id.listview2) != null
				&& TestHost.visibleText(right(s).findViewById(R.id.listview1)).contains(payment)
				&& TestHost.visibleText(right(s).findViewById(R.id.listview2)).contains(shipment));
	}

	static void choosePayment(Activity s, String payment, String shipment) {
		openWays(s, payment, shipment);
		pickWays(s, payment, shipment);
	}

	/** Taps the payment and shipping rows in the open picker and returns to the checkout. */
	static void pickWays(Activity s, String payment, String shipment) {
		tap(s, R.id.listview1, payment);
		tap(s, R.id.listview2, shipment);
		right(s).findViewById(R.id.btn_ok).performClick();
		// relativeLayout3 being found again shows that the checkout's views have replaced the
		// picker.
		await("back to the checkout", () -> s.findViewById(R.id.relativeLayout3) != null);
	}

	static void chooseCoupon(Activity s, String code) {
		// The grid is opened with xuanze only when it is not yet visible, so a second call leaves
		// an open grid as it is.
		if (s.findViewById(R.id.gridview).getVisibility() != View.VISIBLE) s.findViewById(R.id.xuanze).performClick();
		await("coupons", () -> TestHost.visibleText(s.findViewById(R.id.gridview)).contains(code));
		tap(s, R.id.gridview, code);
	}

	@Test
	public void checkoutJob() throws Exception {
		cartOf(";1001-BK@12@2", ";1005-70@5@3", ";2002-16@1@1");
		// This unselects the U盘 line on the server, so the checkout carries only the pens and the
		// paper.
		post("Action=SelectCartItem&UserId=1&Sku=2002-16&IsSelected=0");
		ActivityController<ToSettlementActivity> c = settle(CartJobsTest.openCart(3));
		ToSettlementActivity s = c.get();
		String lines = TestHost.visibleText(s.findViewById(R.id.orderProductionLeftFragmentContainer));
		// The paper's gift line, a marker pen at x1, is listed with the ordered lines.
		assertTrue(lines, lines.contains("青杉0.5mm按动中性笔\n￥57.12\nx2\n澜岳A4复印纸 70g\n￥313.50\nx3\n铭川油性记号笔\nx1"));
		assertFalse(lines, lines.contains("U盘"));
		assertEquals("收件人：王示例", shown(s, R.id.text1_11));
		assertEquals("银行转账", shown(s, R.id.text3_2));
		assertEquals("370.62", shown(s, R.id.text5_1));
		assertEquals("30.00", shown(s, R.id.text5_3));
		// 370.62 is 57.12 for the pens plus 313.50 for the paper. Taking off the 30.00 promotion
		// and adding 12.00 more gives the 352.62 total.
		assertEquals("￥352.62", shown(s, R.id.text_all));

		s.findViewById(R.id.relativeLayout1).performClick();
		await("addresses", () -> right(s).findViewById(R.id.listview) != null
				&& TestHost.visibleText(right(s).findViewById(R.id.listview)).contains("前台收货"));
		tap(s, R.id.listview, "前台收货");
		// text1_11 is checked for null, because the checkout views come back only after the
		// address picker closes.
		await("address chosen", () -> s.findViewById(R.id.text1_11) != null && shown(s, R.id.text1_11).equals("收件人：前台收货"));
		assertEquals("收货地址：上海市 徐汇区样例大道200号A座", shown(s, R.id.text1_3));

		choosePayment(s, "企业月结", "物流配送");
		assertEquals("企业月结", shown(s, R.id.text3_2));
		assertEquals("物流配送", shown(s, R.id.text3_3));
		// Changing payment and shipping keeps the address chosen before it.
		assertEquals("收件人：前台收货", shown(s, R.id.text1_11));

		chooseCoupon(s, "C1001");
		// each coupon once, however often the pickers returned to the checkout
		AdapterView<?> coupons = s.findViewById(R.id.gridview);
		Set<String> codes = new HashSet<>();
		// HashSet.add returns false for a code already seen, so any repeated coupon in the grid
		// fails this assert.
		for (int i = 0; i < coupons.getCount(); i++) assertTrue(codes.add(((CouponBean) coupons.getItemAtPosition(i)).getCouponCode()));
		await("coupon used", () -> shown(s, R.id.text5_4).equals("10.00"));
		// The 10.00 coupon brings 352.62 down to 342.62.
		assertEquals("￥342.62", shown(s, R.id.text_all));
		((EditText) s.findViewById(R.id.text4_2liuyan)).setText("工作日送货");
		s.findViewById(R.id.btn_tijiao).performClick();

		Activity done = TestHost.next(10000);
		assertTrue(done instanceof OrderSuccessActivity);
		// charged the total shown, with the freight the checkout quoted
		assertEquals("￥342.62", shown(done, R.id.payment_total_price));
		// The order id arrives in the success screen's intent. The test reuses it to open the
		// detail screen and to query the server directly.
		String orderId = done.getIntent().getStringExtra("OrderId");
		// The checkout controller is torn down before the detail screen and the cart are opened.
		c.pause().stop().destroy();

		Activity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent().putExtra("OrderId", orderId).putExtra("Status", "等待处理").putExtra("payTypeId", "12")).setup().get();
		await("order detail", () -> shown(detail, R.id.text5_5).equals("￥342.62"));
		// The detail screen shows the same order code as the success screen, behind a prefix.
		assertEquals("订单号：" + shown(done, R.id.text_ordercode), shown(detail, R.id.text_code));
		assertEquals("前台收货", shown(detail, R.id.text1_11));
		assertEquals("企业月结", shown(detail, R.id.text_zhifu));
		assertEquals("-￥10.00", shown(detail, R.id.text5_4));
		// no screen shows the remark
		assertTrue(post("Action=OrderDetail&OrderId=" + orderId).contains("\"Remark\":\"工作日送货\""));

		Activity cart = CartJobsTest.openCart(1);
		// The unselected U盘 is the only line left, so the order took the ordered lines out of the
		// cart and kept the rest.
		assertTrue(TestHost.visibleText(cart.findViewById(R.id.tab_content)).contains("U盘"));
	}

	@Test
	public void couponsPaymentWaysAndRefusedSubmit() throws Exception {
		cartOf(";1001-BK@12@2", ";1005-70@5@3");
		ActivityController<ToSettlementActivity> c = settle(CartJobsTest.openCart(2));
		ToSettlementActivity s = c.get();
		chooseCoupon(s, "C1001");
		await("coupon used", () -> shown(s, R.id.text5_4).equals("10.00"));
		// Tapping the coupon already in use cancels it, shows a toast and puts the discount back
		// to 0.00.
		tap(s, R.id.gridview, "C1001");
		assertEquals("取消使用该优惠券！", ShadowToast.getTextOfLatestToast());
		assertEquals("0.00", shown(s, R.id.text5_4));
		assertEquals("￥352.62", shown(s, R.id.text_all));
		chooseCoupon(s, "C1001");
		await("coupon used again", () -> shown(s, R.id.text5_4).equals("10.00"));
		chooseCoupon(s, "C1003");
		// C1003 is refused while C1001 is in use, so the discount and total stay where they were.
		await("not combinable", () -> "优惠券C1003不能与其他优惠券同时使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10.00", shown(s, R.id.text5_4));
		assertEquals("￥342.62", shown(s, R.id.text_all));

		openWays(s, "企业月结", "上门自提");
		// The payment list holds exactly these four ways, in this order.
		assertEquals("银行转账\n在线支付\n货到付款\n企业月结\n", TestHost.visibleText(right(s).findViewById(R.id.listview1)));
		pickWays(s, "货到付款", "上门自提");
		// leaving the checkout's pane drops the coupons chosen on it
		assertEquals("0.00", shown(s, R.id.text5_4));
		assertEquals("货到付款", shown(s, R.id.text3_2));
		s.findViewById(R.id.btn_tijiao).performClick();
		await("refused", () -> "请选择配送方式".equals(ShadowToast.getTextOfLatestToast()));
		// The refused submit starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		c.pause().stop().destroy();
	}

	@Test
	public void orderSubmittedJob() throws Exception {
		cartOf(";2002-16@1@2");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity main = TestHost.next(10000);
		main.findViewById(R.id.tab_4).performClick();
		await("cart lines", () -> CartJobsTest.rows(main).size() == 1);
		ActivityController<ToSettlementActivity> c = settle(main);
		// The order is submitted with the checkout's preselected address, payment and shipping.
		c.get().findViewById(R.id.btn_tijiao).performClick();
		Activity done = TestHost.next(10000);
		assertTrue(done instanceof OrderSuccessActivity);
		assertTrue(shown(done, R.id.text_ordercode).startsWith("SO"));
		// Two of the single 2002-16 item at 24.90 each come to 49.80.
		assertEquals("￥49.80", shown(done, R.id.payment_total_price));
		// btn_right finishes both the success screen and the checkout, and it switches main back
		// to tab_1.
		done.findViewById(R.id.btn_right).performClick();
		assertTrue(done.isFinishing());
		assertTrue(c.get().isFinishing());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab_1)).isChecked());

		// the same screen after a flash-sale order; closing it goes to the personal tab
		Activity again = Robolectric.buildActivity(OrderSuccessActivity.class,
				new Intent().putExtra("OrderCode", "SO1").putExtra("OrderPrice", "9.9")).setup().get();
		// The OrderPrice extra 9.9 is shown with two decimals, as ￥9.90.
		assertEquals("￥9.90", shown(again, R.id.payment_total_price));
		again.findViewById(R.id.iv_close).performClick();
		assertTrue(again.isFinishing());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab_5)).isChecked());
	}

	@Test
	public void failedLoadsShowTheToastOnce() throws Exception {
		ShopServer server = cartOf(";1001-BK@12@2");
		String[] loads = {"GetAvailableCoupon", "MyAddress", "PaymentNEW", "Shipment"};
		// All four loads fail from the start, before the checkout opens.
		for (String l : loads) server.fail(l);
		ActivityController<ToSettlementActivity> c = settle(CartJobsTest.openCart(1));
		ToSettlementActivity s = c.get();
		s.findViewById(R.id.relativeLayout1).performClick();
		TestHost.waitFor(() -> false, 2000);
		// The address pane and the ways pane are each opened once and given 2000 ms, which gives
		// any retry the time to reach the server.
		s.findViewById(R.id.relativeLayout3).performClick();
		TestHost.waitFor(() -> false, 2000);
		StringBuilder asked = new StringBuilder();
		for (String l : loads) asked.append(l).append(' ').append(server.calls(l)).append('\n');
		// Each load was asked for exactly once, despite the two panes being opened.
		assertEquals("GetAvailableCoupon 1\nMyAddress 1\nPaymentNEW 1\nShipment 1\n", asked.toString());
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();

		// Clearing the toasts means the assertion below can only pass on a toast shown by this
		// second checkout.
		ShadowToast.reset();
		server.fail("ORDERCARTNEW");
		Robolectric.buildActivity(ToSettlementActivity.class).setup();
		TestHost.waitFor(() -> false, 2000);
		// There are two calls: the successful load of the first checkout, and one more for this
		// failed load built with no intent.
		assertEquals(2, server.calls("ORDERCARTNEW"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePickerMarksTheChosenWayAndListImagesKeepTheirShape() throws Exception {
		cartOf(";1001-BK@12@2");
		ActivityController<ToSettlementActivity> c = settle(CartJobsTest.openCart(1));
		ToSettlementActivity s = c.get();
		choosePayment(s, "企业月结", "物流配送");
		openWays(s, "企业月结", "物流配送");
		AdapterView<?> ways = right(s).findViewById(R.id.listview2);
		for (int i = 0; i < ways.getChildCount(); i++) {
			boolean chosen = TestHost.visibleText(ways.getChildAt(i)).contains("物流配送");
			// In the reopened picker, only the chosen shipping way shows its image_1, and the
			// others keep theirs INVISIBLE.
			assertEquals(chosen ? View.VISIBLE : View.INVISIBLE, ways.getChildAt(i).findViewById(R.id.image_1).getVisibility());
		}

		// an inline image of the checkout list keeps its shape at the font's height
		Drawable d = new OrderProductionListAdapter(new ArrayList<>(), 1, s, true).getImageGetterInstance()
				.getDrawable(String.valueOf(android.R.drawable.arrow_down_float));
		int fontH = (int) s.getResources().getDimension(R.dimen.hd_small_text_size);
		// The width keeps the drawable's proportions at the font height: intrinsic width × font
		// height / intrinsic height, in integer arithmetic.
		assertEquals(d.getIntrinsicWidth() * fontH / d.getIntrinsicHeight(), d.getBounds().width());
		c.pause().stop().destroy();
	}

	/** The coupon screen: no view of the checkout has the id relativeLayout4 that opens it, so its click is made here. */
	static void openCoupons(ToSettlementActivity s) {
		// A bare View carrying that id is enough, since the fragment's onClick is called with it
		// directly. The fragment is found by its TAG.
		View v = new View(s);
		v.setId(R.id.relativeLayout4);
		((ToSettlementFragment) s.getSupportFragmentManager().findFragmentByTag(ToSettlementFragment.TAG)).onClick(v);
	}

	static void useCoupon(ToSettlementActivity s, String name) {
		await("coupon " + name, () -> right(s).findViewById(R.id.listview) != null
				&& TestHost.visibleText(right(s).findViewById(R.id.listview)).contains(name));
		ViewGroup list = right(s).findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			// This clicks text_ok on every row that contains the name, without stopping at the
			// first.
			if (TestHost.visibleText(list.getChildAt(i)).contains(name)) list.getChildAt(i).findViewById(R.id.text_ok).performClick();
		}
	}

	@Test
	public void couponScreenRefusedCouponAndFailedLoad() throws Exception {
		ShopServer server = cartOf(";1001-BK@12@2", ";1005-70@5@3");
		ActivityController<ToSettlementActivity> c = settle(CartJobsTest.openCart(2));
		ToSettlementActivity s = c.get();
		openCoupons(s);
		useCoupon(s, "满100减10元券");
		await("coupon used", () -> shown(s, R.id.text_all).equals("342.62"));
		useCoupon(s, "不可叠加");
		await("refused", () -> "优惠券C1003不能与其他优惠券同时使用".equals(ShadowToast.getTextOfLatestToast()));
		useCoupon(s, "满100减10元券");
		// the refused coupon left nothing in the discount
		assertEquals("取消使用该优惠券！", ShadowToast.getTextOfLatestToast());
		// With C1001 cancelled and C1003 refused, the total is back to 352.62.
		assertEquals("352.62", shown(s, R.id.text_all));

		int loads = server.calls("GetAvailableCoupon");
		right(s).findViewById(R.id.tv_back).performClick();
		// Going back to the checkout reloads the coupons exactly once.
		await("back to the checkout", () -> server.calls("GetAvailableCoupon") == loads + 1);
		// The 500 ms wait lets that reload finish before the next load is made to fail.
		TestHost.waitFor(() -> false, 500);
		server.fail("GetAvailableCoupon");
		openCoupons(s);
		TestHost.waitFor(() -> false, 2000);
		// Reopening the coupon screen makes exactly one more, failed, call, and it is not retried.
		assertEquals(loads + 2, server.calls("GetAvailableCoupon"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}
}
