/*
 * Covers the rows of the personal tab's left menu numbered 6 to 9, each reached through
 * Personal.menu(n), after logging in either through the login dialog or with TestHost.loginAs.
 * Each test starts its own server and reads what the right-hand content area shows, or the toast,
 * dialog or activity the row opens. Feedback results are read from toasts, and submit clears the
 * last toast before each tap, so a stale one can't end its wait early.
 */
package com.ixrodor.b2bhd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.EnterpriseMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J30 enterprise info (PC[6]), J31 enterprise map (PC[7]), J32 feedback (PC[8]), J33 settings (PC[9]). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class EnterpriseSettingJobsTest {
	@Test
	public void enterpriseInfoShowsTheLoggedInUsersEnterprise() {
		TestHost.server();
		Personal p = new Personal();
		assertTrue(p.logIn("demo", "123456"));
		// Row 6 shows the enterprise of the account just logged in through the dialog, including
		// its points.
		p.menu(6);
		p.shows("企业名称：沪东示例商贸有限公司", "联系电话：021-50000001", "积分：281");
	}

	@Test
	public void enterpriseMapOpensAndTheLocationStaysInTheMenu() {
		TestHost.server();
		Personal p = new Personal();
		assertTrue(p.logIn("buyer2", "654321"));
		p.menu(7);
		// Row 7 starts EnterpriseMapActivity instead of filling the content area, so it is taken
		// as the next started activity.
		Activity map = TestHost.next(2000);
		assertTrue(map instanceof EnterpriseMapActivity);
		String shown = TestHost.visibleText(map.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北岸示例贸易有限公司") && shown.contains("地图"));
		// back from the map, the personal tab shows the location on its right
		map.finish();
		// Takes the personal screen through stop and resume, as coming back from the map does,
		// before checking the menu again.
		p.controller.pause().stop().restart().start().resume();
		p.shows("北岸示例贸易有限公司", "地图");
	}

	private static void submit(View c, String content, String contact) {
		((EditText) c.findViewById(R.id.editText_fknr)).setText(content);
		((EditText) c.findViewById(R.id.editText_contact)).setText(contact);
		// Reset first, so the wait below ends on the toast this tap produces and not on one
		// already shown.
		ShadowToast.reset();
		c.findViewById(R.id.buttonsubmit).performClick();
		TestHost.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
	}

	@Test
	public void feedbackNeedsContentAndContactAndIsSent() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(8);
		// Empty content is refused with its own message; the next call leaves the contact empty to
		// reach the second message.
		submit(c, "", "13800000001");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		submit(c, "希望增加发票下载", "");
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		Spinner type = (Spinner) c.findViewById(R.id.spinner1);
		type.setSelection(1);
		// Gives the spinner's new selection time to settle before the valid submission.
		TestHost.waitFor(() -> false, 200);
		submit(c, "希望增加发票下载", "13800000001");
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsKeepTheGuideSwitchShowAboutAndCheckForUpdates() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(9);
		CheckBox guide = (CheckBox) c.findViewById(R.id.cb_isGuide);
		assertTrue(guide.isChecked());
		guide.performClick();
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		// Opening row 8 and then row 9 again builds a fresh settings view, so the unchecked box
		// below shows the switch was kept and not just left on screen.
		c = p.menu(8);
		c = p.menu(9);
		assertFalse(((CheckBox) c.findViewById(R.id.cb_isGuide)).isChecked());

		c.findViewById(R.id.rl_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		String shown = TestHost.visibleText(about.getWindow().getDecorView());
		assertTrue(shown, shown.contains("关于我们") && shown.contains("版本："));

		ShadowToast.reset();
		c.findViewById(R.id.rl_update).performClick();
		// The update check answers after a delay, hence the wait of up to 2000 ms for its toast.
		assertTrue(TestHost.waitFor(() -> "当前版本为最新版本！".equals(ShadowToast.getTextOfLatestToast()), 2000));
	}
}
