/*
 * Tests the profile and shipping-address screens (menu row 4) and the password screen (row 5) of
 * the personal tab, each against a fresh server and a login set by TestHost.loginAs. Edits go
 * through the widgets a user taps: a date picker, two list dialogs read by pick, radio buttons and
 * text fields, then a save whose toast is awaited. A saved profile is checked by opening row 5 and
 * then row 4, which builds the profile view anew from the server instead of keeping what was
 * typed. Failures are injected with server.fail and proven single by reading server.calls after a
 * fixed wait.
 */
package com.ixrodor.b2bhd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.ixrodor.b2bhd.activity.MainActivity;
import com.ixrodor.b2bhd.utils.CommUtils;
import com.ixrodor.b2bhd.utils.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** J27 profile and J28 addresses (PC[4]), J29 password (PC[5]). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ProfileJobsTest {
	/**
	 * Takes the latest AlertDialog and checks its title first, so a tap can't land in the wrong
	 * list, then clicks the row at the given index.
	 */
	private static void pick(String title, int item) {
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(list).getTitle().toString());
		ListView items = list.getListView();
		items.performItemClick(items.getChildAt(item), item, item);
	}

	@Test
	public void profileIsShownEditedSavedAndShownAgain() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(4);
		// The demo user's stored profile; all of these must be in the content area before the edit
		// starts.
		p.shows("基本资料", "demo", "演示采购员", "demo@shop.example", "13800000001", "021-50000001", "白领", "巨蟹座", "1988-6-18", "诚信采购");
		assertTrue(((RadioButton) c.findViewById(R.id.rb_male)).isChecked());

		c.findViewById(R.id.edit_shengri).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 here is shown as month 3 in the profile's
		// date.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		c.findViewById(R.id.text_zhiwei).performClick();
		// Index 1 of the position list shows as 学生; index 0 of the sign list below shows as 水瓶座.
		pick("选择职位", 1);
		c.findViewById(R.id.text_xingzuo).performClick();
		pick("选择星座", 0);
		c.findViewById(R.id.rb_female).performClick();
		((EditText) c.findViewById(R.id.edit_qianming)).setText("按时对账");
		p.shows("1990-3-5", "学生", "水瓶座");
		c.findViewById(R.id.btn_update).performClick();
		assertTrue(TestHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

		// shown again when the profile is opened anew
		p.menu(5);
		// Leaving for row 5 and coming back rebuilds the profile from the server, so the values
		// below are the saved ones.
		c = p.menu(4);
		p.shows("1990-3-5", "学生", "水瓶座", "按时对账", "演示采购员");
		assertTrue(((RadioButton) c.findViewById(R.id.rb_female)).isChecked());
	}

	@Test
	public void aProfileWithoutBirthdayShowsTheChoiceAndABadEmailIsNotSaved() {
		TestHost.server();
		TestHost.loginAs("2", "buyer2", "654321");
		Personal p = new Personal();
		View c = p.menu(4);
		// This user has no birthday stored, so the date field shows 请选择 instead of a date.
		p.shows("李采购", "buyer2@shop.example", "请选择", "白羊座");
		assertTrue(((RadioButton) c.findViewById(R.id.rb_female)).isChecked());
		((EditText) c.findViewById(R.id.Email)).setText("buyer2-at-shop");
		c.findViewById(R.id.btn_update).performClick();
		assertTrue(TestHost.waitFor(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The bad email is refused before anything is saved, and no progress dialog is left
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// saved without a birthday, none is sent (the server takes no "请选择" for a date)
		((EditText) c.findViewById(R.id.Email)).setText("buyer2@shop.example");
		((EditText) c.findViewById(R.id.edit_qianming)).setText("月底对账");
		c.findViewById(R.id.btn_update).performClick();
		assertTrue(TestHost.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		p.menu(5);
		p.menu(4);
		p.shows("buyer2@shop.example", "请选择", "月底对账");
	}

	@Test
	public void leavingBeforeTheProfileArrivesIsNoCrash() {
		ShopServer server = TestHost.server();
		TestHost.loginAs("9", "nobody", "000000");
		Personal p = new Personal();
		ListView menu = (ListView) p.activity.findViewById(R.id.listview);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		// Runs main-looper tasks one at a time, at most 100, only until the profile view with its
		// save button exists, so the screen is destroyed just after the request goes out and
		// before its reply.
		for (int i = 0; i < 100 && p.content().findViewById(R.id.btn_update) == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
		// the user goes back as soon as it is asked for; the reply (用户不存在) then finds no activity and is let be
		p.controller.pause().stop().destroy();
		TestHost.waitFor(() -> false, 2000);
		// The profile of user 9 was asked for exactly once, and the destroyed screen took the late
		// reply without a crash.
		assertEquals(1, server.calls("UserInfo"));
	}

	@Test
	public void addressesAreListed() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		p.menu(4);
		p.click("收货地址");
		p.shows("王示例", "示例路100号3楼", "13800000001", "前台收货", "样例大道200号A座");
	}

	@Test
	public void aFailedProfileSaveOrAddressLoadSaysSo() {
		ShopServer server = TestHost.server();
		// The save and the address list are set to fail before the screen opens, while the profile
		// itself still loads.
		server.fail("UpdateUserInfo");
		server.fail("MyAddress");
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(4);
		p.shows("演示采购员");
		c.findViewById(R.id.btn_update).performClick();
		assertTrue(TestHost.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the failed save, no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the address list is asked once
		p.click("收货地址");
		TestHost.waitFor(() -> false, 2000);
		// Exactly one call: the failure is shown but not retried on its own.
		assertEquals(1, server.calls("MyAddress"));
		assertEquals("加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
		// The address view's progress bar is hidden once its load has failed.
		assertFalse(p.content().findViewById(R.id.pb).isShown());
	}

	private static void change(View c, String old, String fresh, String again) {
		((EditText) c.findViewById(R.id.edittext_1)).setText(old);
		((EditText) c.findViewById(R.id.edittext_2)).setText(fresh);
		((EditText) c.findViewById(R.id.edittext_3)).setText(again);
		// Reset so the wait below ends on this tap's own toast; success and every refusal each
		// show one.
		ShadowToast.reset();
		c.findViewById(R.id.btn_update).performClick();
		TestHost.waitFor(() -> ShadowToast.getLatestToast() != null, 10000);
	}

	@Test
	public void passwordChangeTakesEffectAtTheNextLogin() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(5);
		change(c, "123456", "abc789", "abc789");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// A successful change starts MainActivity with the user name in its "username" extra.
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("demo", main.getStringExtra("username"));
		// kept only as its digest, which the next change checks the old password against (the first did against loginAs's)
		assertEquals(CommUtils.sha256("abc789"), SharePrefUtil.getString(RuntimeEnvironment.getApplication(), "password", ""));

		// The old password no longer logs in through the dialog, and the new one does.
		assertFalse(p.logIn("demo", "123456"));
		assertTrue(p.logIn("demo", "abc789"));
	}

	@Test
	public void passwordChangeIsRefusedForAWrongOldOrMismatchedOrEmptyOrShortPassword() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(5);
		// Each call breaks one rule and keeps the rest: a wrong old password, a mismatched
		// confirmation, an empty new password, then a 3-character one under the 6 minimum.
		change(c, "111111", "abc789", "abc789");
		assertEquals("输入的原密码不正确", ShadowToast.getTextOfLatestToast());
		change(c, "123456", "abc789", "abc780");
		assertEquals("新密码与确认密码不相同", ShadowToast.getTextOfLatestToast());
		change(c, "123456", "", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		change(c, "123456", "abc", "abc");
		assertEquals("新密码至少6位", ShadowToast.getTextOfLatestToast());
		// None of the refusals started MainActivity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The original password still logs in, so no refused change was saved.
		assertTrue(p.logIn("demo", "123456"));
	}
}
