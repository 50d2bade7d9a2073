/*
 * Robolectric tests of the browsing-history screen, which is reached through the main header's
 * popup menu. They run against a ShopServer started by TestHost, with a user that TestHost logs
 * in. The history helper opens the popup, taps its history entry and returns the activity that
 * starts, and each test then polls the list with waitFor until rows arrive. One test checks the
 * grouping by day, the reordering after a product is viewed, and clearing. Another checks the
 * empty view for a user with no history. The last makes the server fail its delete and load
 * actions and counts how often each was called.
 */
package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.TestHost.visibleText;
import static com.ixrodor.b2bhd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixrodor.b2bhd.activity.BrowseRecordActivity;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J34 browsing history, from the "more" popup. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRecordJobsTest {
	/** Opens the header's "more" popup and its "browsing history" item. */
	static BrowseRecordActivity history(MainActivity main) {
		main.findViewById(R.id.ib_dialog).performClick();
		// The application shadow's latest popup is the one the header button has just shown, so
		// this lookup must come after the click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.popup_layout3).performClick();
		// The result of TestHost.next is cast, so if any other activity starts, the test fails
		// with a ClassCastException.
		return (BrowseRecordActivity) TestHost.next(5000);
	}

	@Test
	public void browsingHistory() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		MainActivity main = LoginJobsTest.start();
		BrowseRecordActivity history = history(main);
		ListView list = history.findViewById(R.id.listview);
		// a row a day, the newest first, and in a day the newest first
		assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
		String today = visibleText(list.getChildAt(0)), before = visibleText(list.getChildAt(1));
		assertTrue(today, today.startsWith(LocalDate.now().toString() + "\n朔风Type-C数据线1米\n青杉0.5mm按动中性笔"));
		assertTrue(before, before.startsWith(LocalDate.now().minusDays(1) + "\n澜岳A4复印纸 70g\n云栈84消毒液 1L"));
		// a product opens its page, and that view is then the newest
		ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0);
		items.getChildAt(1).findViewById(R.id.image_icon).performClick();
		Activity product = TestHost.next(5000);
		assertTrue(product instanceof ProductDetailActivity);
		assertEquals("1001", product.getIntent().getStringExtra("productId"));
		// Finishing both screens makes the next history call open a fresh screen that loads the
		// list again.
		history.finish();
		product.finish();
		BrowseRecordActivity again = history(main);
		ListView list2 = again.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list2.getChildCount() == 2, 10000));
		assertTrue(visibleText(list2.getChildAt(0)).contains("\n青杉0.5mm按动中性笔\n朔风Type-C数据线1米"));
		// "clear" empties it
		View clear = again.findViewById(R.id.clear_record);
		clear.performClick();
		assertTrue(waitFor(() -> list2.getChildCount() == 0, 10000));
		assertEquals("浏览记录已清空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, again.findViewById(R.id.emptyrl).getVisibility());
		// Once the list is cleared the empty view takes its place, and the clear button is no
		// longer shown.
		assertFalse(clear.isShown());
	}

	@Test
	public void noHistoryShowsTheEmptyView() {
		TestHost.server();
		TestHost.loginAs("3", "zhang", "888888");
		BrowseRecordActivity history = history(LoginJobsTest.start());
		assertTrue(waitFor(() -> history.findViewById(R.id.emptyrl).isShown(), 10000));
		assertFalse(history.findViewById(R.id.clear_record).isShown());
		// User 3 has no history, so the list holds no rows at all.
		assertEquals(0, ((ListView) history.findViewById(R.id.listview)).getChildCount());
	}

	@Test
	public void aFailedClearOrLoadIsAskedOnceAndSaysSo() {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		MainActivity main = LoginJobsTest.start();
		BrowseRecordActivity history = history(main);
		ListView list = history.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
		server.fail("DELETEPRODUCTBROWSE");
		history.findViewById(R.id.clear_record).performClick();
		// The condition never holds, so this only lets 2000 ms pass, which gives any retry time to
		// reach the server before the calls are counted.
		waitFor(() -> false, 2000);
		// The server saw exactly one delete, so a failed clear is not repeated, and the two rows
		// stay.
		assertEquals(1, server.calls("DELETEPRODUCTBROWSE"));
		assertEquals("清空失败，稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getChildCount());
		history.finish();
		server.fail("GETPRODUCTBROWSEFORPAD");
		BrowseRecordActivity again = history(main);
		waitFor(() -> false, 2000);
		// There are two load calls: the successful one when the screen first opened, plus one for
		// the failed reopen, so the failure was not retried.
		assertEquals(2, server.calls("GETPRODUCTBROWSEFORPAD"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		// After the failed load, the progress bar pb is hidden again.
		assertFalse(again.findViewById(R.id.pb).isShown());
	}
}
