package com.ixrodor.b2bhd.activity;

import static com.ixrodor.b2bhd.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.utils.DensityUtil;

import java.util.List;

import shopstub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J05 search with history and hot words; J06 the product list: sort, categories, filter, paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SearchListJobsTest {
	/** The topmost window, e.g. a shown PopupWindow. */
	static View top() {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		// The last view registered with the window manager belongs to the most recently added
		// window.
		return all.get(all.size() - 1);
	}

	static String text(Activity a) {
		// Visible text of the activity's own window, so a popup's text is not included.
		return visibleText(a.getWindow().getDecorView());
	}

	/** Types the keyword into the screen's search box and presses the keyboard's search key. */
	static void search(Activity a, String keyword) {
		EditText box = a.findViewById(R.id.edt_search);
		// Focus is both requested and recorded on the shadow, so the screen sees the box as
		// focused when the action fires.
		box.requestFocus();
		shadowOf(a).setCurrentFocus(box); // Robolectric's Activity.getCurrentFocus reads only this
		box.setText(keyword);
		// IME_ACTION_SEARCH is sent to the box, as the keyboard's search key would send it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Searches the keyword from SearchActivity and waits for the product list it opens. */
	static ProductsSearchListActivity list(String keyword) {
		search(Robolectric.buildActivity(SearchActivity.class).setup().get(), keyword);
		// The search screen starts the list, which is then created from the started intent.
		ProductsSearchListActivity list = (ProductsSearchListActivity) next(5000);
		// Waits until the grid has bound at least one cell.
		assertTrue(waitFor(() -> grid(list).getChildCount() > 0, 10000));
		return list;
	}

	static GridView grid(Activity list) {
		return list.findViewById(R.id.gv);
	}

	/** The names of the products in the list, in order. */
	static String names(Activity list) {
		StringBuilder b = new StringBuilder();
		GridView gv = grid(list);
		// Reads every item the adapter holds, including rows scrolled out of view, so it covers
		// all loaded pages.
		for (int i = 0; i < gv.getCount(); i++) b.append(((com.ixrodor.b2bhd.entity.ProductsListBean.ProductsListItemOne) gv.getItemAtPosition(i)).ProductName).append('|');
		return b.toString();
	}

	/** The shown grid cell of the named product. */
	static View cell(Activity list, String name) {
		GridView gv = grid(list);
		// Only bound children are searched, so a product scrolled off screen fails with an
		// AssertionError.
		for (int i = 0; i < gv.getChildCount(); i++) {
			View c = gv.getChildAt(i);
			if (((TextView) c.findViewById(R.id.tv_describe)).getText().toString().equals(name)) return c;
		}
		throw new AssertionError(name + " not shown");
	}

	static boolean reloaded(Activity list, String before) {
		// A reload counts as done when the names differ from before and the progress bar is
		// hidden.
		return !names(list).equals(before) && list.findViewById(R.id.pb).getVisibility() == View.GONE;
	}

	@Test
	public void j05SearchWithHistoryAndHotWords() {
		server();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView hot = search.findViewById(R.id.gv_search_recommend);
		assertTrue(waitFor(() -> hot.getChildCount() == 6, 10000));
		assertTrue(text(search).contains("暂无搜索历史\n热门搜索\n中性笔\n复印纸\nU盘\n数据线\n抽纸\n洗手液\n"));
		View box = search.findViewById(R.id.rl_search), back = search.findViewById(R.id.ll_back);
		assertEquals(back.getWidth() + DensityUtil.dip2px(search, 40), box.getLeft()); // the back button's width and 40dp each side
		// The surrounding spaces are trimmed: the history below shows the bare keyword.
		search(search, " 复印纸 ");
		ProductsSearchListActivity list = (ProductsSearchListActivity) next(5000);
		// Two products match.
		assertTrue(waitFor(() -> grid(list).getChildCount() == 2, 10000));
		assertTrue(text(list).contains("澜岳A4复印纸 70g"));
		SearchActivity first = search; // back on the search screen: its history shows the search
		// The first search screen stays alive behind the list and updates its history.
		assertTrue(waitFor(() -> text(first).contains("\n搜索历史\n清除\n复印纸\n热门搜索"), 2000));
		search(search, "笔");
		next(5000);
		// Searching the same keyword again moves it to the top instead of adding a second entry,
		// as the history below shows.
		search(search, "复印纸");
		next(5000);

		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView history = search.findViewById(R.id.gv_search_history);
		// A new search screen reads the stored history, newest first.
		assertTrue(text(search), text(search).startsWith("返回\n搜索历史\n清除\n复印纸\n笔\n热门搜索"));
		// History item 1 is the pen keyword, which becomes the list's keywords extra.
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("笔", ((ProductsSearchListActivity) next(5000)).getIntent().getStringExtra("keywords"));
		GridView hot2 = search.findViewById(R.id.gv_search_recommend);
		assertTrue(waitFor(() -> hot2.getChildCount() == 6, 10000));
		// Hot word item 2 is the third word shown.
		hot2.performItemClick(hot2.getChildAt(2), 2, 2);
		assertEquals("U盘", next(5000).getIntent().getStringExtra("keywords"));
		search.findViewById(R.id.tv_clean).performClick();
		// Clearing empties the history at once.
		assertTrue(text(search).contains("暂无搜索历史"));
		assertFalse(text(search).contains("复印纸\n笔"));
	}

	@Test
	public void j06ListSortsCategoriesFiltersAndPages() {
		server();
		ProductsSearchListActivity list = list("0"); // every SKU code has a 0: all 24 products
		GridView gv = grid(list);
		// The first page holds 16 of them.
		assertEquals(16, gv.getCount());
		// A guest sees the not-logged-in text instead of a price.
		assertEquals("未登录", ((TextView) cell(list, "澜岳A4复印纸 70g").findViewById(R.id.tv_price)).getText().toString());
		gv.setSelection(15); // scrolled to the end: the next page
		assertTrue(waitFor(() -> gv.getCount() == 24, 10000));
		gv.setSelection(0); // back at the top, so a new sort loads its first page alone, not the next one too

		String before = names(list);
		// The first tap on price sorts from the first page in ascending order, and the list is
		// again 16 long.
		list.findViewById(R.id.tv_filter_price).performClick();
		assertTrue(waitFor(() -> reloaded(list, before), 10000));
		assertEquals(16, gv.getCount());
		assertTrue(names(list).startsWith("禾畔卷纸 200g|青杉0.5mm按动中性笔|禾畔三层抽纸 120抽|"));
		String ascending = names(list);
		// A second tap reverses the order, most expensive first.
		list.findViewById(R.id.tv_filter_price).performClick();
		assertTrue(waitFor(() -> reloaded(list, ascending), 10000));
		assertTrue(names(list).startsWith("铭川USB-C多口扩展坞|朔风128G存储卡|"));

		String byPrice = names(list);
		list.findViewById(R.id.tv_allcategory).performClick();
		// The category tree opens in a separate window, found through top().
		ExpandableListView tree = top().findViewById(R.id.el_list);
		waitFor(() -> tree.getChildCount() == 3, 2000);
		assertTrue(visibleText(top()), visibleText(tree).startsWith("办公用品\n数码配件\n清洁用品"));
		// Once group 1 is expanded, its children follow its row, so row 2 becomes its first child.
		tree.expandGroup(1);
		waitFor(() -> tree.getChildCount() > 3, 1000);
		assertEquals("存储设备", ((TextView) tree.getChildAt(2)).getText().toString());
		// Choosing that category reloads the list with its four products.
		tree.performItemClick(tree.getChildAt(2), 2, 0);
		assertTrue(waitFor(() -> reloaded(list, byPrice), 10000));
		assertEquals("朔风128G存储卡|云栈64G高速存储卡|云栈金属U盘|朔风16G迷你U盘|", names(list));

		String storage = names(list);
		list.findViewById(R.id.tv_filter).performClick();
		View filter = top();
		// The filter popup's brand grid fills once its conditions arrive.
		waitFor(() -> ((GridView) filter.findViewById(R.id.gv_right)).getChildCount() == 2, 5000);
		assertTrue(visibleText(filter).startsWith("筛选\n品牌\n全部\n价格\n全部\n类型\n全部\n数量\n全部"));
		GridView brands = filter.findViewById(R.id.gv_right);
		brands.performItemClick(brands.getChildAt(0), 0, 0); // 朔风 (brand 4), listed first
		assertTrue(waitFor(() -> reloaded(list, storage), 10000));
		assertEquals("朔风128G存储卡|朔风16G迷你U盘|", names(list));
		// The filter header gains the clear entry and shows the chosen brand.
		assertTrue(visibleText(filter).startsWith("筛选\n清除筛选\n品牌\n朔风\n"));

		ListView left = filter.findViewById(R.id.lv_left);
		// Left entry 1 is price, whose ranges appear in the right list.
		left.performItemClick(left.getChildAt(1), 1, 1);
		ListView right = filter.findViewById(R.id.lv_right);
		waitFor(() -> right.getChildCount() > 1, 2000);
		assertEquals("全部\n10-30元\n30-100元\n", visibleText(right));
		String shuofeng = names(list);
		// Choosing the 10-30 range narrows the brand to one product.
		right.getChildAt(1).findViewById(R.id.rl_root).performClick();
		assertTrue(waitFor(() -> reloaded(list, shuofeng), 10000));
		assertEquals("朔风16G迷你U盘|", names(list));
		// Left entry 2 is type, which lists the two storage types.
		left.performItemClick(left.getChildAt(2), 2, 2);
		waitFor(() -> visibleText(right).equals("U盘\n存储卡\n"), 2000);
		right.getChildAt(1).findViewById(R.id.rl_root).performClick(); // 存储卡: none of 朔风 at 10-30元
		// An empty result still shows the chosen type in the filter.
		assertTrue(waitFor(() -> gv.getCount() == 0, 10000));
		assertTrue(visibleText(filter).contains("\n类型\n存储卡\n"));

		filter.findViewById(R.id.tv_clearfilter).performClick();
		// Clearing the filter keeps the category and restores its four products.
		assertTrue(waitFor(() -> gv.getCount() == 4, 10000));
		assertTrue(visibleText(filter).startsWith("筛选\n品牌\n全部\n价格\n全部\n"));
	}

	@Test
	public void listRulesPricesReSearchAndBlankSearch() {
		server();
		loginAs("1", "demo", "123456");
		ProductsSearchListActivity list = list("0");
		// Logged in, the same cell shows the price.
		assertEquals("22.00", ((TextView) cell(list, "澜岳A4复印纸 70g").findViewById(R.id.tv_price)).getText().toString());
		grid(list).setSelection(15);
		assertTrue(waitFor(() -> grid(list).getCount() == 24, 10000));
		search(list, "U盘"); // its own box searches again from page 1 and keeps the history
		// The new keyword replaces the 24 loaded items with its own first page.
		assertTrue(waitFor(() -> grid(list).getCount() < 24, 10000));
		assertEquals("云栈金属U盘|朔风16G迷你U盘|", names(list));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The search screen's history now lists U盘 ahead of 0.
		assertTrue(text(search).contains("搜索历史\n清除\nU盘\n0\n"));
		search(search, "   ");
		// A blank keyword on the search screen only shows the search_notnull toast.
		assertEquals(search.getString(R.string.search_notnull), ShadowToast.getTextOfLatestToast());
		search(list, "");
		// An empty search from the list's own box leaves the two results as they were.
		assertEquals(2, grid(list).getCount());
		// The blank search started no activity.
		assertNull(shadowOf(search).getNextStartedActivity());

		// 清除筛选 after a keyword search lists that keyword again
		String keyword = names(list);
		// Picking the first brand reloads the list; clearing the filter must then bring back the
		// keyword's own results.
		list.findViewById(R.id.tv_filter).performClick();
		View filter = top();
		GridView brands = filter.findViewById(R.id.gv_right);
		waitFor(() -> brands.getChildCount() > 0, 5000);
		brands.performItemClick(brands.getChildAt(0), 0, 0);
		assertTrue(waitFor(() -> reloaded(list, keyword), 10000));
		filter.findViewById(R.id.tv_clearfilter).performClick();
		assertTrue(waitFor(() -> names(list).equals(keyword), 10000));
	}

	@Test
	public void listAfterItsLoadsFailed() {
		ShopServer server = server();
		server.fail("ProductList");
		server.fail("GetFilterCondition");
		search(Robolectric.buildActivity(SearchActivity.class).setup().get(), "笔");
		ProductsSearchListActivity list = (ProductsSearchListActivity) next(5000);
		// Gives the failed requests 2 s to settle.
		waitFor(() -> false, 2000);
		list.findViewById(R.id.tv_filter).performClick();
		// The filter popup still opens, showing its defaults.
		assertTrue(waitFor(() -> visibleText(top()).startsWith("筛选\n品牌\n全部\n"), 2000));
		top().findViewById(R.id.allRelativeLayout).performClick();
		// Logs in through the dialog raised by the list's header.
		list.findViewById(R.id.tv_user).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edt_username)).setText("demo");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(waitFor(() -> !login.isShowing(), 10000));
		list.findViewById(R.id.tv_cart).performClick(); // the list knows the login
		// The cart button now starts the cart screen.
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listKeepsItsSearchWhenRecreated() {
		server();
		// The list is built directly with a keywords extra.
		ActivityController<ProductsSearchListActivity> c = Robolectric.buildActivity(ProductsSearchListActivity.class, new Intent().putExtra("keywords", "U盘")).setup();
		assertTrue(waitFor(() -> grid(c.get()).getCount() > 0, 10000));
		// After recreation, the new instance must show the same keyword's results again.
		c.recreate();
		assertTrue(waitFor(() -> grid(c.get()).getCount() > 0, 10000));
		assertEquals("云栈金属U盘|朔风16G迷你U盘|", names(c.get()));
	}
}
