package com.ixrodor.b2bhd;

import static com.ixrodor.b2bhd.TestHost.visibleText;
import static com.ixrodor.b2bhd.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixrodor.b2bhd.activity.JoinIxrodorActivity;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.activity.WebActivity;
import com.ixrodor.b2bhd.activity.SplashActivity;
import com.ixrodor.b2bhd.evententity.EventFirst;
import com.ixrodor.b2bhd.utils.SharePrefUtil;
import com.ixrodor.b2bhd.view.LoginDialog;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20 log in, J21 forgotten password, J22 apply to join: all reached from LoginDialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/** Launches the app as a user does: the splash hands over to the home screen. */
	static MainActivity start() {
		// setup() runs the splash through create, start and resume; next waits up to 15 s for the
		// activity it hands over to, and the cast fails if that is not MainActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return (MainActivity) TestHost.next(15000);
	}

	/** Touches the personal tab while logged out, as a user does, and returns the LoginDialog it shows. */
	static LoginDialog openLogin(MainActivity main) {
		RadioButton tab5 = main.findViewById(R.id.tab_5);
		// Only an ACTION_DOWN is sent, so the dialog has to open on the press itself, with no
		// completed click.
		tab5.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		// The instanceof check also fails on null, when no dialog was shown at all.
		assertTrue(d instanceof LoginDialog && d.isShowing());
		return (LoginDialog) d;
	}

	static void type(Dialog d, String account, String password) {
		((EditText) d.findViewById(R.id.edt_username)).setText(account);
		((EditText) d.findViewById(R.id.edt_password)).setText(password);
	}

	@Test
	public void logIn() {
		TestHost.server();
		MainActivity main = start();
		// Logged out, the home screen shows the login_showprice hint in place of prices; waiting
		// for it lets the first load finish before the dialog opens.
		assertTrue(waitFor(() -> visibleText(main.getWindow().getDecorView()).contains(main.getString(R.string.login_showprice)), 15000));
		Events listener = new Events();
		EventBus.getDefault().register(listener);
		// A one-slot array, so the lambdas below can read what the listener receives later.
		final EventFirst[] event = listener.got;
		// × on a freshly opened dialog, before a field is touched, closes it (a finger: touch mode)
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		LoginDialog fresh = openLogin(main);
		// The close button is clicked only once the dialog's window has been laid out.
		assertTrue(waitFor(() -> fresh.getWindow().getDecorView().isLaidOut(), 1000));
		fresh.findViewById(R.id.iv_dismiss).performClick();
		assertFalse(fresh.isShowing());
		LoginDialog login = openLogin(main);
		type(login, "demo", "123456");
		System.setProperty("http.proxyPort", "1"); // plain HTTP closed: the login goes over HTTPS
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(waitFor(() -> event[0] != null, 10000));
		// Unregistered before the asserts, so a failed assert does not leave the listener on the
		// default bus.
		EventBus.getDefault().unregister(listener);
		assertTrue(event[0].isLogin() && event[0].getUserid().equals("1") && event[0].getTabId() == 5 && event[0].isIsFinishAll());
		assertFalse(login.isShowing());
		// Key and expected value in pairs; the loop steps by two.
		String[] prefs = {"UserId", "1", "UserName", "demo", "NikeName", "演示采购员", "phone", "021-50000001"};
		for (int i = 0; i < prefs.length; i += 2) assertEquals(prefs[i + 1], SharePrefUtil.getString(main, prefs[i], ""));
		// the password only as its SHA-256, never in plain text
		assertEquals("8d9caeac5a93e26669b2d5ad07f466b4917cbcd35cfb6ac113aeb16e17c32365", SharePrefUtil.getString(main, "password", ""));
		// the asked tab, the personal one, shows the user
		RadioButton tab5 = main.findViewById(R.id.tab_5);
		assertTrue(waitFor(() -> tab5.isChecked() && visibleText(main.findViewById(R.id.tab_content)).contains("演示采购员"), 10000));
		// back on the home tab the prices show
		((RadioButton) main.findViewById(R.id.tab_1)).setChecked(true);
		// The ￥ sign appears only once prices are shown to a logged-in user.
		assertTrue(waitFor(() -> visibleText(main.findViewById(R.id.tab_content)).contains("￥"), 15000));
		assertFalse(visibleText(main.findViewById(R.id.tab_content)).contains(main.getString(R.string.login_showprice)));
	}

	@Test
	public void loginRefusals() {
		TestHost.server();
		TestHost.loginAs("", "demo", "123456");
		MainActivity main = start();
		LoginDialog login = openLogin(main);
		// the user name comes from the saved login, the password is typed anew
		assertEquals("demo", ((EditText) login.findViewById(R.id.edt_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());
		// both empty: refused on the spot
		type(login, "", "");
		login.findViewById(R.id.btn_login).performClick();
		// toastText, not getTextOfLatestToast: the refusal may come as a toast with its own view.
		assertEquals(main.getString(R.string.userpass_notnull), toastText());
		// a wrong password: the reply's message, and the saved login is cleared
		type(login, "demo", "000000");
		login.findViewById(R.id.btn_login).performClick();
		// This message is the server reply's text, not a string resource.
		assertTrue(waitFor(() -> "用户名或密码错误".equals(toastText()), 10000));
		assertTrue(login.isShowing());
		// The default "x" means a key that is missing fails; each must be present and set to "".
		for (String pref : new String[] {"UserId", "UserName", "password"}) assertEquals("", SharePrefUtil.getString(main, pref, "x"));
	}

	@Test
	public void forgottenPassword() {
		TestHost.server();
		MainActivity main = start();
		LoginDialog login = openLogin(main);
		type(login, "buyer2", "");
		login.findViewById(R.id.tv_findpassword).performClick();
		Activity web = TestHost.next(5000);
		assertTrue(web instanceof WebActivity);
		assertTrue(visibleText(web.getWindow().getDecorView()).contains("修改密码"));
		WebView view = find(web.getWindow().getDecorView(), WebView.class);
		// The typed account goes in the A parameter; the empty password is not sent.
		assertEquals("https://b2b.shop.example/m/a/fp?A=buyer2", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void applyToJoin() {
		TestHost.server();
		MainActivity main = start();
		openLogin(main).findViewById(R.id.tv_addqixin).performClick();
		Activity join = TestHost.next(5000);
		assertTrue(join instanceof JoinIxrodorActivity);
		// company, name and phone are required, in that order
		join.findViewById(R.id.btn_commit).performClick();
		assertEquals("\"公司名称\"不能为空！", ShadowToast.getTextOfLatestToast());
		fill(join, R.id.text_one, "示例商贸有限公司");
		join.findViewById(R.id.btn_commit).performClick();
		assertEquals("\"您的姓名\"不能为空！", ShadowToast.getTextOfLatestToast());
		fill(join, R.id.text_five, "赵示例");
		join.findViewById(R.id.btn_commit).performClick();
		assertEquals("\"联系电话\"不能为空！", ShadowToast.getTextOfLatestToast());
		fill(join, R.id.text_six, "13600000009");
		fill(join, R.id.text_three, "上海");
		join.findViewById(R.id.btn_commit).performClick();
		// the stand-in stores it and answers its message; the form closes
		assertTrue(waitFor(() -> join.isFinishing(), 10000));
		assertEquals("申请已提交，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Depth first, v itself included; returns the first match, or null when there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Catches the EventFirst the app posts. */
	public static class Events {
		/**
		 * One slot, overwritten by each event, so only the last EventFirst posted is kept.
		 */
		final EventFirst[] got = new EventFirst[1];

		/**
		 * greenrobot EventBus finds subscriber methods by the name onEvent; renaming it stops
		 * delivery.
		 */
		public void onEvent(EventFirst e) {
			got[0] = e;
		}
	}

	static String toastText() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// With no toast or no custom view, falls back to the shadow's recorded text; otherwise the
		// text is read off the toast's view.
		if (t == null || t.getView() == null) return ShadowToast.getTextOfLatestToast();
		return visibleText(t.getView()).trim();
	}
}
