/*
 * Robolectric tests of the shopping cart, both in MainActivity's fourth tab and in
 * ShoppingCartActivity, on an extra-large landscape configuration. cartOf starts a ShopServer,
 * logs in the demo user and posts AddCart actions straight over HTTP, so the server holds the
 * lines before any screen opens and loads them. rows walks the window's view tree for SlideView
 * rows, and row, rowText and text read rows by product name or views by id. await fails the test
 * when its condition is not met within 10000 ms. The tests drive selection, the plus and minus
 * buttons, the quantity dialog and swipe-to-delete, and check line prices, the payable total and
 * the piece count on the settle button.
 */
package com.ixrodor.b2bhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrodor.b2bhd.activity.ShoppingCartActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;
import com.ixrodor.b2bhd.widget.CartUpdateNumberDialog;
import com.ixrodor.b2bhd.widget.SlideView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

/** J15: the cart (tab 4 and ShoppingCartActivity): lines, selection, quantities, deleting, totals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CartJobsTest {
	/** Posts one Action to the stand-in through the proxy setting: a step the user took before the test. */
	static String post(String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST. The form goes out as UTF-8, and the
		// whole response comes back as a string, which lets a test read server data that no screen
		// shows.
		HttpURLConnection c = (HttpURLConnection) new URL("http://b2b.shop.example/AppInterface/DataSyncService.aspx").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A fresh stand-in, demo logged in, with these ";SKU@pack@qty" lines added to the cart beforehand. */
	static ShopServer cartOf(String... lines) throws Exception {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		// Each line is URL-encoded so that its semicolon and at signs survive in the form body.
		for (String l : lines) post("Action=AddCart&UserId=1&Sku=" + URLEncoder.encode(l, "UTF-8"));
		return server;
	}

	static void await(String what, BooleanSupplier done) {
		assertTrue(what, TestHost.waitFor(done, 10000));
	}

	static List<SlideView> rows(Activity a) {
		List<SlideView> out = new ArrayList<>();
		// The search starts at the decor view, so it covers every view in the window, not just the
		// cart list.
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<SlideView> out) {
		// A SlideView is taken without looking into its children, so a SlideView nested inside
		// another would not be collected.
		if (v instanceof SlideView) out.add((SlideView) v);
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	static SlideView row(Activity a, String name) {
		// The first row whose visible text contains the name wins, so the name must single out one
		// cart line, and no match fails the test.
		for (SlideView r : rows(a)) if (TestHost.visibleText(r).contains(name)) return r;
		throw new AssertionError("no cart line " + name);
	}

	static String text(Activity a, int id) {
		// The id is looked up inside tab_content, which lets the same helper read the cart tab of
		// MainActivity and ShoppingCartActivity alike.
		return ((TextView) a.findViewById(R.id.tab_content).findViewById(id)).getText().toString();
	}

	static String rowText(Activity a, String name) {
		return TestHost.visibleText(row(a, name));
	}

	/** Opens the cart as ShoppingCartActivity (the header's cart link) and waits for its lines. */
	static Activity openCart(int lines) {
		Activity a = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// This returns only once exactly the expected number of SlideView rows is on screen.
		await("cart lines", () -> rows(a).size() == lines);
		return a;
	}

	static void typeQuantity(Activity a, String name, String qty) {
		row(a, name).findViewById(R.id.num_edit).performClick();
		// Clicking the row's quantity field opens a dialog, and the latest dialog is that one. Its
		// own num_edit takes the typed text before sure submits it.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.num_edit)).setText(qty);
		d.findViewById(R.id.sure).performClick();
	}

	@Test
	public void cartJob() throws Exception {
		// The cart holds 2 pens, 3 reams of paper and 1 U盘, so the settle button counts 2 + 3 + 1
		// = 6 pieces.
		cartOf(";1001-BK@12@2", ";1005-70@5@3", ";2002-16@1@1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity a = TestHost.next(10000);
		a.findViewById(R.id.tab_4).performClick();
		await("cart lines", () -> rows(a).size() == 3);
		String shown = TestHost.visibleText(a.findViewById(R.id.tab_content));
		assertTrue(shown, shown.contains("满300减30已减30.00元"));
		assertTrue(rowText(a, "复印纸"), rowText(a, "复印纸").contains("赠品\n铭川油性记号笔\nx1"));
		assertEquals("￥359.52", text(a, R.id.text_zongji));
		// The 409.90 total less the 50.38 discount is the 359.52 payable checked just above.
		assertEquals("总额：￥409.90 优惠：￥50.38", text(a, R.id.text_promotion));
		assertEquals("结算(6)", text(a, R.id.btn_jiesuan));

		row(a, "U盘").findViewById(R.id.checkbox).performClick();
		await("unselected", () -> text(a, R.id.btn_jiesuan).equals("结算(5)"));
		// Unselecting the U盘 line takes 18.90 off the payable, from 359.52 to 340.62, and one
		// piece off the count.
		assertEquals("￥340.62", text(a, R.id.text_zongji));
		assertFalse(((CompoundButton) a.findViewById(R.id.checkbox_zongji)).isChecked());
		// After one line was unselected, the select-all box is unchecked, and tapping it selects
		// every line again.
		a.findViewById(R.id.checkbox_zongji).performClick();
		await("all selected", () -> text(a, R.id.btn_jiesuan).equals("结算(6)"));
		assertEquals("￥359.52", text(a, R.id.text_zongji));
		row(a, "U盘").findViewById(R.id.checkbox).performClick();
		await("unselected again", () -> text(a, R.id.btn_jiesuan).equals("结算(5)"));

		row(a, "中性笔").findViewById(R.id.upbtn).performClick();
		await("plus one", () -> text(a, R.id.btn_jiesuan).equals("结算(6)"));
		// At 3 pens the line costs 3 × 28.56 = 85.68.
		assertTrue(rowText(a, "中性笔"), rowText(a, "中性笔").contains("3\n-\n3\n+\n￥85.68"));
		row(a, "中性笔").findViewById(R.id.downbtn).performClick();
		await("minus one", () -> text(a, R.id.btn_jiesuan).equals("结算(5)"));

		typeQuantity(a, "中性笔", "10");
		// 10 pens plus 3 reams of paper make 13 pieces, because the U盘 stays unselected.
		await("typed", () -> text(a, R.id.btn_jiesuan).equals("结算(13)"));
		assertTrue(rowText(a, "中性笔"), rowText(a, "中性笔").contains("￥285.60"));
		// 285.60 for the pens plus 313.50 for the paper is 599.10, and taking 30 off leaves
		// 569.10.
		assertEquals("￥569.10", text(a, R.id.text_zongji));

		SlideView paper = row(a, "复印纸");
		long t = SystemClock.uptimeMillis();
		// Three events drag leftward from x 600 to 300, which makes the row scroll and uncover
		// right_holder. The result of the scroll wait below is not checked.
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 30, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 450, 30, 0));
		paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 30, 0));
		TestHost.waitFor(() -> paper.getScrollX() > 0, 1000);
		paper.findViewById(R.id.right_holder).performClick();
		// The delete happens only once the positive button of the alert is confirmed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> rows(a).size() == 2);
		// without the paper the pens alone (285.60) no longer reach 满300减30
		assertFalse(TestHost.visibleText(a.findViewById(R.id.tab_content)).contains("已减"));
		assertEquals("￥285.60", text(a, R.id.text_zongji));
		// Only the 10 pens remain selected.
		assertEquals("结算(10)", text(a, R.id.btn_jiesuan));
	}

	@Test
	public void withoutPromotionPricesTheListPricesCount() throws Exception {
		cartOf(";1001-BK@12@2", ";1005-70@5@3");
		Activity a = openCart(2);
		// The checkBox inside tab_content switches the cart away from promotion prices. The pens
		// then show 2 × 30.00 = 60.00, and the paper loses its gift line.
		a.findViewById(R.id.tab_content).findViewById(R.id.checkBox).performClick();
		await("list prices", () -> rowText(a, "中性笔").endsWith("￥60.00\n删除\n"));
		assertFalse(rowText(a, "复印纸"), rowText(a, "复印纸").contains("赠品"));
		String shown = TestHost.visibleText(a.findViewById(R.id.tab_content));
		assertTrue(shown, shown.contains("满300减30\n") && !shown.contains("已减"));
		// 390.00 is 60.00 for the pens plus 330.00 for the paper. The 满300减30 line still shows,
		// yet nothing is taken off.
		assertEquals("￥390.00", text(a, R.id.text_zongji));
		assertEquals("总额：￥390.00 优惠：￥0.00", text(a, R.id.text_promotion));

		a.findViewById(R.id.tab_content).findViewById(R.id.btn_jiesuan).performClick();
		android.content.Intent settle = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		// Settling at list prices starts the checkout with Type 0 and IfChecked false, unlike the
		// Type 2 that the checkout tests' settle helper describes for promotion prices.
		assertEquals(0, settle.getIntExtra("Type", -1));
		assertFalse(settle.getBooleanExtra("IfChecked", true));
	}

	@Test
	public void loggedOutEmptyAndRefusedQuantity() throws Exception {
		TestHost.server();
		Activity out = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		// No one is logged in yet, so the cart shows layout_login and hides relative1.
		assertEquals(View.VISIBLE, out.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.relative1).getVisibility());

		cartOf(";2008-C6@1@1");
		Activity a = openCart(1);
		// Minus at quantity 1 and a typed 41 both leave the line at 1, as the await below checks.
		row(a, "扩展坞").findViewById(R.id.downbtn).performClick();
		typeQuantity(a, "扩展坞", "41");
		await("refused", () -> rowText(a, "扩展坞").contains("数量：\n1\n"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.relative1).getVisibility());
		assertEquals("结算(1)", text(a, R.id.btn_jiesuan));

		row(a, "扩展坞").findViewById(R.id.checkbox).performClick();
		await("nothing selected", () -> text(a, R.id.btn_jiesuan).equals("结算"));
		// With nothing selected, the button shows no count and is disabled, and the total reads
		// 0.00.
		assertFalse(a.findViewById(R.id.btn_jiesuan).isEnabled());
		assertEquals("￥0.00", text(a, R.id.text_zongji));

		row(a, "扩展坞").findViewById(R.id.right_holder).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting the only line brings up layout_cart with the empty-cart message and hides
		// relative1 again.
		await("empty", () -> a.findViewById(R.id.layout_cart).getVisibility() == View.VISIBLE);
		assertTrue(TestHost.visibleText(a.findViewById(R.id.layout_cart)).contains("购物车是空的"));
		assertEquals(View.GONE, a.findViewById(R.id.relative1).getVisibility());
	}

	@Test
	public void bareNumberDialogAndZeroQuantity() throws Exception {
		ShopServer server = cartOf(";1001-BK@12@2");
		Activity a = openCart(1);
		// A dialog built for no cart line starts at 1, and sure closes it.
		CartUpdateNumberDialog d = new CartUpdateNumberDialog(a);
		d.show();
		assertEquals("1", ((TextView) d.findViewById(R.id.num_edit)).getText().toString());
		d.findViewById(R.id.sure).performClick();
		assertFalse(d.isShowing());

		typeQuantity(a, "中性笔", "0");
		row(a, "中性笔").findViewById(R.id.downbtn).performClick();
		// The wait only lets 2000 ms pass, so the count below covers both the typed 0 and the
		// minus press.
		TestHost.waitFor(() -> false, 2000);
		// − never sends a quantity below 1
		assertEquals(0, server.calls("EditCart"));
	}
}
