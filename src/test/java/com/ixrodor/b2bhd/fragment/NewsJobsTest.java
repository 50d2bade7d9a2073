/*
 * Drives the news tab of the main screen through Robolectric against the ShopServer that
 * TestHost.server() returns, reaching MainActivity by letting the splash screen start it. The
 * first test checks the bulletin titles in order, the page the WebView loads first, and the page a
 * tapped row loads. The second makes the bulletin call fail and reads the server's call count
 * after fixed waits, to show the load is asked once. It then asks once more from a screen
 * destroyed before its reply can arrive.
 */
package com.ixrodor.b2bhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J14: the news tab (KuaiBaoFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NewsJobsTest {

	/** J14: the bulletins (class 9, newest first); the first one's page loads, a tapped title loads its own. */
	@Test
	public void j14News() {
		TestHost.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen starts MainActivity itself, and TestHost.next waits up to 20000 ms for
		// that next activity.
		MainActivity main = (MainActivity) TestHost.next(20000);
		main.findViewById(R.id.tab_3).performClick();
		// Waits for a title from the last row, so all four rows are in before the whole list is
		// compared.
		assertTrue(TestHost.waitFor(() -> main.findViewById(R.id.lv) != null && TestHost.visibleText(main.findViewById(R.id.lv)).contains("清洁用品"), 10000));
		ListView list = (ListView) main.findViewById(R.id.lv);
		assertEquals("关于春节期间发货安排的通知\n新品上架：USB-C多口扩展坞\n企业客户月结服务升级\n清洁用品满200减20活动开始\n", TestHost.visibleText(list));
		WebView page = (WebView) main.findViewById(R.id.webview);
		assertEquals("http://b2b.shop.example/News/Detail/101", shadowOf(page).getLastLoadedUrl());
		// Row 2 is the third title, so page 103 follows the 101 that the first row loaded.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("http://b2b.shop.example/News/Detail/103", shadowOf(page).getLastLoadedUrl());
	}

	/** The bulletins failing to load: asked once, 加载失败 shows; a failure coming after the screen closed is let be. */
	@Test
	public void failedLoadAsksOnce() {
		ShopServer server = TestHost.server();
		server.fail("CONTENTGONGGAO");
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainActivity main = (MainActivity) TestHost.next(20000);
		main.findViewById(R.id.tab_3).performClick();
		// The condition never holds, so this waits the full 2000 ms before the single call is
		// counted.
		TestHost.waitFor(() -> false, 2000);
		assertEquals(1, server.calls("CONTENTGONGGAO"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());

		// A second MainActivity, built directly, asks for the bulletins again, which is why the
		// count below is 2.
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		closed.get().findViewById(R.id.tab_3).performClick();
		// Runs the tab's fragment transaction now, so its load has started before the activity is
		// destroyed.
		closed.get().getSupportFragmentManager().executePendingTransactions();
		closed.pause().stop().destroy();
		TestHost.waitFor(() -> false, 2000);
		assertEquals(2, server.calls("CONTENTGONGGAO"));
	}
}
