package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.OrderJobsTest.call;
import static com.ixrodor.b2bhd.OrderJobsTest.showRow;
import static com.ixrodor.b2bhd.TestHost.visibleText;
import static com.ixrodor.b2bhd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.PersonInfoActivity;
import com.ixrodor.b2bhd.activity.ProductDetailActivity;
import com.ixrodor.b2bhd.entity.MyCollectionbean;
import com.ixrodor.b2bhd.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J10 my favourites: page by page, remove one, add one to the cart. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteJobsTest {
	/** Opens "my favourites", the personal tab's second item. */
	static ListView favourites(MainActivity main) {
		ListView menu = main.findViewById(R.id.listview);
		// Item 1 of the personal tab's menu.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		View child = main.findViewById(R.id.userinfoFragmentContainer);
		assertTrue(waitFor(() -> visibleText(child).contains("我的收藏"), 5000));
		return (ListView) child.findViewById(R.id.listview);
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Once the list has a footer, the adapter also holds it, and it is not a
			// MyCollectionbean.
			Object o = list.getAdapter().getItem(i);
			if (o instanceof MyCollectionbean) l.add(((MyCollectionbean) o).getProductName());
		}
		return l;
	}

	/** Demo with four favourites more, seven, opens them: the first page, six, shows. */
	static ListView sevenFavourites() throws Exception {
		TestHost.server();
		// Demo already has three favourites; four more make seven, one over the six a page holds.
		for (String id : new String[] {"1002", "1004", "2002", "3007"}) call("Action", "AddMyFavorite", "UserId", "1", "ProductId", id);
		ListView list = favourites(PersonalJobsTest.personalTab());
		assertTrue(waitFor(() -> list.getAdapter() != null && names(list).size() == 6, 10000));
		return list;
	}

	@Test
	public void myFavourites() throws Exception {
		ListView list = sevenFavourites();
		// the first page: six, the newest first
		assertEquals("云栈84消毒液 1L", names(list).get(0));
		assertTrue(visibleText(list.getChildAt(0)).contains("￥9.90"));
		// scrolling down brings the next page
		list.setSelection(6);
		assertTrue(waitFor(() -> names(list).size() == 7 && list.getFooterViewsCount() == 0, 10000));
		assertEquals("澜岳A4复印纸 70g", names(list).get(6));

		// remove one
		showRow(list, "朔风抑菌洗手液 500ml").findViewById(R.id.cancel_collection).performClick();
		assertTrue(waitFor(() -> names(list).size() == 6, 10000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!names(list).contains("朔风抑菌洗手液 500ml"));

		// add one (a single kind) to the cart: the cart badge counts it
		showRow(list, "澜岳A4复印纸 70g").findViewById(R.id.add_cart).performClick();
		assertTrue(waitFor(() -> "购物车加入成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A product with a single kind goes straight to the cart, and the badge shows one line.
		BadgeView badge = LoginJobsTest.find(list.getRootView(), BadgeView.class);
		assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 10000));
	}

	@Test
	public void removingOneBeforeTheNextPageStillShowsAllTheRest() throws Exception {
		ListView list = sevenFavourites();
		showRow(list, "云栈84消毒液 1L").findViewById(R.id.cancel_collection).performClick();
		assertTrue(waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// scrolling down still brings the seventh, now the sixth
		list.setSelection(6);
		assertTrue(waitFor(() -> names(list).size() == 6 && names(list).contains("澜岳A4复印纸 70g"), 10000));
		assertTrue(!names(list).contains("云栈84消毒液 1L"));
	}

	@Test
	public void productsOfSeveralKindsOpenTheirPage() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		MainActivity main = LoginJobsTest.start();
		// reached the other way: the header's "more" popup, "my favourites"
		main.findViewById(R.id.ib_dialog).performClick();
		// popup_layout2 opens favourites in a separate PersonInfoActivity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_layout2).performClick();
		Activity info = TestHost.next(5000);
		assertTrue(info instanceof PersonInfoActivity);
		ListView list = (ListView) info.findViewById(R.id.userinfoFragmentContainer).findViewById(R.id.listview);
		// Without the four added, demo has three favourites.
		assertTrue(waitFor(() -> list.getAdapter() != null && names(list).size() == 3, 10000));
		// "add to cart" of a product with several kinds opens the product to choose one
		showRow(list, "云栈金属U盘").findViewById(R.id.add_cart).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The product is not added; its page opens with id 2001 to choose a kind.
		assertEquals("2001", opened.getStringExtra("productId"));
		// and so does its picture
		showRow(list, "澜岳A4复印纸 70g").findViewById(R.id.image_icon).performClick();
		assertEquals("1005", shadowOf(main).getNextStartedActivity().getStringExtra("productId"));
	}
}
