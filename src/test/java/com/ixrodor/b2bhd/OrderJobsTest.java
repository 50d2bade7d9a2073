package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.TestHost.visibleText;
import static com.ixrodor.b2bhd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.MyOrderDetailActivity;
import com.ixrodor.b2bhd.activity.PaymentChooseActivity;
import com.ixrodor.b2bhd.config.HttpRequest;
import com.ixrodor.b2bhd.entity.MyOrderBean;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J19 orders: the list page by page, an order's detail and trace, cancel and pay. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/** The seeded orders' codes: SO, the day placed (20, 3 and 1 days ago), the order's id. */
	static final String DONE = seeded(20, 10001), PROCESSING = seeded(3, 10002), WAITING = seeded(1, 10003);

	/**
	 * BASIC_ISO_DATE gives yyyyMMdd, so a code is SO, eight date digits, then the id, e.g. SO + 8
	 * digits + 10002.
	 */
	static String seeded(int daysAgo, int id) {
		return "SO" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE) + id;
	}

	/** Asks the stand-in as the app does (used to set up state the test needs). */
	static JSONObject call(String... kv) throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		// Key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// The whole reply must be a JSON object, or JSONException is thrown.
		return new JSONObject(HttpRequest.sendPostRequest(p, "http://b2b.shop.example/AppInterface/DataSyncService.aspx?", 1));
	}

	/** Demo orders one more box of pens online and returns the order's code. */
	static String order() throws Exception {
		call("Action", "AddCart", "UserId", "1", "Sku", ";1001-BK@12@1");
		JSONObject r = call("Action", "SUBMITORDERNew", "UserId", "1", "PaymentModeId", "7", "ShippingTypeId", "2", "ShippingAddressId", "501");
		// Reads data.DATA.OrderCode; a reply without those keys throws JSONException.
		return r.getJSONObject("data").getJSONObject("DATA").getString("OrderCode");
	}

	static ListView list(MainActivity main) {
		// Looked up inside the personal tab's container only, taking the first listview there.
		return (ListView) main.findViewById(R.id.userinfoFragmentContainer).findViewById(R.id.listview);
	}

	/** The shown row of the list whose text holds the given text. */
	static View row(ListView list, String text) {
		// Only the rows currently laid out are searched, not every item of the adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (visibleText(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	/** Scrolls the list to the row holding the text, and returns it as shown. */
	static View showRow(ListView list, String text) {
		// Positions come from list.getAdapter(), header and footer included, which are the
		// positions setSelection takes. Each item's view is built fresh to test its text, then the
		// list scrolls there; null if the row never shows.
		for (int i = 0; row(list, text) == null && i < list.getAdapter().getCount(); i++) {
			if (visibleText(list.getAdapter().getView(i, null, list)).contains(text)) {
				list.setSelection(i);
				waitFor(() -> row(list, text) != null, 2000);
			}
		}
		return row(list, text);
	}

	/** The status the list holds for an order. */
	static String status(ListView list, String code) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Items that are not a MyOrderBean, such as a footer, are skipped; "" when the code is
			// not in the list.
			if (o instanceof MyOrderBean && code.equals(((MyOrderBean) o).getOrderCode())) return ((MyOrderBean) o).getStatus();
		}
		return "";
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void confirm() {
		// Throws NullPointerException if no AlertDialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static Intent nextIntent() {
		// getNextStartedActivity takes the intent off the queue, so each call returns the next one
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void orders() throws Exception {
		TestHost.server();
		String[] codes = new String[4];
		// Four new orders on top of the three seeded make seven, one more than the first page
		// holds.
		for (int i = 0; i < 4; i++) codes[i] = order();
		MainActivity main = PersonalJobsTest.personalTab();
		ListView list = list(main);
		// the first page: six orders, newest first
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 + 1, 10000));
		// codes[3] was placed last, so it heads the list.
		assertTrue(text(list.getChildAt(0), R.id.textview2).endsWith(codes[3]));
		// scrolling down brings the second page, with the oldest order
		list.setSelection(6);
		// Seven items and no footer: the second page brought the last order and paging ended.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 7 && list.getFooterViewsCount() == 0, 10000));
		assertTrue(showRow(list, DONE) != null);

		// an order's detail: address, lines, amounts and trace
		showRow(list, WAITING).findViewById(R.id.rel_layout).performClick();
		Activity detail = TestHost.next(5000);
		assertTrue(detail instanceof MyOrderDetailActivity);
		assertTrue(waitFor(() -> "￥181.86".equals(text(detail.getWindow().getDecorView(), R.id.text5_5))
				&& ((LinearLayout) detail.findViewById(R.id.ll_route)).getChildCount() > 0, 10000));
		String screen = visibleText(detail.getWindow().getDecorView());
		for (String s : new String[] {"订单号：" + WAITING, "等待付款", "在线支付", "王示例", "示例路100号3楼", "提交订单，等待付款"}) {
			// The message carries the whole screen so a failure shows what was there.
			assertTrue(s + " in\n" + screen, screen.contains(s));
		}
		ListView lines = detail.findViewById(R.id.listview);
		assertTrue(waitFor(() -> lines.getChildCount() == 2, 5000));
		assertTrue(visibleText(lines).startsWith("禾畔三层抽纸 120抽\nX1\n朔风抑菌洗手液 500ml\nX6"));
		assertTrue(shown(detail.getWindow().getDecorView(), R.id.headerbottom1));
		detail.findViewById(R.id.btnpay).performClick();
		Intent pay = nextIntent();
		assertEquals(PaymentChooseActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(WAITING, pay.getStringExtra("OrderCode"));
		assertEquals("181.86", pay.getStringExtra("OrderPrice"));

		// cancel from the list, after the confirmation
		View row = showRow(list, WAITING);
		assertTrue(shown(row, R.id.btncancel) && shown(row, R.id.btnpay));
		row.findViewById(R.id.btncancel).performClick();
		confirm();
		// The status is read from the adapter's data, since a row view can be redrawn or recycled.
		assertTrue(waitFor(() -> status(list, WAITING).equals("取消订单"), 10000));
		// Looked up again: the row found earlier may have been recycled since.
		row = showRow(list, WAITING);
		assertEquals("取消订单", text(row, R.id.textview));
		assertFalse(shown(row, R.id.btncancel) || shown(row, R.id.btnpay));
		// The order time begins with a year starting 20.
		assertTrue(text(row, R.id.order_time).startsWith("下单时间：20"));

		// pay from the list
		showRow(list, codes[3]).findViewById(R.id.btnpay).performClick();
		pay = nextIntent();
		assertEquals(PaymentChooseActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(codes[3], pay.getStringExtra("OrderCode"));
		assertEquals("40.56", pay.getStringExtra("OrderPrice"));
	}

	@Test
	public void cancelAndPayOnlyForOpenOnlineOrders() {
		TestHost.server();
		MainActivity main = PersonalJobsTest.personalTab();
		ListView list = list(main);
		// demo's three orders fit one page: no footer
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
		// waiting for an online payment: cancel and pay; being processed or done: neither
		View waiting = showRow(list, WAITING);
		assertTrue(shown(waiting, R.id.btncancel) && shown(waiting, R.id.btnpay));
		for (String code : new String[] {PROCESSING, DONE}) {
			View r = showRow(list, code);
			assertFalse(code, shown(r, R.id.btncancel) || shown(r, R.id.btnpay));
		}
		showRow(list, DONE).findViewById(R.id.rel_layout).performClick();
		Activity done = TestHost.next(5000);
		assertFalse(shown(done.getWindow().getDecorView(), R.id.headerbottom1));
		// the detail's cancel acts at once, and its trace then shows it
		showRow(list, WAITING).findViewById(R.id.rel_layout).performClick();
		Activity open = TestHost.next(5000);
		View screen = open.getWindow().getDecorView();
		LinearLayout trace = open.findViewById(R.id.ll_route);
		assertTrue(waitFor(() -> trace.getChildCount() > 0, 10000));
		int steps = trace.getChildCount();
		assertTrue(shown(screen, R.id.headerbottom1));
		open.findViewById(R.id.btncancel).performClick();
		// The cancel adds exactly one step to the trace.
		assertTrue(waitFor(() -> trace.getChildCount() == steps + 1, 10000));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("取消订单", text(screen, R.id.text_chuli));
		assertFalse(shown(screen, R.id.headerbottom1));
		assertTrue(visibleText(trace).startsWith("取消订单"));
	}

	@Test
	public void listPaysWithItsOwnProductAndToldOfARefusedCancelOrAFailedPage() throws Exception {
		ShopServer server = TestHost.server();
		for (int i = 0; i < 4; i++) order();
		MainActivity main = PersonalJobsTest.personalTab();
		ListView list = list(main);
		View pb = main.findViewById(R.id.userinfoFragmentContainer).findViewById(R.id.pb);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 + 1, 10000));
		// pay hands over this order's product, not the last one parsed
		showRow(list, WAITING).findViewById(R.id.btnpay).performClick();
		assertEquals("禾畔三层抽纸 120抽", nextIntent().getStringExtra("PName"));
		// a cancel the server refuses (cancelled meanwhile) ends the progress and shows its msg
		call("Action", "CancelOrder", "UserId", "1", "OrderId", "10003");
		showRow(list, WAITING).findViewById(R.id.btncancel).performClick();
		confirm();
		assertTrue(waitFor(() -> "订单当前状态为取消订单，不能取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, pb.getVisibility());
		// a failed next page is told, and a later scroll asks again
		server.fail("MyOrderList");
		// Calls counted before the scroll, so only those from the failing page and the retry are
		// compared.
		int asked = server.calls("MyOrderList");
		list.setSelection(6);
		assertTrue(waitFor(() -> "数据加载失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		list.setSelection(0);
		// Always false: this only waits 300 ms before scrolling down again.
		waitFor(() -> false, 300);
		list.setSelection(6);
		// Two more: the failed page and the one asked again after scrolling back down.
		assertTrue(waitFor(() -> server.calls("MyOrderList") == asked + 2, 5000));
	}

	@Test
	public void detailToldOfARefusedCancelAndOfFailedLoadsOnce() throws Exception {
		ShopServer server = TestHost.server();
		MainActivity main = PersonalJobsTest.personalTab();
		ListView list = list(main);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000));
		showRow(list, WAITING).findViewById(R.id.rel_layout).performClick();
		Activity open = TestHost.next(5000);
		assertTrue(waitFor(() -> ((LinearLayout) open.findViewById(R.id.ll_route)).getChildCount() > 0, 10000));
		call("Action", "CancelOrder", "UserId", "1", "OrderId", "10003");
		open.findViewById(R.id.btncancel).performClick();
		assertTrue(waitFor(() -> "订单当前状态为取消订单，不能取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// detail and trace that fail are asked once each, and the progress ends
		server.fail("OrderDetail");
		server.fail("ORDERTRACE");
		showRow(list, DONE).findViewById(R.id.rel_layout).performClick();
		Activity failed = TestHost.next(5000);
		// Always false: waits 2 s, long enough for any repeated request to show in the counts.
		waitFor(() -> false, 2000);
		// The counts include the earlier open of WAITING, so the failed load was asked exactly
		// once more.
		assertEquals(2, server.calls("OrderDetail"));
		assertEquals(2, server.calls("ORDERTRACE"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, failed.findViewById(R.id.pb).getVisibility());
	}
}
