package com.ixrodor.b2bhd.seckill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.SeckillActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * J12: the flash-sale sessions, reached from the home page. The stand-in places its sessions relative to its start
 * (two items running, two in 3 h, two tomorrow, one ended 3 h ago), so what lands on today or tomorrow depends on
 * the hour; the checks go by what each row says of itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SeckillSessionsJobTest {

	/** Every shown TextView under root whose text matches. */
	static List<TextView> texts(View root, String regex) {
		List<TextView> out = new ArrayList<TextView>();
		// A view that is not VISIBLE hides its whole subtree, so matches under a GONE parent are
		// skipped. The regex must match the whole text, not a part of it.
		if (root.getVisibility() != View.VISIBLE) return out;
		if (root instanceof TextView && ((TextView) root).getText().toString().matches(regex)) out.add((TextView) root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), regex));
		}
		return out;
	}

	/**
	 * Gives the first match in depth-first order, or null. Callers that dereference it at once
	 * fail with a NullPointerException, not an assertion, when nothing matches.
	 */
	static TextView text(View root, String regex) {
		List<TextView> l = texts(root, regex);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The "buy now" button on the card of the item with this description. */
	static ImageButton buy(View root, String description) {
		// The description and btn_buy must share a parent, because the button is looked up only in
		// that parent's subtree.
		return (ImageButton) ((View) text(root, description).getParent()).findViewById(R.id.btn_buy);
	}

	/** The header of the session strip whose label matches, tapped as a user does. */
	static void tapSession(HorizontalListView hlv, String regex) {
		for (int i = 0; i < hlv.getChildCount(); i++) {
			View child = hlv.getChildAt(i);
			if (text(child, regex) != null) {
				hlv.performItemClick(child, i, i);
				return;
			}
		}
		throw new AssertionError("no session " + regex);
	}

	/** Each shown card's "buy now" is enabled exactly when its session row says it is running. */
	static void checkBuyButtons(ListView lv) {
		// A row may hold several cards, and every btn_buy in it must follow the row's status. Zero
		// cards fails, so an empty list cannot pass.
		int cards = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			boolean running = ((TextView) row.findViewById(R.id.tv_seckillstatus)).getText().toString().equals("正在秒杀");
			for (View b : buttons(row)) {
				assertEquals(running, b.isEnabled());
				cards++;
			}
		}
		assertTrue(cards > 0);
	}

	/**
	 * Unlike texts, this also collects buttons that are not shown.
	 */
	static List<View> buttons(View v) {
		List<View> out = new ArrayList<View>();
		if (v.getId() == R.id.btn_buy) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	@Test
	public void browseSessionsFromHomePage() {
		TestHost.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity home = TestHost.next(20000);
		TestHost.waitFor(() -> text(home.getWindow().getDecorView(), "限时秒杀") != null, 10000);
		home.findViewById(R.id.tv_moreseckill).performClick();
		SeckillActivity s = (SeckillActivity) TestHost.next(5000);
		View root = s.getWindow().getDecorView();
		ListView lv = (ListView) s.findViewById(R.id.lv);
		HorizontalListView hlv = (HorizontalListView) s.findViewById(R.id.hlv_time);

		// The running session comes first, its two items with prices hidden while logged out.
		assertTrue(TestHost.waitFor(() -> text(lv, "金属U盘32G限时秒杀") != null, 10000));
		assertEquals("正在秒杀", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_seckillstatus)).getText().toString());
		assertTrue(text(lv, "A4复印纸整包秒杀，包邮") != null);
		assertEquals("登录后显示价格", ((TextView) ((View) text(lv, "金属U盘32G限时秒杀").getParent()).findViewById(R.id.tv_price)).getText().toString());
		assertEquals("6.9折", ((TextView) ((View) text(lv, "金属U盘32G限时秒杀").getParent()).findViewById(R.id.tv_bargin)).getText().toString());
		checkBuyButtons(lv);

		// Its header in the strip counts down to its end.
		assertTrue(text(hlv, "\\d\\d:\\d\\d场\n距离结束仅剩") != null);
		// Waits for the countdown to leave 00:00:00 and then to change. The later reading must
		// sort lower, which holds because HH:MM:SS is zero-padded: "01:59:58" < "01:59:59".
		assertTrue(TestHost.waitFor(() -> !text(hlv, "0[0-3]:\\d\\d:\\d\\d").getText().toString().equals("00:00:00"), 5000));
		String first = text(hlv, "0[0-3]:\\d\\d:\\d\\d").getText().toString();
		assertTrue(TestHost.waitFor(() -> !text(hlv, "0[0-3]:\\d\\d:\\d\\d").getText().toString().equals(first), 10000));
		assertTrue(text(hlv, "0[0-3]:\\d\\d:\\d\\d").getText().toString().compareTo(first) < 0);

		// "精彩预告" scrolls tomorrow's sessions, which have not started, fully into view.
		tapSession(hlv, "精彩预告");
		assertTrue(TestHost.waitFor(() -> text(lv, "明日\\d\\d:\\d\\d") != null && text(lv, "存储卡明日秒杀") != null, 5000));
		// The row is the grandparent of its time label.
		View tomorrow = (View) text(lv, "明日\\d\\d:\\d\\d").getParent().getParent();
		// Fully in view means the row lies between the list's top and bottom edges.
		assertTrue(tomorrow.getTop() >= 0 && tomorrow.getBottom() <= lv.getHeight());
		assertEquals("未开始", ((TextView) tomorrow.findViewById(R.id.tv_seckillstatus)).getText().toString());
		assertFalse(buy(lv, "存储卡明日秒杀").isEnabled());
		assertNull(buy(lv, "存储卡明日秒杀").getDrawable()); // only its "soon" background shows
		checkBuyButtons(lv);

		// The running session scrolls back to the top; "buy now" there asks for a login first.
		tapSession(hlv, "\\d\\d:\\d\\d场\n距离结束仅剩");
		// Back at the top means item 0 comes first and sits flush with the list's top.
		assertTrue(TestHost.waitFor(() -> lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() == 0, 5000));
		buy(lv, "金属U盘32G限时秒杀").performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog);
		assertTrue(login.isShowing());

		// Logged in through it, the screen shows the prices, and "buy now" opens the checkout of that item.
		((EditText) login.findViewById(R.id.edt_username)).setText("demo");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.waitFor(() -> text(lv, "￥19.90") != null, 10000));
		assertFalse(login.isShowing());
		assertEquals("￥29.00", ((TextView) ((View) text(lv, "￥19.90").getParent()).findViewById(R.id.tv_orginal_price)).getText().toString());
		buy(lv, "金属U盘32G限时秒杀").performClick();
		Activity checkout = TestHost.next(5000);
		assertTrue(checkout instanceof SeckillSettlementActivity);
		assertEquals("2001-32S", checkout.getIntent().getStringExtra("SkuCode"));
		assertEquals("1", checkout.getIntent().getStringExtra("CountDownId"));
	}

	/** Logs demo in through the dialog that the top bar's tv_user opens, as a user does. */
	static void logIn(Activity a) {
		a.findViewById(R.id.tv_user).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edt_username)).setText("demo");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestHost.waitFor(() -> !login.isShowing(), 10000));
	}

	/** The running session's countdown in seconds. */
	static int countdown(HorizontalListView hlv) {
		// Converts HH:MM:SS to seconds, so 01:02:03 gives 3723. It reads the first such text in
		// the strip.
		String[] t = text(hlv, "\\d\\d:\\d\\d:\\d\\d").getText().toString().split(":");
		return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
	}

	@Test
	public void countdownTicksOnceASecondAndStopsWhenLeft() {
		TestHost.server();
		ActivityController<SeckillActivity> s = Robolectric.buildActivity(SeckillActivity.class).setup();
		HorizontalListView hlv = (HorizontalListView) s.get().findViewById(R.id.hlv_time);
		assertTrue(TestHost.waitFor(() -> text(hlv, "0[0-3]:\\d\\d:\\d\\d") != null && countdown(hlv) > 0, 10000));

		// A login rebinds the strip; the countdown still loses one second a second.
		logIn(s.get());
		assertTrue(TestHost.waitFor(() -> countdown(hlv) > 0, 5000));
		long t0 = System.currentTimeMillis();
		int c0 = countdown(hlv);
		TestHost.waitFor(() -> System.currentTimeMillis() - t0 > 3000, 30000);
		// Only a faster fall fails, with one second of slack. After 3 s a drop of 4 passes, while
		// a second timer left by the rebind would drop about 6.
		assertTrue(c0 - countdown(hlv) <= (System.currentTimeMillis() - t0) / 1000 + 1);

		// Left, the screen's countdown stops.
		s.pause().stop().destroy();
		// A condition that never holds makes this a plain 300 ms wait, so a tick posted before
		// destroy can land before the reading.
		TestHost.waitFor(() -> false, 300);
		int left = countdown(hlv);
		long t1 = System.currentTimeMillis();
		TestHost.waitFor(() -> System.currentTimeMillis() - t1 > 2500, 30000);
		assertEquals(left, countdown(hlv));
	}

	@Test
	public void failedLoadIsAskedOnceAndALoginBeforeItRebindsNothing() {
		ShopServer server = TestHost.server();
		server.fail("FALSHBUYLISTFORPAD");
		Activity s = Robolectric.buildActivity(SeckillActivity.class).setup().get();
		// This is a plain 2 s wait; a retry within it would push the count above 1.
		TestHost.waitFor(() -> false, 2000);
		assertEquals(1, server.calls("FALSHBUYLISTFORPAD"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());

		// Only logs written during the login count, and none tagged Event may name
		// SeckillActivity.
		ShadowLog.clear();
		logIn(s);
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Event")) assertFalse(l.msg, l.msg.contains(SeckillActivity.class.getName()));
	}
}
