package com.ixrodor.b2bhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.fragment.CategoryFragment;
import com.ixrodor.b2bhd.fragment.IndexFragment;
import com.ixrodor.b2bhd.fragment.KuaiBaoFragment;
import com.ixrodor.b2bhd.fragment.MyMsgFragment;
import com.ixrodor.b2bhd.fragment.PersonalInfoFragment;
import com.ixrodor.b2bhd.fragment.ShoppingCartFragment;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.LoginDialog;
import com.ixrodor.b2bhd.widget.BadgeView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shopstub.ShopServer;

/** J02: the tabs of MainActivity, its header and "more" popup, the cart badge, the header of the secondary screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NavigationJobsTest {

	/** J02 tabs: each tab shows its fragment; cart and personal ask for a login first, then show the asked tab. */
	@Test
	public void j02TabsSwitchAndGateOnLogin() {
		TestHost.server();
		MainActivity main = Launcher.home();
		// With no login the app opens on the home tab.
		assertTrue(main.getVisibleFragment() instanceof IndexFragment);
		tab(main, R.id.tab_2, CategoryFragment.class);
		tab(main, R.id.tab_3, KuaiBaoFragment.class);
		// Both gated tabs are tapped as touch events. Each must raise a showing LoginDialog and,
		// once it is dismissed, leave the KuaiBao tab that was shown before.
		for (int id : new int[] { R.id.tab_4, R.id.tab_5 }) {
			touch(main.findViewById(id));
			assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().dismiss();
			assertTrue(main.getVisibleFragment() instanceof KuaiBaoFragment);
		}
		touch(main.findViewById(R.id.tab_5));
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edt_username)).setText("demo");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// After a successful login the app moves on to the tab that asked for it, personal, and
		// closes the dialog.
		assertTrue(TestHost.waitFor(() -> main.getVisibleFragment() instanceof PersonalInfoFragment, 10000));
		assertFalse(login.isShowing());
		// Now logged in, the cart tab switches without a dialog.
		tab(main, R.id.tab_4, ShoppingCartFragment.class);
	}

	/** J02 header and "more" popup: search, all categories; messages, favourites, history behind login; brands. */
	@Test
	public void j02HeaderAndMorePopup() {
		TestHost.server();
		MainActivity main = Launcher.home();
		main.findViewById(R.id.tv_search).performClick();
		// started() takes the next queued intent, so each assertion checks exactly the screen the
		// click before it opened.
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
		main.findViewById(R.id.category).performClick();
		assertEquals(CategoryListActivity.class.getName(), started().getComponent().getClassName());
		// Messages, favourites and history all need a login: each shows LoginDialog and starts
		// nothing.
		for (int id : new int[] { R.id.popup_layout1, R.id.popup_layout2, R.id.popup_layout3 }) {
			popup(main, id);
			assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
			assertNull(started());
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Brands is open to guests.
		popup(main, R.id.popup_layout4);
		assertEquals(BrandMoreActivity.class.getName(), started().getComponent().getClassName());
		// The login is written to preferences while MainActivity is already running; the popup
		// items below see it when tapped.
		TestHost.loginAs("1", "demo", "123456");
		popup(main, R.id.popup_layout1);
		// The messages item opens PersonInfoActivity, whose personal fragment then shows
		// MyMsgFragment among its child fragments.
		PersonInfoActivity personal = (PersonInfoActivity) TestHost.next(1000);
		assertTrue(personal.getVisibleFragment() instanceof PersonalInfoFragment);
		assertTrue(TestHost.waitFor(() -> personal.getVisibleFragment().getChildFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof MyMsgFragment && f.isVisible()), 2000));
		popup(main, R.id.popup_layout2);
		assertEquals(PersonInfoActivity.class.getName(), started().getComponent().getClassName());
		// The favourites item also leaves 2 in the tabInfo preference.
		assertEquals(2, SharePrefUtil.getInt(main, "tabInfo", 0));
		popup(main, R.id.popup_layout3);
		assertEquals(BrowseRecordActivity.class.getName(), started().getComponent().getClassName());
	}

	/** The cart badge follows GetCartCount: hidden at 0, the count up to 99, "99+" above. */
	@Test
	public void cartBadgeShowsCount() throws Exception {
		ShopServer server = TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		MainActivity main = Launcher.home();
		// The badge is found by walking the decor view before any count has arrived.
		BadgeView badge = badge(main.getWindow().getDecorView());
		// Runs the looper for 1.5 s with no exit condition, giving the empty cart's count time to
		// come back; the false result is ignored.
		TestHost.waitFor(() -> false, 1500);
		// An empty cart hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		// 3 units are added behind the app's back; MainActivity's badge is not checked until
		// later.
		addToCart(server, "1001-BK@12@3");
		// A newly created CategoryListActivity fetches the count itself, so its badge shows the 3.
		Activity categories = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		BadgeView small = badge(categories.getWindow().getDecorView());
		assertTrue(TestHost.waitFor(() -> small.getVisibility() == View.VISIBLE, 5000));
		assertEquals("3", small.getText().toString());
		// 100 more makes 103, above 99.
		addToCart(server, "1001-BK@12@100");
		// Clicking the cart tab while logged in refreshes MainActivity's badge, whose text is
		// capped at 99+.
		main.findViewById(R.id.tab_4).performClick();
		assertTrue(TestHost.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
		assertEquals("99+", badge.getText().toString());
	}

	/** J02 secondary header: back closes the screen, home closes it back to the home tab, cart and personal ask for a login. */
	@Test
	public void j02SecondaryHeader() {
		TestHost.server();
		MainActivity main = Launcher.home();
		main.findViewById(R.id.tab_2).performClick();
		main.findViewById(R.id.category).performClick();
		// The screen opened from the category tab's header button.
		Activity categories = TestHost.next(1000);
		// As a guest, both the cart and the personal buttons of the secondary header raise the
		// login dialog.
		categories.findViewById(R.id.tv_cart).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		ShadowDialog.getLatestDialog().dismiss();
		categories.findViewById(R.id.tv_user).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// Home finishes the screen and brings MainActivity back to IndexFragment, even though the
		// category tab was selected.
		categories.findViewById(R.id.tv_index).performClick();
		assertTrue(categories.isFinishing());
		assertTrue(TestHost.waitFor(() -> main.getVisibleFragment() instanceof IndexFragment, 2000));
		main.findViewById(R.id.category).performClick();
		Activity again = TestHost.next(1000);
		again.findViewById(R.id.ll_back).performClick();
		assertTrue(again.isFinishing());
		TestHost.loginAs("1", "demo", "123456");
		// Built after loginAs, so this screen reads the stored login when it is created.
		Activity third = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		third.findViewById(R.id.tv_cart).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), started().getComponent().getClassName());
		third.findViewById(R.id.tv_user).performClick();
		assertEquals(PersonInfoActivity.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * Clicks a tab and waits up to 2 s for the matching fragment, naming that fragment in the
	 * failure message.
	 */
	private static void tab(MainActivity main, int id, Class<?> fragment) {
		main.findViewById(id).performClick();
		assertTrue(fragment.getSimpleName(), TestHost.waitFor(() -> fragment.isInstance(main.getVisibleFragment()), 2000));
	}


	/** A finger tap: down and up on the view. */
	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		// Lets anything the touch posted to the main looper run before the caller checks for a
		// dialog.
		TestHost.waitFor(() -> false, 200);
	}

	private static void popup(Activity screen, int item) {
		screen.findViewById(R.id.ib_dialog).performClick();
		// The popup opened by ib_dialog is read back as the application's latest PopupWindow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(item).performClick();
		// Each item tap must close the popup, whatever it opens.
		assertFalse(popup.isShowing());
	}

	private static Intent started() {
		// Pops the next started intent, or null if none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Depth-first search that returns the first BadgeView in the tree, or null.
	 */
	private static BadgeView badge(View view) {
		if (view instanceof BadgeView) return (BadgeView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView found = badge(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Another client of the same user fills the cart (ADDCART, as the product screen sends it). */
	private static void addToCart(ShopServer server, String sku) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/AppInterface/DataSyncService.aspx").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The sku is URL-encoded because it carries @ separators; its last field matches the
			// count the badge later shows (3, then 3 + 100).
			out.write(("Action=ADDCART&UserId=1&Sku=" + java.net.URLEncoder.encode(sku, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the test; closing the response stream ends the exchange.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}
