/*
 * Tests the wallet row (menu 2) of the personal tab: the summary and account, the coupon list with
 * its three tabs, the paged points and invoice lists, and the invoice detail screen with its own
 * paged lines. Paging is driven by setSelection near a list's end and measured by rows, which
 * leaves out the loading footer, so a page counts only once its rows have arrived. Failure cases
 * call server.fail after the first page has loaded and compare server.calls with the number of
 * scrolls, so each scroll is seen to ask once.
 */
package com.ixrodor.b2bhd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.MyBillDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J25: the wallet (PC[2]) with its account, coupons, points and invoices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class WalletJobsTest {
	/** The rows a list shows, without its "loading" footer. */
	private static int rows(ListView list) {
		// getCount includes footer views: with one loading footer under 7 items it is 8, and this
		// returns 7.
		return list.getCount() - list.getFooterViewsCount();
	}

	@Test
	public void walletShowsAccountCouponsPointsAndInvoices() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(2);
		// the summary (MyIxrodor) and the account shown first (MyBalance)
		p.shows("我的钱包", "8600.00", "281", "月结", "50000.00", "3580.00");

		// The coupon view opens on its first tab; rb_2 and rb_3 each replace the list shown, as
		// the absence checks show.
		c.findViewById(R.id.rl_discount).performClick();
		p.shows("C1001", "C1002", "C1003", "C1007");
		c.findViewById(R.id.rb_2).performClick();
		p.shows("C1004");
		assertFalse(p.text().contains("C1001"));
		c.findViewById(R.id.rb_3).performClick();
		p.shows("C1005", "C1006");
		assertFalse(p.text().contains("C1004"));

		c.findViewById(R.id.rl_point).performClick();
		p.shows("现有积分：281", "签到积分到期", "-10", "订单购物获得积分", "45");
		ListView points = (ListView) c.findViewById(R.id.listview);
		// Selecting row 5 of the first page brings the list near its end, which asks for the next
		// page; 7 rows means that page was appended.
		points.setSelection(5);
		assertTrue(TestHost.waitFor(() -> rows(points) == 7, 10000));

		c.findViewById(R.id.rl_bill).performClick();
		p.shows("No.31000001", "No.31000002", "No.31000003", "银行转账", "数码配件");
		ListView bills = (ListView) c.findViewById(R.id.listview);
		bills.setSelection(5);
		assertTrue(TestHost.waitFor(() -> rows(bills) == 7, 10000));
		// Row 1 is the second invoice, which opens its detail with InvoiceID 9002.
		bills.performItemClick(bills.getChildAt(1), 1, 1);
		Activity detail = TestHost.next(2000);
		assertTrue(detail instanceof MyBillDetailActivity);
		assertEquals("9002", detail.getIntent().getStringExtra("InvoiceID"));
		View root = detail.getWindow().getDecorView();
		assertTrue(TestHost.waitFor(() -> TestHost.visibleText(root).contains("朔风Type-C数据线1米"), 10000));
		String shown = TestHost.visibleText(root);
		assertTrue(shown, shown.contains("2001-32S") && shown.contains("275.50") && shown.contains("13%"));
		// The detail's lines for this invoice fill 3 rows.
		assertEquals(3, rows((ListView) detail.findViewById(R.id.listview)));
		detail.findViewById(R.id.iv_dismiss).performClick();
		// iv_dismiss finishes the detail activity.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void invoiceLinesLoadTheirNextPageOnlyWhenScrolledToTheEnd() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(2);
		c.findViewById(R.id.rl_bill).performClick();
		p.shows("No.31000001");
		ListView bills = (ListView) c.findViewById(R.id.listview);
		// Clicks position 3 with no view; the position alone picks the invoice, 9006 here.
		bills.performItemClick(null, 3, 3);
		Activity detail = TestHost.next(2000);
		assertEquals("9006", detail.getIntent().getStringExtra("InvoiceID"));
		ListView lines = (ListView) detail.findViewById(R.id.listview);
		assertTrue(TestHost.waitFor(() -> rows(lines) == 6, 10000));
		// A further second with no scroll must leave 6 rows: the next page is asked for only when
		// the list reaches its end.
		TestHost.waitFor(() -> false, 1000);
		assertEquals(6, rows(lines));
		lines.setSelection(5);
		assertTrue(TestHost.waitFor(() -> rows(lines) == 7, 10000));
		lines.setSelection(6);
		// After the seventh line arrives, selecting it shows its product name.
		assertTrue(TestHost.waitFor(() -> TestHost.visibleText(lines).contains("禾畔A5皮面笔记本"), 2000));
	}

	@Test
	public void aUserWithoutCouponsOrInvoicesIsToldSo() {
		TestHost.server();
		TestHost.loginAs("3", "zhang", "888888");
		Personal p = new Personal();
		View c = p.menu(2);
		c.findViewById(R.id.rl_discount).performClick();
		p.shows("暂无数据");
		// With no coupons the grid is hidden and 暂无数据 shows in its place; the invoice list below
		// behaves the same.
		assertEquals(View.GONE, c.findViewById(R.id.gv_discount).getVisibility());
		c.findViewById(R.id.rl_bill).performClick();
		p.shows("暂无数据");
		assertEquals(View.GONE, c.findViewById(R.id.listview).getVisibility());
	}

	/** Scrolls the list to its top and back to the row, as a user scrolls down again. */
	private static void scrollAgain(ListView list, int row) {
		// Moving to the top and back makes the list reach the row anew, which is what asks for a
		// failed page again.
		list.setSelection(0);
		TestHost.waitFor(() -> false, 300);
		list.setSelection(row);
	}

	@Test
	public void failedPagesAndInvoiceLinesAreToldOnceAndAskedAgainOnTheNextScroll() {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(2);
		c.findViewById(R.id.rl_point).performClick();
		p.shows("现有积分：281");
		ListView points = (ListView) c.findViewById(R.id.listview);
		server.fail("MyPoints");
		points.setSelection(5);
		assertTrue(TestHost.waitFor(() -> "加载失败，稍后重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		scrollAgain(points, 5);
		// Three calls: the first page, the failed second page, and the retry on the new scroll.
		assertTrue(TestHost.waitFor(() -> server.calls("MyPoints") == 3, 5000));

		c.findViewById(R.id.rl_bill).performClick();
		p.shows("No.31000001");
		ListView bills = (ListView) c.findViewById(R.id.listview);
		bills.performItemClick(null, 3, 3);
		Activity detail = TestHost.next(2000);
		ListView lines = (ListView) detail.findViewById(R.id.listview);
		assertTrue(TestHost.waitFor(() -> rows(lines) == 6, 10000));
		server.fail("GetInvoiceDetail");
		ShadowToast.reset();
		lines.setSelection(5);
		TestHost.waitFor(() -> false, 2000);
		// Two calls, the first page and the failed one, and the row count stays at 6.
		assertEquals(2, server.calls("GetInvoiceDetail"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(6, rows(lines));
		scrollAgain(lines, 5);
		assertTrue(TestHost.waitFor(() -> server.calls("GetInvoiceDetail") == 3, 5000));
		// a first page that fails is asked once, and its progress ends
		bills.performItemClick(null, 3, 3);
		Activity failed = TestHost.next(2000);
		TestHost.waitFor(() -> false, 2000);
		// A fourth call, for the new detail screen's first page, is made only once, and its
		// progress bar ends hidden.
		assertEquals(4, server.calls("GetInvoiceDetail"));
		assertEquals(View.GONE, failed.findViewById(R.id.pb).getVisibility());
	}
}
