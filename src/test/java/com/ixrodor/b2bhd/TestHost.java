package com.ixrodor.b2bhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrodor.b2bhd.utils.CommUtils;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import paystub.PayService;
import shopstub.ShopServer;

/** What the tests and the start share: the server stand-in behind the proxy setting, and waiting on the main looper. */
public final class TestHost {
	private static ShopServer server;

	/** Starts a server stand-in seeded anew (stopping the one before; the billing stand-in forgets what it was told paid) and points the JVM's HTTP and HTTPS proxy settings at it (HTTPS trusting the stand-in's certificate). */
	public static ShopServer server() {
		// Each call gets a freshly seeded server, so one test's cart, favourites or history never
		// reach the next.
		if (server != null) server.stop();
		// The proxy ports below are read back from the server rather than fixed here.
		server = ShopServer.start(0);
		PayService.reset();
		// These are JVM-wide system properties and stay set after the test. Every HTTP and HTTPS
		// connection opened later goes to the local server, whatever host its URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
		// This only affects HttpsURLConnection objects created after this line, so it must run
		// before the app opens any.
		HttpsURLConnection.setDefaultSSLSocketFactory(ShopServer.trustingSockets());
		return server;
	}

	/** Stores a seed user's login as LoginDialog does after a successful USERLOGINEX, the password as its digest (user demo is 1, buyer2 is 2). */
	public static void loginAs(String userId, String account, String password) {
		Context context = RuntimeEnvironment.getApplication();
		SharePrefUtil.saveString(context, "UserId", userId);
		SharePrefUtil.saveString(context, "UserName", account);
		// Only the digest is stored, never the plain password, matching what the app compares
		// against.
		SharePrefUtil.saveString(context, "password", CommUtils.sha256(password));
	}

	/** Runs the main looper, its clock 100 ms a step, until the condition holds or both the steps for that time and that
	 * time itself (for replies from the stand-in on a busy machine) run out. */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		// Both limits must run out. For 2000 ms that is at least 20 looper steps, each also
		// sleeping 25 ms (about 0.5 s real). The loop then keeps stepping until 2 s of real time
		// have passed.
		long end = System.currentTimeMillis() + millis;
		for (long step = 0; step < millis / 100 || System.currentTimeMillis() < end; step++) {
			// Advancing the looper clock fires delayed posts, such as timers and posted clicks, as
			// well as pending ones.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			try {
				// The real sleep lets network threads finish and post their replies to the main
				// looper.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// For millis of 0 the loop never runs, and the condition is checked once as it stands.
		return done.getAsBoolean();
	}

	/** Waits for the next activity the app starts and creates it as Android would. */
	public static Activity next(long millis) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so it is kept in an array cell
		// that the lambda can assign.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		if (started[0] == null) throw new AssertionError("no activity started");
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			// setup() takes the activity through create, start and resume with the started intent,
			// as a real launch would.
			return Robolectric.buildActivity(type, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of every shown TextView under the view, one line each. */
	public static String visibleText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// An invisible or gone view hides its whole subtree, so none of its children are
		// collected.
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty TextViews add no blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}
}
