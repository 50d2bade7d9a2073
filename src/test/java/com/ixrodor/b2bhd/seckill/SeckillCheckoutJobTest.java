/*
 * Tests checking out a flash-sale item on the settlement screen, opened either from a session's
 * buy button or directly by checkout with SkuCode, ProductID and CountDownId extras. It covers
 * quantity limits and prices, the address, payment and shipping panes that replace the settlement
 * view until btn_ok or a choice brings it back, submitting, the per-customer limit and the
 * flash-sale coupon pane. Prices follow unit price times count plus freight. Failures are injected
 * with server.fail, and server.calls shows each list or submission is asked once. buy and text are
 * shared with SeckillSessionsJobTest.
 */
package com.ixrodor.b2bhd.seckill;

import static com.ixrodor.b2bhd.seckill.SeckillSessionsJobTest.buy;
import static com.ixrodor.b2bhd.seckill.SeckillSessionsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.OrderSuccessActivity;
import com.ixrodor.b2bhd.activity.PaymentChooseActivity;
import com.ixrodor.b2bhd.activity.SeckillActivity;
import com.ixrodor.b2bhd.activity.ToSettlementActivity;
import com.ixrodor.b2bhd.entity.OrderProductionBean;
import com.ixrodor.b2bhd.entity.SecKillOrderDetailBean;
import com.ixrodor.b2bhd.fragment.ToSettlementFragment;
import com.ixrodor.b2bhd.utils.GlobalUtil;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J13: checking out a flash-sale item, from "buy now" on the sessions screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SeckillCheckoutJobTest {

	/**
	 * Reads a TextView's current text by id; if that view is not on screen, findViewById gives
	 * null and this throws.
	 */
	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The checkout as "buy now" opens it for a running item, loaded. */
	static Activity checkout(String sku, String productId, String countDownId) {
		// Starts the settlement screen directly with the item's sku, product and session ids as
		// extras, skipping the sessions list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillSettlementActivity.class);
		intent.putExtra("SkuCode", sku);
		intent.putExtra("ProductID", productId);
		intent.putExtra("CountDownId", countDownId);
		Activity c = Robolectric.buildActivity(SeckillSettlementActivity.class, intent).setup().get();
		// Loaded means the progress bar is gone, which must happen within 10000 ms.
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.pb).getVisibility() == View.GONE, 10000));
		// Not asserted: for a refused item the quantity field never appears, and the activity is
		// still returned, as perCustomerLimitIsRefused needs.
		TestHost.waitFor(() -> c.findViewById(R.id.edt_count) != null, 1000);
		return c;
	}

	/** The row of the list that carries the mark. */
	static String marked(ListView list) {
		// Only rows laid out as children are looked at; the marked row has its image_1 visible,
		// and null means no row is marked.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.image_1).getVisibility() == View.VISIBLE) {
				return ((TextView) list.getChildAt(i).findViewById(R.id.text_1)).getText().toString();
			}
		}
		return null;
	}

	/** Opens the payment and shipping lists, runs the check there, and goes back with btn_ok. */
	static void throughPayment(Activity c, Runnable there) {
		// The payment pane counts as ready once its shipping list has rows.
		c.findViewById(R.id.rl_paytype).performClick();
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.listview2) != null && ((ListView) c.findViewById(R.id.listview2)).getChildCount() > 0, 10000));
		there.run();
		c.findViewById(R.id.btn_ok).performClick();
		// btn_ok returns to the settlement view, recognised by its shipping text3_3.
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.text3_3) != null, 5000));
	}

	@Test
	public void checkOutOnlinePayment() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Activity s = Robolectric.buildActivity(SeckillActivity.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.lv);
		// Waits for the session list to show the item before pressing its buy button.
		assertTrue(TestHost.waitFor(() -> text(lv, "金属U盘32G限时秒杀") != null, 10000));
		buy(lv, "金属U盘32G限时秒杀").performClick();
		// The buy button starts the settlement screen as a new activity, taken here as the next
		// one.
		Activity c = TestHost.next(5000);
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.edt_count) != null, 10000));
		View screen = c.getWindow().getDecorView();

		// The item, its limits, and the defaults: address, bank transfer with its account, express shipping.
		assertEquals("云栈金属U盘", shown(c, R.id.tv_goodsname));
		assertEquals("19.9", shown(c, R.id.tv_singleprice));
		assertEquals("剩余件数:50  客户限购件数:3  最少购买数:1", shown(c, R.id.tv_countlimit));
		assertEquals("1", shown(c, R.id.edt_count));
		assertEquals("19.90", shown(c, R.id.tv_goodsprice));
		assertEquals("12.00", shown(c, R.id.tv_freight));
		// 19.9 × 1 gives 19.90 for the goods, and 12.00 freight makes 31.90.
		assertEquals("31.90", shown(c, R.id.tv_allprice));
		assertEquals("收件人：王示例", shown(c, R.id.text1_11));
		assertEquals("银行转账", shown(c, R.id.text3_2));
		assertEquals("快递配送", shown(c, R.id.text3_3));
		assertEquals("户名：沪东示例收款账户", shown(c, R.id.tv_acount_name));

		// "+" up to the per-customer limit, and no further.
		for (int i = 0; i < 3; i++) c.findViewById(R.id.plus).performClick();
		assertEquals("3", shown(c, R.id.edt_count));
		// 3 × 19.9 = 59.70 for the goods, and with the 12.00 freight the total is 71.70.
		assertEquals("59.70", shown(c, R.id.tv_goodsprice));
		assertEquals("71.70", shown(c, R.id.tv_allprice));

		// Another address from the list.
		c.findViewById(R.id.rl_address).performClick();
		assertTrue(TestHost.waitFor(() -> text(screen, "前台收货") != null, 10000));
		ListView addresses = (ListView) c.findViewById(R.id.listview);
		// The row is the parent of the matched text; its position comes from the list, while the
		// id passed is 0.
		View row = (View) text(addresses, "前台收货").getParent();
		addresses.performItemClick(row, addresses.getPositionForView(row), 0);
		// Choosing an address closes the list and brings back the settlement view.
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.listview) == null && c.findViewById(R.id.text1_11) != null, 5000));
		assertEquals("收件人：前台收货", shown(c, R.id.text1_11));
		assertEquals("(13800000011)", shown(c, R.id.text1_2));
		assertEquals(View.VISIBLE, c.findViewById(R.id.header1).getVisibility());

		// Online payment and pickup instead: the payment's tip shows and the bank account goes.
		c.findViewById(R.id.rl_paytype).performClick();
		assertTrue(TestHost.waitFor(() -> text(screen, "在线支付") != null && text(screen, "上门自提") != null, 10000));
		// Cash on delivery is not offered for a flash sale.
		assertNull(text(screen, "货到付款")); // not for flash sales
		ListView payments = (ListView) c.findViewById(R.id.listview1);
		View online = text(payments, "在线支付");
		payments.performItemClick(online, payments.getPositionForView(online), 0);
		ListView shipping = (ListView) c.findViewById(R.id.listview2);
		View pickup = text(shipping, "上门自提");
		shipping.performItemClick(pickup, shipping.getPositionForView(pickup), 0);
		// btn_ok applies the payment and shipping choices together and closes the pane.
		c.findViewById(R.id.btn_ok).performClick();
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.listview1) == null && c.findViewById(R.id.text3_2) != null, 5000));
		assertEquals("在线支付", shown(c, R.id.text3_2));
		assertEquals("上门自提", shown(c, R.id.text3_3));
		assertEquals("支付完毕后及时联系在线客服", shown(c, R.id.text4_21tips));
		// Online payment hides the bank account block that bank transfer shows.
		assertEquals(View.GONE, c.findViewById(R.id.ll_bank).getVisibility());
		assertEquals("收件人：前台收货", shown(c, R.id.text1_11));

		// Submitted, the order goes on to online payment, charged the total shown: 71.70 with the freight quoted, not the pickup's.
		((TextView) c.findViewById(R.id.edt_message)).setText("请工作日送达");
		c.findViewById(R.id.btn_tijiao).performClick();
		Activity pay = TestHost.next(10000);
		assertTrue(pay instanceof PaymentChooseActivity);
		String page = TestHost.visibleText(pay.getWindow().getDecorView());
		// An order number of SO and at least nine digits, and 71.70 due: the 12.00 freight quoted
		// earlier stays even though pickup is chosen.
		assertTrue(page, page.matches("(?s).*订单号：SO\\d{8}\\d+\n应付金额：￥71.70\n.*"));
	}

	@Test
	public void quantityStaysWithinMinimumAndMaximum() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Activity c = checkout("1005-70", "1005", "2");
		// This session item has 100 left, at most 5 per customer and at least 2 per order.
		assertEquals("剩余件数:100  客户限购件数:5  最少购买数:2", shown(c, R.id.tv_countlimit));
		assertEquals("2", shown(c, R.id.edt_count));
		// The count opens at the minimum of 2: 2 × 15.90 = 31.80, and with 0.00 freight the total
		// is also 31.80.
		assertEquals("31.80", shown(c, R.id.tv_goodsprice));
		assertEquals("0.00", shown(c, R.id.tv_freight));
		assertEquals("31.80", shown(c, R.id.tv_allprice));

		// "−" stops at the minimum, and the minimum shown is what is ordered.
		c.findViewById(R.id.minus).performClick();
		assertEquals("2", shown(c, R.id.edt_count));
		c.findViewById(R.id.btn_tijiao).performClick();
		Activity done = TestHost.next(10000);
		assertTrue(done instanceof OrderSuccessActivity);
		// The submitted order totals the 31.80 shown, so the minimum of 2 was ordered.
		assertEquals("￥31.80", shown(done, R.id.payment_total_price));

		// A typed count outside the limits goes back to the minimum; inside them it is priced.
		TextView count = (TextView) c.findViewById(R.id.edt_count);
		// 9 is above the maximum of 5, so the field goes back to 2 at once, with a toast naming
		// both limits.
		count.setText("9");
		assertEquals("2", count.getText().toString());
		assertEquals("至少购买2件，至多购买5件！", ShadowToast.getTextOfLatestToast());
		count.setText("4");
		// 4 × 15.90 = 63.60, with no freight.
		assertEquals("63.60", shown(c, R.id.tv_allprice));
		c.findViewById(R.id.plus).performClick();
		c.findViewById(R.id.plus).performClick();
		// Of the two taps from 4, the first reaches 5 and the second is refused at the maximum; 5
		// × 15.90 = 79.50.
		assertEquals("5", count.getText().toString());
		assertEquals("79.50", shown(c, R.id.tv_allprice));
	}

	@Test
	public void perCustomerLimitIsRefused() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		// Both checkouts of the same item load before any order is placed, while the limit is
		// still unused.
		Activity first = checkout("2001-32S", "2001", "1");
		Activity second = checkout("2001-32S", "2001", "1");
		first.findViewById(R.id.plus).performClick();
		// Two taps take the count from 1 to 3; 3 × 19.9 + 12.00 freight = 71.70.
		first.findViewById(R.id.plus).performClick();
		first.findViewById(R.id.btn_tijiao).performClick();
		Activity done = TestHost.next(10000);
		assertEquals("￥71.70", shown(done, R.id.payment_total_price));

		// The screen opened before that order is refused on submit, and stays.
		second.findViewById(R.id.btn_tijiao).performClick();
		// The second screen still shows a count of 1, but the server refuses it because 3 were
		// already bought.
		assertTrue(TestHost.waitFor(() -> "每人限购3件".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refusal, submit is enabled again and no screen is started.
		assertTrue(second.findViewById(R.id.btn_tijiao).isEnabled());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A new checkout of that item is refused at once.
		Activity third = checkout("2001-32S", "2001", "1");
		// This refusal comes while the screen loads, so the quantity field never appears.
		assertEquals("已达到限购数量或商品已抢完", ShadowToast.getTextOfLatestToast());
		assertNull(third.findViewById(R.id.edt_count));
	}

	@Test
	public void shippingChosenStaysMarkedAndSubmitIsSentOnce() {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Activity c = checkout("1005-70", "1005", "2");
		throughPayment(c, () -> {
			// Express delivery is the shipping marked by default.
			assertEquals("快递配送", marked((ListView) c.findViewById(R.id.listview2)));
			ListView shipping = (ListView) c.findViewById(R.id.listview2);
			View pickup = text(shipping, "上门自提");
			shipping.performItemClick(pickup, shipping.getPositionForView(pickup), 0);
		});
		assertEquals("上门自提", shown(c, R.id.text3_3));
		// Reopening the pane marks the shipping chosen last time, not the default.
		throughPayment(c, () -> assertEquals("上门自提", marked((ListView) c.findViewById(R.id.listview2))));

		// While the order is on its way, submit can't be tapped again.
		View submit = c.findViewById(R.id.btn_tijiao);
		submit.performClick();
		// Disabled right after the tap, before the server replies.
		assertFalse(submit.isEnabled());
		assertTrue(TestHost.next(10000) instanceof OrderSuccessActivity);
		// Exactly one order request reached the server.
		assertEquals(1, server.calls("SUBMITORDERNew"));
	}

	@Test
	public void failedListsAreAskedOnce() {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Activity c = checkout("2001-32S", "2001", "1");
		// The item is already loaded; only the lists and the submission fail from here.
		server.fail("PaymentNEW");
		server.fail("Shipment");
		server.fail("MyAddress");
		server.fail("SUBMITORDERNew");
		c.findViewById(R.id.btn_tijiao).performClick();
		// The failed submission is sent once and leaves submit enabled again.
		assertTrue(TestHost.waitFor(() -> server.calls("SUBMITORDERNew") == 1 && c.findViewById(R.id.btn_tijiao).isEnabled(), 5000));
		c.findViewById(R.id.rl_paytype).performClick();
		TestHost.waitFor(() -> false, 2000);
		// One call each for the payment and shipping lists, with no retry.
		assertEquals(1, server.calls("PaymentNEW"));
		assertEquals(1, server.calls("Shipment"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.btn_ok).performClick();
		// Even with empty lists, btn_ok gets back to the settlement view.
		assertTrue(TestHost.waitFor(() -> c.findViewById(R.id.rl_address) != null, 5000));
		c.findViewById(R.id.rl_address).performClick();
		// Reset after the tap, so the failure toast read below is the address list's own.
		ShadowToast.reset();
		TestHost.waitFor(() -> false, 2000);
		assertEquals(1, server.calls("MyAddress"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderWithoutTipOrBankNameHidesThem() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Activity c = checkout("2001-32S", "2001", "1");
		// Takes the order bean held in the settlement fragment's arguments; changes to it show
		// after the next return from the payment pane, as the checks below rely on.
		SecKillOrderDetailBean bean = (SecKillOrderDetailBean) ((FragmentActivity) c).getSupportFragmentManager()
				.findFragmentByTag(SeckillSettlementFragment.TAG).getArguments().getSerializable("allBean");
		// Without an online-payment tip, the tips row is hidden.
		bean.data.TipsPayOnLine = null;
		throughPayment(c, () -> {});
		assertEquals(View.GONE, c.findViewById(R.id.relativeLayouttips).getVisibility());
		bean.data.TipsPayOnLine = "请在下单后3日内完成转账";
		// With a tip but no bank account name, the tips row shows and the bank block hides.
		bean.data.BankAccountName = null;
		throughPayment(c, () -> {});
		assertEquals(View.VISIBLE, c.findViewById(R.id.relativeLayouttips).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.ll_bank).getVisibility());
	}

	/** Taps "use" on the coupon row of the pane whose name is given. */
	static void use(View pane, String name) {
		((View) text(pane, name).getParent().getParent()).findViewById(R.id.text_ok).performClick();
	}

	@Test
	public void couponPaneCountsACouponOnceAndOnlyWhenTaken() throws Exception {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		// Puts an item in user 1's cart by posting an AddCart request straight to the server's
		// sync endpoint, so the cart checkout has something to settle.
		HttpURLConnection add = (HttpURLConnection) new URL("http://b2b.shop.example/AppInterface/DataSyncService.aspx").openConnection();
		add.setDoOutput(true);
		add.getOutputStream().write("Action=AddCart&UserId=1&Sku=%3B1005-70%405%403".getBytes("UTF-8"));
		add.getInputStream().close();
		// listSelectCode is static, so without this it would keep entries from earlier tests in
		// the same process.
		GlobalUtil.listSelectCode.clear();
		ToSettlementActivity s = Robolectric.buildActivity(ToSettlementActivity.class).setup().get();
		assertTrue(TestHost.waitFor(() -> s.getSupportFragmentManager().findFragmentByTag(ToSettlementFragment.TAG) != null, 10000));

		// The flash-sale copy of the coupon pane, opened over the cart checkout as that opens its own.
		Bundle b = new Bundle(s.getSupportFragmentManager().findFragmentByTag(ToSettlementFragment.TAG).getArguments());
		// The cart checkout's own bean supplies the total given to the pane, and its shown coupon
		// value is read below.
		OrderProductionBean bean = (OrderProductionBean) b.getSerializable("allBean");
		b.putString("TotalPrice", bean.getData().getTotalPrice());
		b.putString("PaymentId", "2");
		// Opens the flash-sale coupon pane in the right-hand container with the copied arguments.
		s.AddToFragment(s.getSupportFragmentManager(), UseCouponSeckillFragment.class, UseCouponSeckillFragment.TAG, R.id.orderProductionRightFragmentContainer, b, false, false);
		// Runs the transaction now, so the pane's view exists for getView below.
		s.getSupportFragmentManager().executePendingTransactions();
		View pane = s.getSupportFragmentManager().findFragmentByTag(UseCouponSeckillFragment.TAG).getView();
		assertTrue(TestHost.waitFor(() -> text(pane, "满100减10元券") != null, 10000));

		// Tapped twice before the reply, a coupon counts once; one the server refuses counts not at all.
		use(pane, "满100减10元券");
		use(pane, "满100减10元券");
		// Both taps reach the server, yet the shown coupon stays 10 rather than 20.
		assertTrue(TestHost.waitFor(() -> server.calls("UseCouponNew") == 2, 5000));
		// Half a second more lets a late second reply land before the value is read.
		TestHost.waitFor(() -> false, 500);
		assertEquals(10f, Float.parseFloat(bean.getData().getShowCoupon()), 0f);
		use(pane, "无门槛5元券（不可叠加）");
		// The server refuses C1003 alongside the coupon already taken, and the 10 stays as it was.
		assertTrue(TestHost.waitFor(() -> "优惠券C1003不能与其他优惠券同时使用".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(10f, Float.parseFloat(bean.getData().getShowCoupon()), 0f);

		// Its list failing is asked once.
		int asked = server.calls("GetAvailableCoupon");
		// The count starts from the calls made so far, since the pane's first opening already
		// asked once.
		server.fail("GetAvailableCoupon");
		s.AddToFragment(s.getSupportFragmentManager(), UseCouponSeckillFragment.class, UseCouponSeckillFragment.TAG, R.id.orderProductionRightFragmentContainer, b, false, false);
		TestHost.waitFor(() -> false, 2000);
		// Only one more call: the failed list is not asked again.
		assertEquals(asked + 1, server.calls("GetAvailableCoupon"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
