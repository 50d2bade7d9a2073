/*
 * Walks the category and brand screens end to end against the ShopServer from TestHost. Each test
 * opens a screen, waits until its lists show the expected names, taps rows through small helpers
 * and checks the Intent extras of the screen that was started. The helpers find views by id, so
 * lv_left, lv_right and the gridview inside each right-hand row are shared by the tab,
 * CategoryListActivity and SingleBrandActivity. started() pops one queued Intent per call, so the
 * order of taps and started() calls must match.
 */
package com.ixrodor.b2bhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.BrandMoreActivity;
import com.ixrodor.b2bhd.activity.CategoryListActivity;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.ProductsSearchListActivity;
import com.ixrodor.b2bhd.activity.SearchActivity;
import com.ixrodor.b2bhd.activity.SingleBrandActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J04 categories (tab 2 and CategoryListActivity), J11 brands (BrandMoreActivity, SingleBrandActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CatalogueJobsTest {

	/** J04: level 1 on the left, its level 2 and 3 on the right; a level-3 item opens the product list of that category;
	 * the same panel with a search box in CategoryListActivity. */
	@Test
	public void j04Categories() {
		TestHost.server();
		MainActivity main = home();
		main.findViewById(R.id.tab_2).performClick();
		// The right side fills only after the tab's request returns, so the test waits before
		// reading either list.
		assertTrue(TestHost.waitFor(() -> right(main).contains("书写工具"), 10000));
		// As the expected string shows, visibleText ends each text with a newline; the three
		// level-1 names must appear in this order.
		assertEquals("办公用品\n数码配件\n清洁用品\n", TestHost.visibleText(main.findViewById(R.id.lv_left)));
		assertTrue(right(main).contains("中性笔") && right(main).contains("纸张本册") && right(main).contains("笔记本"));
		// Picking the level 1 at position 1 replaces the right side, so 书写工具 from the first level
		// 1 must be gone.
		pick(main, 1);
		assertTrue(TestHost.waitFor(() -> right(main).contains("存储设备"), 10000));
		assertFalse(right(main).contains("书写工具"));
		level3(main, 0, 0);
		// started() consumes the Intent queued by the level-3 tap; its target and three extras are
		// checked below.
		Intent list = started();
		assertEquals(ProductsSearchListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("20101", list.getStringExtra("CategoryId"));
		assertEquals("U盘", list.getStringExtra("keywords"));
		assertEquals("201", list.getStringExtra("SecCId"));

		main.findViewById(R.id.category).performClick();
		Activity categories = TestHost.next(1000);
		assertTrue(TestHost.waitFor(() -> right(categories).contains("书写工具"), 10000));
		pick(categories, 2);
		assertTrue(TestHost.waitFor(() -> right(categories).contains("生活纸品"), 10000));
		// Row 1 of the right list is the second level 2 under the third level 1; item 1 of its
		// grid must carry CategoryId 30202.
		level3(categories, 1, 1);
		assertEquals("30202", started().getStringExtra("CategoryId"));
		categories.findViewById(R.id.rl_search).performClick();
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
	}

	/** J11: more brands, a brand's own categories (only those with its products), then the product list. */
	@Test
	public void j11Brands() {
		TestHost.server();
		MainActivity main = home();
		main.findViewById(R.id.tv_morebrands).performClick();
		Activity more = TestHost.next(1000);
		assertEquals(BrandMoreActivity.class, more.getClass());
		AdapterView<?> grid = (AdapterView<?>) more.findViewById(R.id.gridview);
		// The grid is filled asynchronously; six child views means all six brands are laid out.
		assertTrue(TestHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 6, 10000));
		assertEquals("品牌中心", ((TextView) more.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, more.findViewById(R.id.tv_user).getVisibility());
		grid.getChildAt(0).findViewById(R.id.iv_brand).performClick();
		Activity brand = TestHost.next(1000);
		assertEquals(SingleBrandActivity.class, brand.getClass());
		assertEquals("青杉", ((TextView) brand.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(TestHost.waitFor(() -> right(brand).contains("书写工具"), 10000));
		// A brand's left list holds only the level-1 categories with that brand's products, so
		// 数码配件 is absent here.
		assertEquals("办公用品\n清洁用品\n", TestHost.visibleText(brand.findViewById(R.id.lv_left)));
		assertFalse(right(brand).contains("纸张本册"));
		pick(brand, 1);
		assertTrue(TestHost.waitFor(() -> right(brand).contains("生活纸品"), 10000));
		assertFalse(right(brand).contains("清洁洗涤"));
		level3(brand, 0, 0);
		Activity products = TestHost.next(1000);
		assertEquals(ProductsSearchListActivity.class, products.getClass());
		assertTrue(TestHost.waitFor(() -> TestHost.visibleText(products.getWindow().getDecorView()).contains("青杉四层抽纸 100抽"), 10000));
	}

	/** Category and brand loads failing: each request is asked once and 加载失败 shows, on tab 2, in a brand's
	 * categories (right side, then left), in CategoryListActivity and in BrandMoreActivity. */
	@Test
	public void failedLoadsAskOnce() {
		ShopServer server = TestHost.server();
		MainActivity main = home();
		// One Intent with brandId 1 is reused for both brand-screen launches below.
		Intent brand = new Intent(main, SingleBrandActivity.class).putExtra("brandId", "1");
		// Each line fails one Action and opens one screen; SingleBrandActivity is opened twice,
		// once for each of its two requests.
		failsOnce(server, "CategoryItemList", () -> main.findViewById(R.id.tab_2).performClick());
		failsOnce(server, "CategoryItemList", () -> Robolectric.buildActivity(SingleBrandActivity.class, brand).setup());
		failsOnce(server, "C1List", () -> Robolectric.buildActivity(CategoryListActivity.class).setup());
		failsOnce(server, "C1List", () -> Robolectric.buildActivity(SingleBrandActivity.class, brand).setup());
		failsOnce(server, "INDEXSHOWBRANDS", () -> Robolectric.buildActivity(BrandMoreActivity.class).setup());
	}

	/** CategoryListActivity recreated (a rotation) keeps one category panel. */
	@Test
	public void recreatedCategoriesKeepOnePanel() {
		TestHost.server();
		// setup runs the full create, start and resume sequence; recreate then tears down and
		// rebuilds the activity as a configuration change would.
		ActivityController<CategoryListActivity> screen = Robolectric.buildActivity(CategoryListActivity.class).setup();
		screen.recreate();
		// A condition that is never true turns waitFor into a fixed one-second pause for late work
		// to settle.
		TestHost.waitFor(() -> false, 1000);
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fl_category)).getChildCount());
	}

	/**
	 * Makes action fail on the server, opens a screen, then checks that exactly one more call
	 * arrived and that the failure toast appeared; counting from before keeps each check
	 * independent of earlier calls in the same test.
	 */
	private static void failsOnce(ShopServer server, String action, Runnable open) {
		server.fail(action);
		int before = server.calls(action);
		// Cleared so the toast checked below must come from this open.
		ShadowToast.reset();
		open.run();
		TestHost.waitFor(() -> false, 2000);
		// The action name is the assertion message, telling which step asked more than once or not
		// at all.
		assertEquals(action, before + 1, server.calls(action));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
	}

	private static MainActivity home() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return (MainActivity) TestHost.next(20000);
	}

	private static String right(Activity screen) {
		return TestHost.visibleText(screen.findViewById(R.id.lv_right));
	}

	private static void pick(Activity screen, int position) {
		ListView left = (ListView) screen.findViewById(R.id.lv_left);
		// getChildAt indexes visible rows, which match adapter positions only while the list is
		// scrolled to its top; position is passed as both position and id.
		left.performItemClick(left.getChildAt(position), position, position);
	}

	private static void level3(Activity screen, int level2, int position) {
		// level2 picks a row of the right list, one per level-2 category; the grid in that row
		// holds its level-3 items.
		View row = ((ListView) screen.findViewById(R.id.lv_right)).getChildAt(level2);
		AdapterView<?> grid = (AdapterView<?>) row.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static Intent started() {
		// Robolectric's getNextStartedActivity removes the Intent it returns, so each call sees
		// the next started screen or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
