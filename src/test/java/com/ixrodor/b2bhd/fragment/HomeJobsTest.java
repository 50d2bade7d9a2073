/*
 * Checks the home tab of MainActivity against the ShopServer from TestHost: section counts, banner
 * and countdown, price text by login state, the screens each tap starts, pull to refresh and
 * failure handling. home() launches from SplashActivity and returns only once all five lists have
 * items, so later reads see filled adapters. Taps are checked through Intents popped from
 * Robolectric's queue by started(), one per call. One test starts a second ShopServer from an
 * edited seed and points the proxy properties at it.
 */
package com.ixrodor.b2bhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.BrandMoreActivity;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.activity.SeckillActivity;
import com.ixrodor.b2bhd.activity.SingleBrandActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;
import com.ixrodor.b2bhd.entity.RelatedProductBean;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.widget.jazzviewpager.JazzyViewPager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J03: the home page (IndexFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomeJobsTest {

	/** J03: every section filled from its Action (the banner turning), prices hidden while logged out, the taps open their screens. */
	@Test
	public void j03HomePage() {
		TestHost.server();
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true); // as a finger leaves it
		MainActivity main = home();
		JazzyViewPager banner = (JazzyViewPager) main.findViewById(R.id.index_product_images_container);
		// Checked before any scrolling: some part of the banner must be on screen when the page
		// opens.
		assertTrue("opens at its banner", banner.getLocalVisibleRect(new Rect()));
		assertEquals(3, banner.getAdapter().getCount());
		// Reaching item 1 from item 0 within three seconds shows the banner turns by itself.
		assertTrue(TestHost.waitFor(() -> banner.getCurrentItem() == 1, 3000));
		assertEquals("距结束", text(main, R.id.tv_seckill_hit));
		// The countdown is a running clock, so only the hour and the first digit of the minute are
		// checked.
		assertTrue(TestHost.waitFor(() -> text(main, R.id.tv_hour).equals("02") && text(main, R.id.tv_minute).startsWith("5"), 10000));
		assertEquals(6, count(main, R.id.hlv_seckill));
		assertEquals(9, count(main, R.id.hlv_hot));
		assertEquals(6, count(main, R.id.gv_recommend));
		assertEquals(6, count(main, R.id.gv_brands));
		assertEquals(9, count(main, R.id.hlv_guess));
		String shown = TestHost.visibleText(main.getWindow().getDecorView());
		assertTrue(shown.contains("登录后显示价格"));
		// Logged out, no price sign may appear anywhere in the window.
		assertFalse(shown.contains("￥"));

		itemClick(main, R.id.hlv_seckill, 0);
		assertEquals(SeckillActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.tv_moreseckill).performClick();
		assertEquals(SeckillActivity.class.getName(), started().getComponent().getClassName());
		itemClick(main, R.id.hlv_hot, 1);
		// detail asserts the screen is ProductDetailActivity and returns its productId.
		assertEquals("1005", detail(started()));
		itemClick(main, R.id.hlv_guess, 0);
		// Only requires some productId for the first guess item.
		assertTrue(detail(started()).length() > 0);
		((AdapterView<?>) main.findViewById(R.id.gv_recommend)).getChildAt(2).performClick();
		assertEquals("1007", detail(started()));
		((AdapterView<?>) main.findViewById(R.id.gv_brands)).getChildAt(1).findViewById(R.id.iv_brand).performClick();
		// Brand id and name travel as extras to SingleBrandActivity.
		Intent brand = started();
		assertEquals(SingleBrandActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("2", brand.getStringExtra("brandId"));
		assertEquals("澜岳", brand.getStringExtra("brandName"));
		main.findViewById(R.id.tv_morebrands).performClick();
		assertEquals(BrandMoreActivity.class.getName(), started().getComponent().getClassName());

		// 换一批 brings other products; after a tab switch the section is filled again
		String batch = guessed(main);
		// guessed joins the shown product ids, so any changed id counts as a new batch.
		main.findViewById(R.id.tv_moreguess).performClick();
		assertTrue(TestHost.waitFor(() -> !guessed(main).equals(batch), 10000));
		main.findViewById(R.id.tab_2).performClick();
		// Coming back to tab 1 must refill the guess section with nine items.
		main.findViewById(R.id.tab_1).performClick();
		assertTrue(TestHost.waitFor(() -> count(main, R.id.hlv_guess) == 9, 10000));
	}

	private static String guessed(MainActivity main) {
		Adapter list = ((AdapterView<?>) main.findViewById(R.id.hlv_guess)).getAdapter();
		StringBuilder ids = new StringBuilder();
		// Items are RelatedProductOne; each ProductId is followed by a comma, so ids 1005 and 1007
		// give "1005,1007,".
		for (int i = 0; i < list.getCount(); i++) ids.append(((RelatedProductBean.RelatedProductOne) list.getItem(i)).ProductId).append(',');
		return ids.toString();
	}

	/** Logged in, the prices show; the update check runs on start; a pull reloads and shows the last refresh time. */
	@Test
	public void pricesUpdateCheckAndPullToRefresh() {
		TestHost.server();
		// Logged in before home(), so the first load already shows prices.
		TestHost.loginAs("1", "demo", "123456");
		MainActivity main = home();
		String shown = TestHost.visibleText(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("￥19.90"));
		assertFalse(shown.contains("登录后显示价格"));
		// UpdateFlg reads "false" after the start-up check; the exit test expects "true" after
		// exit is confirmed.
		assertEquals("false", SharePrefUtil.getString(main, "UpdateFlg", ""));

		View pull = main.findViewById(R.id.absview);
		pull(pull);
		// With no earlier refresh the label reads 第一次刷新; it vanishes once the reload ends.
		assertTrue(TestHost.visibleText(pull).contains("上次刷新：第一次刷新哦~~"));
		assertTrue(TestHost.waitFor(() -> !TestHost.visibleText(pull).contains("上次刷新"), 10000));
		pull(pull);
		// After one finished refresh the label gives its time, here 今天.
		assertTrue(TestHost.visibleText(pull).contains("上次刷新：今天"));
		assertTrue(TestHost.waitFor(() -> !TestHost.visibleText(pull).contains("上次刷新"), 10000));
		// The reload leaves the hot list at nine items.
		assertEquals(9, count(main, R.id.hlv_hot));
	}

	/** With only coming sessions the strip counts down to the start of the first one. */
	@Test
	public void flashStripBeforeStart() throws Exception {
		TestHost.server();
		String seed;
		// The bundled seed is read as text so one field can be edited.
		try (InputStream in = ShopServer.class.getResourceAsStream("/shopstub/seed.json")) {
			seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Path later = Files.createTempFile("seed", ".json");
		// Only the exact text "StartMin": -60 is replaced; with other spacing the seed stays
		// unchanged and the 距开始 check fails.
		Files.write(later, seed.replace("\"StartMin\": -60", "\"StartMin\": 60").getBytes(StandardCharsets.UTF_8));
		// The ports are read back below through port() and tlsPort() rather than taken from the 0
		// passed here.
		ShopServer server = ShopServer.start(0, later.toString());
		try {
			// Both proxy ports now point at this server, so home() below loads the edited seed.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
			MainActivity main = home();
			assertEquals("距开始", text(main, R.id.tv_seckill_hit));
			assertTrue(TestHost.waitFor(() -> text(main, R.id.tv_hour).equals("00") && text(main, R.id.tv_minute).startsWith("5"), 10000));
		} finally {
			server.stop();
			Files.delete(later);
		}
	}

	/** Every section's load failing: each Action is asked once, 加载失败 shows, 换一批 can be tapped again. */
	@Test
	public void failedLoadsAskOnce() {
		ShopServer server = TestHost.server();
		// One Action per home section, six in all; every one fails before the splash starts.
		String[] actions = {"GETTOPICFORPAD", "FLASHBUYFORPAD", "GETHEADPRODUCTFORPAD", "EDITORRECOMMEND", "INDEXSHOWBRANDS", "YOURFAVORITE"};
		for (String action : actions) server.fail(action);
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = (MainActivity) TestHost.next(20000);
		// A never-true condition makes a fixed two-second wait, giving any retry time to arrive.
		TestHost.waitFor(() -> false, 2000);
		// Exactly one call each: a failed load is not asked again.
		for (String action : actions) assertEquals(action, 1, server.calls(action));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		// 换一批 stays tappable after its load failed.
		assertTrue(main.findViewById(R.id.tv_moreguess).isClickable());
	}

	private static MainActivity home() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = (MainActivity) TestHost.next(20000);
		// Waits until all five lists have items, so callers read filled adapters.
		assertTrue(TestHost.waitFor(() -> count(main, R.id.hlv_seckill) > 0 && count(main, R.id.hlv_hot) > 0 && count(main, R.id.hlv_guess) > 0
				&& count(main, R.id.gv_recommend) > 0 && count(main, R.id.gv_brands) > 0, 20000));
		return main;
	}

	private static int count(MainActivity main, int id) {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(id);
		// Zero while the list has no adapter yet.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void itemClick(MainActivity main, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) main.findViewById(id);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String detail(Intent intent) {
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("productId");
	}

	/** A finger pulling the page down from its top (scrolled back up first). */
	private static void pull(View view) {
		((PullToRefreshScrollView) view).getRefreshableView().scrollTo(0, 0);
		// Down at y 10, move to y 400 after 50 ms, up at 100 ms: a 390-pixel drag straight down at
		// x 50.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 400, 0));
	}
}
