package com.ixrodor.b2bhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.fragment.CategoryFragment;
import com.ixrodor.b2bhd.fragment.IndexFragment;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import shopstub.ShopServer;

/** J01 start (splash, guide pages) and J35 exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class StartExitJobsTest {

	/** J01 without guide images: the splash hands over to MainActivity, whose home tab fills from the server. */
	@Test
	public void j01StartGoesToHome() {
		TestHost.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = (MainActivity) TestHost.next(20000);
		assertTrue(TestHost.waitFor(() -> TestHost.visibleText(main.getWindow().getDecorView()).contains("本周热销"), 20000));
		assertTrue(main.getVisibleFragment() instanceof IndexFragment);
	}

	/** J01 with guide images: GuideActivity pages through them on taps, the last tap opens MainActivity. */
	@Test
	public void j01StartShowsGuideThenHome() {
		TestHost.server().setGuideImages(true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity guide = TestHost.next(20000);
		assertEquals(GuideActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Three pages: two taps move 0 to 1 and 1 to 2; the tap after the loop, on the last page,
		// ends the guide.
		for (int i = 0; i < 2; i++) {
			final int next = i + 1;
			page(pager).performClick();
			// The page change may be animated, so wait for the current item instead of reading it
			// at once.
			assertTrue(TestHost.waitFor(() -> pager.getCurrentItem() == next, 3000));
		}
		page(pager).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(MainActivity.class, TestHost.next(1000).getClass());
	}

	/** The guide shows once per version: the version seen goes back to the server, which then sends none. */
	@Test
	public void guideShownOncePerVersion() {
		TestHost.server().setGuideImages(true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity guide = TestHost.next(20000);
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(2, false);
		// The condition never holds, so this only waits out 300 ms for the jump to page 2 to be
		// laid out before page() looks for it.
		TestHost.waitFor(() -> false, 300);
		page(pager).performClick();
		assertEquals(MainActivity.class, TestHost.next(1000).getClass());
		// The version seen is stored only once the last page is tapped; the next splash then gets
		// no guide and opens home directly.
		assertEquals(1, SharePrefUtil.getInt(guide, "guideCheckFlg", 0));
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class, TestHost.next(20000).getClass());
	}

	/** The splash opens home once: after a guide check answered with code 1 (no newer pages), after a failed check,
	 * and without a network. */
	@Test
	public void splashOpensHomeOnce() {
		ShopServer server = TestHost.server();
		server.setGuideImages(true);
		Application app = RuntimeEnvironment.getApplication();
		SharePrefUtil.saveInt(app, "guideCheckFlg", 1);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class, TestHost.next(20000).getClass());
		// Wait well past the first start and check nothing else was started, so a second
		// MainActivity from the splash fails here.
		TestHost.waitFor(() -> false, 3000);
		assertNull(shadowOf(app).getNextStartedActivity());
		server.fail("GETGUIDEIMGFORPAD");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class, TestHost.next(20000).getClass());
		// A null active network makes the device offline for the third splash.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivity.class, TestHost.next(20000).getClass());
		TestHost.waitFor(() -> false, 3000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** J35: back on the home tab asks; confirming closes the screens and ends the process. */
	@Test
	public void j35BackOnHomeExits() {
		TestHost.server();
		MainActivity main = Launcher.home();
		main.findViewById(R.id.category).performClick();
		Activity categories = TestHost.next(1000);
		// Back goes to MainActivity while CategoryListActivity is still open, so confirming has to
		// finish that screen too.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.login_out), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> false, 200);
		assertTrue(categories.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("true", SharePrefUtil.getString(main, "UpdateFlg", ""));
	}

	/** Back on another tab returns to home without asking; cancelling the question keeps the app. */
	@Test
	public void backElsewhereReturnsHomeFirst() {
		TestHost.server();
		MainActivity main = Launcher.home();
		main.findViewById(R.id.tab_2).performClick();
		assertTrue(TestHost.waitFor(() -> main.getVisibleFragment() instanceof CategoryFragment, 2000));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(TestHost.waitFor(() -> main.getVisibleFragment() instanceof IndexFragment, 2000));
		// The first back only switches tabs, so no dialog may exist yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestHost.waitFor(() -> false, 200);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(main.isFinishing());
	}

	/** The page the pager shows now (pages are laid out side by side, one pager width apart). */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pager children are not kept in page order, so the shown page is found by position:
			// its left edge is currentItem times the pager width, e.g. item 2 in a 1280 px pager
			// sits at 2560.
			if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) return child;
		}
		throw new AssertionError("no page shown");
	}
}
