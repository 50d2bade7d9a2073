package com.ixrodor.b2bhd.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.PersonInfoActivity;
import com.ixrodor.b2bhd.view.LoginDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The personal tab as a logged-in user opens it, and its left menu (PersonalInfoFragment's PC[n]). */
final class Personal {
	final ActivityController<PersonInfoActivity> controller;
	final Activity activity;

	/**
	 * Building the activity with setup() runs it through to resumed.
	 */
	Personal() {
		controller = Robolectric.buildActivity(PersonInfoActivity.class).setup();
		activity = controller.get();
		// This fixed pause lets the screen's first loads start before any menu row is clicked.
		TestHost.waitFor(() -> false, 300);
	}

	/** Logs in through the login dialog as a user does; true when it closed on success. */
	boolean logIn(String account, String password) {
		LoginDialog dialog = new LoginDialog(activity, R.style.LoginDialogTheme, 5);
		dialog.show();
		((EditText) dialog.findViewById(R.id.edt_username)).setText(account);
		((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
		// The reset keeps an older "用户名或密码错误" from ending the wait at once.
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_login).performClick();
		// closed on success, or the refusal shown (toasts of the screen's own loads don't count)
		TestHost.waitFor(() -> !dialog.isShowing() || "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A dialog still open after the wait means the login was refused or the wait timed out.
		return !dialog.isShowing();
	}

	/** Clicks the left menu's row n and returns the content area on the right. */
	View menu(int n) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Row n must already be laid out, because getChildAt(n) supplies the view. The same n
		// serves as both position and id.
		list.performItemClick(list.getChildAt(n), n, n);
		// This short pause gives the content area time to switch to the chosen row.
		TestHost.waitFor(() -> false, 200);
		return content();
	}

	View content() {
		return activity.findViewById(R.id.userinfoFragmentContainer);
	}

	String text() {
		return TestHost.visibleText(content());
	}

	/** Clicks the shown view in the content area whose text is exactly this, as a user taps it. */
	void click(String text) {
		TextView view = find(content(), text);
		assertTrue("no " + text + " in:\n" + text(), view != null);
		view.performClick();
		TestHost.waitFor(() -> false, 200);
	}

	private static TextView find(View view, String text) {
		// Hidden views and everything under them are skipped, so text in a view that is not shown
		// is never clicked.
		if (view.getVisibility() != View.VISIBLE) return null;
		// The text must match exactly; containing it is not enough.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				// The search is depth-first, and the first match in child order wins.
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Waits until the content area shows every one of the texts. */
	void shows(String... texts) {
		boolean ok = TestHost.waitFor(() -> {
			String now = text();
			for (String t : texts) if (!now.contains(t)) return false;
			return true;
		}, 10000);
		// On failure, the message names every expected text and quotes what was shown.
		assertTrue(String.join(", ", texts) + " not in:\n" + text(), ok);
	}
}
