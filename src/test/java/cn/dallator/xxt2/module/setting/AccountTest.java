/*
 * Tests the settings screens reached from a signed-in settings page. It covers the about screen
 * with its version and two local help pages, the feedback form with its length checks, and
 * password changes. Those are a wrong old password, a refused new one and an accepted one,
 * followed by a login with the new password. Each screen is opened with open(parent, rowId,
 * class), and outcomes are read from toasts, from whether the screen is finishing, and from
 * server.store.
 */
package cn.dallator.xxt2.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.activity.LocalWebViewActivity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.setting.activity.AboutActivity;
import cn.dallator.xxt2.module.setting.activity.FeedBackActivity;
import cn.dallator.xxt2.module.setting.activity.ModifyPasswordActivity;
import cn.dallator.xxt2.utils.ActivityTools;

public class AccountTest extends SettingsBase {

	@Test
	public void aboutShowsTheVersionAndOpensHelpAndTerms() throws Exception {
		Activity settings = settingsOf("13900000001", "123456");
		AboutActivity about = open(settings, R.id.about_layout, AboutActivity.class);
		assertEquals("V 2.10.0150", text(about, R.id.about_version_tv));
		assertEquals("file:///android_asset/help.html", page(about, R.id.use_help));
		assertFalse("a later daily-work tile tap must not be swallowed", ActivityTools.isUse);
		assertEquals("file:///android_asset/privilege_protocol.html", page(about, R.id.user_agreement));
	}

	/** Taps the row and returns the page that the local web screen it starts loads. */
	private static String page(Activity about, int row) throws Exception {
		Activity web = open(about, row, LocalWebViewActivity.class);
		return shadowOf((WebView) web.findViewById(R.id.localweb)).getLastLoadedUrl();
	}

	@Test
	public void parentSendsFeedbackAfterTheLengthChecks() throws Exception {
		Activity about = open(settingsOf("13900000001", "123456"), R.id.about_layout, AboutActivity.class);
		FeedBackActivity feedback = open(about, R.id.feed_back, FeedBackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.feed_back_et);
		// An empty form is submitted first, to check the toast for missing content.
		feedback.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请填写内容后再提交", ShadowToast.getTextOfLatestToast());
		text.setText("好用");
		// The two characters show as 4 of 200, so each of them counts as two toward the limit.
		assertEquals("已输入4/200字符", text(feedback, R.id.feed_back_et_num));
		feedback.findViewById(R.id.top_bar_right_btn).performClick();
		// The 4 counted here is not over five, so the text is refused.
		assertEquals("内容必须超过五个字符", ShadowToast.getTextOfLatestToast());
		text.setText("希望增加作业提醒的铃声");
		feedback.findViewById(R.id.top_bar_right_btn).performClick();
		waitForToast("提交成功，谢谢您的建议和支持");
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加作业提醒的铃声", server.store.data.getAsJsonObject("settings").getAsJsonArray("feedback")
				.get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void parentChangesThePasswordAndLogsInWithTheNewOne() throws Exception {
		Activity settings = settingsOf("13900000001", "123456");
		final ModifyPasswordActivity modify = open(settings, R.id.modify_password_layout, ModifyPasswordActivity.class);
		// The server rejects the wrong old password, and a toast says so.
		change(modify, "654321", "abc999");
		waitForToast("旧密码有误!");
		// Resetting the toasts lets the count below see only what the next attempt shows.
		ShadowToast.reset();
		change(modify, "123456", "abc123");
		// The latest dialog is the one shown while sending. Once it closes, the request has
		// finished and the lack of toasts can be checked.
		final Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(() -> !sending.isShowing());
		assertEquals("a limited word (-21) is refused quietly", 0, ShadowToast.shownToastCount());
		assertFalse(modify.isFinishing());
		// The two accounts' stored passwords are compared to show the refused change left this
		// account's password as it was.
		assertEquals(pwdOf("13800000001"), pwdOf("13900000001"));
		change(modify, "123456", "abc999");
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		// The login with the new password goes on to the main tab screen.
		assertEquals(MainTabActivity.class.getName(), nextStarted(login("13900000001", "abc999")).getComponent()
				.getClassName());
	}

	private String pwdOf(String mobile) {
		return server.store.account(mobile).get("Pwd").getAsString();
	}

	/**
	 * The same value is put in both new-password fields, so the outcome depends only on the old
	 * password and the new value.
	 */
	private static void change(Activity modify, String old, String pwd) {
		((EditText) modify.findViewById(R.id.old_password_et)).setText(old);
		((EditText) modify.findViewById(R.id.modify_password_et)).setText(pwd);
		((EditText) modify.findViewById(R.id.modify_password_et_l)).setText(pwd);
		modify.findViewById(R.id.modify_password_confirm).performClick();
	}
}
