/*
 * Exercises the messages row (menu 3) of the personal tab: the inbox list, a message's detail
 * dialog, writing and sending, and the outbox. write fills the three fields of the compose form
 * and taps submit without waiting, so each caller waits for the toast it expects or reads it at
 * once. The first test then logs in as a second user on the same server and finds the sent message
 * in that user's inbox. Refused sends are checked to keep the form's text and leave the outbox
 * unchanged.
 */
package com.ixrodor.b2bhd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrodor.b2bhd.R;
import com.ixrodor.b2bhd.TestHost;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26: messages (PC[3]): inbox, outbox, a message's detail, and writing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MessageJobsTest {
	private static void write(View content, String to, String title, String text) {
		((EditText) content.findViewById(R.id.edt_name)).setText(to);
		((EditText) content.findViewById(R.id.edt_title)).setText(title);
		((EditText) content.findViewById(R.id.edt_content)).setText(text);
		// Empty-field refusals show their toast at once, so the refusal test reads them without
		// waiting; an unknown recipient needs the server's answer and is waited for.
		content.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void readInboxAndOutboxAndSendAMessage() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(3);
		p.shows("收件箱", "发票已收到", "李采购", "本月办公用品清单", "张行政");

		// The pull-to-refresh wrapper holds the real ListView, and rows and clicks go to that.
		ListView inbox = ((PullToRefreshListView) c.findViewById(R.id.lv)).getRefreshableView();
		// Row 1 is the second inbox message, the one whose sender and text the detail dialog is
		// checked for.
		inbox.performItemClick(inbox.getChildAt(1), 1, 1);
		Dialog detail = ShadowDialog.getLatestDialog();
		String shown = TestHost.visibleText(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("发件人：") && shown.contains("张行政") && shown.contains("清单已整理，请查收。"));
		// The detail opened from the inbox has its reply button gone.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_reply).getVisibility());
		detail.findViewById(R.id.iv_dismiss).performClick();
		assertFalse(detail.isShowing());

		p.click("写信息");
		write(c, "buyer2", "到货通知", "复印纸明天到货。");
		assertTrue(TestHost.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A successful send clears the title field, unlike the refused send in the other test,
		// which keeps it.
		assertEquals("", ((EditText) c.findViewById(R.id.edt_title)).getText().toString());

		p.click("发件箱");
		p.shows("到货通知", "李采购", "复印纸明天到货。");

		// the recipient finds it in the inbox
		TestHost.loginAs("2", "buyer2", "654321");
		// Same server, so the message sent above is in the second user's inbox under the sender's
		// display name.
		Personal recipient = new Personal();
		recipient.menu(3);
		recipient.shows("到货通知", "演示采购员", "复印纸明天到货。");
	}

	@Test
	public void sendingIsRefusedWithoutRecipientTitleAndContentOrToAnUnknownRecipient() {
		TestHost.server();
		TestHost.loginAs("1", "demo", "123456");
		Personal p = new Personal();
		View c = p.menu(3);
		p.click("写信息");
		write(c, "buyer2", "", "内容");
		assertEquals("收件人，标题，内容不能为空", ShadowToast.getTextOfLatestToast());
		write(c, "", "标题", "内容");
		assertEquals("收件人，标题，内容不能为空", ShadowToast.getTextOfLatestToast());
		write(c, "nobody", "标题", "内容");
		assertTrue(TestHost.waitFor(() -> "收件人不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refused send, the typed title is still in the form.
		assertEquals("标题", ((EditText) c.findViewById(R.id.edt_title)).getText().toString());
		p.click("发件箱");
		p.shows("采购安排", "回复：询价");
		// The outbox holds only the user's earlier messages, none titled 标题, so none of the
		// refused attempts was stored.
		assertFalse(p.text().contains("标题"));
	}
}
