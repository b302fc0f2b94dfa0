/*
 * Drives the login screens under Robolectric against the server that ServerTest provides. Each
 * flow builds an activity, fills its fields and clicks, then builds the next activity from the
 * Intent the previous one started, so screens are chained by their Intents rather than by a
 * running task. Checks that need no network are asserted right after the click, while answers from
 * the server are polled with waitFor. Outcomes are read from started Intents, toasts, dialogs and
 * the identity saved through PreferencesHelper.
 */
package cn.dallator.xxt2.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.manager.M_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.security.S_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.activity.officer.O_ContactGroupActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactDetailActivity;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.module.login.activity.FixPasswordActivity;
import cn.dallator.xxt2.module.login.activity.ForgetPassword;
import cn.dallator.xxt2.module.login.activity.LoginActivity;
import cn.dallator.xxt2.module.login.activity.PwdSendResultDialog;
import cn.dallator.xxt2.module.login.activity.RegisterActivity;
import cn.dallator.xxt2.module.login.activity.VerifyActivity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.main.activity.SelectIdentity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.activity.security.S_ContactDetailActivity;
import cn.dallator.xxt2.module.setting.activity.SettingActivity;
import cn.dallator.xxt2.module.setting.activity.manager.M_SettingActivity;
import cn.dallator.xxt2.module.setting.activity.officer.O_SettingActivity;

/**
 * server, login, home, tabs, nextStarted, waitFor and clickInLatestDialog come from ServerTest,
 * and the mobiles used below must match accounts held in server.store.
 */
public class LoginTest extends ServerTest {

	/**
	 * Each mobile logs in as a different role, and the home tabs are compared in order. The first
	 * tab is always XXTActivity and only work, contacts and settings vary: 13800000004 gets the O_
	 * variant of all three, while 13900000001 keeps the plain ones with ContactDetailActivity.
	 */
	@Test
	public void eachRoleReachesItsHomeTabs() throws Exception {
		assertEquals(Arrays.asList(XXTActivity.class, CommonWorkActivity.class, ContactGroupActivity.class,
				SettingActivity.class), tabs(home("13800000001")));
		assertEquals(Arrays.asList(XXTActivity.class, M_CommonWorkActivity.class, ContactGroupActivity.class,
				M_SettingActivity.class), tabs(home("13800000003")));
		assertEquals(Arrays.asList(XXTActivity.class, O_CommonWorkActivity.class, O_ContactGroupActivity.class,
				O_SettingActivity.class), tabs(home("13800000004")));
		assertEquals(Arrays.asList(XXTActivity.class, CommonWorkActivity.class, ContactDetailActivity.class,
				SettingActivity.class), tabs(home("13900000001")));
		assertEquals(Arrays.asList(XXTActivity.class, S_CommonWorkActivity.class, S_ContactDetailActivity.class,
				SettingActivity.class), tabs(home("13900000009")));
	}

	/**
	 * 13800000002 holds more than one identity, so login starts SelectIdentity rather than the
	 * main tabs. Entering without paging takes page 0, which the saved id "t2" and isTeacher
	 * confirm.
	 */
	@Test
	public void severalIdentitiesArePickedInSelectIdentity() throws Exception {
		Intent next = nextStarted(login("13800000002", "123456"));
		assertEquals(SelectIdentity.class.getName(), next.getComponent().getClassName());
		SelectIdentity select = Robolectric.buildActivity(SelectIdentity.class, next).setup().get();
		// The condition always holds, so anything this call changes comes from waitFor itself, and
		// it runs before the entry button is pressed.
		waitFor(() -> true);
		select.findViewById(R.id.select_entryButton).performClick();
		Intent main = nextStarted(select);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		PreferencesHelper helper = new PreferencesHelper(select);
		assertEquals("t2", helper.getId());
		assertTrue(helper.isTeacher());
	}

	/**
	 * One LoginActivity serves every case, and each setForm call overwrites the fields the last
	 * one left. An empty number, a malformed number and an empty password are refused locally and
	 * at once. An unregistered number and a wrong password are refused by the server, so those
	 * toasts are polled.
	 */
	@Test
	public void loginFormChecksAndServerRefusals() throws Exception {
		LoginActivity login = login("", "123456");
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		setForm(login, "12345", "123456");
		// This toast has a custom layout, so its text is read from toastTv by latestToastView
		// instead of through getTextOfLatestToast.
		assertEquals("您输入的手机号码无效，请重新输入", latestToastView());
		setForm(login, "13800000001", "");
		assertEquals("密码不能为空.", ShadowToast.getTextOfLatestToast());
		setForm(login, "13700000000", "123456");
		waitFor(() -> "您输入的手机号不在登记列表中.".equals(ShadowToast.getTextOfLatestToast()));
		setForm(login, "13800000001", "654321");
		waitFor(() -> "您输入的密码有误，请重新填写.".equals(ShadowToast.getTextOfLatestToast()));
		// The wrong password leaves the password field emptied and no screen started.
		assertEquals("", ((EditText) login.findViewById(R.id.login_number_et)).getText().toString());
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the click raises a dialog instead of reaching the server, and
		// cancelling that dialog must still start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		setForm(login, "13800000001", "123456");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		clickInLatestDialog("取消");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Sets both fields and presses login on the given activity, the same steps a user takes. It
	 * waits for nothing, so callers poll for server answers themselves.
	 */
	private static void setForm(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.phone_number_et)).setText(mobile);
		((EditText) login.findViewById(R.id.login_number_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Throws NullPointerException when there is no latest toast, or when it has no custom view or
	 * no toastTv inside it.
	 */
	private static String latestToastView() {
		return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTv))
				.getText().toString();
	}

	/**
	 * Login's link opens RegisterActivity. Confirming its dialog opens VerifyActivity, which
	 * refuses a wrong code and accepts the stored one by opening FixPasswordActivity, and saving
	 * there returns to LoginActivity. A later login with the new password that reaches
	 * MainTabActivity shows the server kept the new password.
	 */
	@Test
	public void passwordIsResetBySmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.get_login_number).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
		((EditText) register.findViewById(R.id.register_phone_number)).setText("13900000001");
		register.findViewById(R.id.register_next).performClick();
		clickInLatestDialog(register.getString(R.string.comm_comfirm));
		// The first code typed is sure to differ from the stored one: if the server holds "000000"
		// the test types "111111", and otherwise it types "000000".
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, nextStarted(register)).setup().get();
		((EditText) verify.findViewById(R.id.verify_number)).setText("000000".equals(code()) ? "111111" : "000000");
		verify.findViewById(R.id.verify_next).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(verify).getNextStartedActivity());
		((EditText) verify.findViewById(R.id.verify_number)).setText(code());
		verify.findViewById(R.id.verify_next).performClick();
		FixPasswordActivity fix = Robolectric.buildActivity(FixPasswordActivity.class, nextStarted(verify)).setup().get();
		((EditText) fix.findViewById(R.id.set_password)).setText("654321");
		fix.findViewById(R.id.set_psw_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(fix).getComponent().getClassName());
		assertEquals(MainTabActivity.class.getName(),
				nextStarted(login("13900000001", "654321")).getComponent().getClassName());
	}

	/**
	 * The expected code is read from the server's store under the mobile that asked for it, so no
	 * SMS has to be caught.
	 */
	private String code() {
		return server.store.verifyCodes.get("13900000001");
	}

	/**
	 * Marking the account as logged in elsewhere on the server makes the next screen that talks to
	 * it raise a dialog. Confirming that dialog returns to LoginActivity with the mobile in the
	 * "mobile" extra and the saved id cleared.
	 */
	@Test
	public void loginElsewhereNoticeLogsOut() throws Exception {
		MainTabActivity main = home("13800000001");
		server.store.loginElsewhere("13800000001");
		Activity work = Robolectric.buildActivity(CommonWorkActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		clickInLatestDialog(work.getString(R.string.certain));
		Intent next = nextStarted(work);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("mobile"));
		assertEquals("", new PreferencesHelper(main).getId());
	}

	/**
	 * The portrait at the top left of the work screen reopens SelectIdentity. Entering from page 1
	 * saves "p2" in place of the "t2" that page 0 gave. Confirming clear-and-relogin in
	 * SettingActivity then returns to LoginActivity and empties the saved id.
	 */
	@Test
	public void settingsLogOutAndPortraitSwitchesIdentity() throws Exception {
		SelectIdentity select = Robolectric.buildActivity(SelectIdentity.class, nextStarted(login("13800000002", "123456"))).setup().get();
		waitFor(() -> true);
		select.findViewById(R.id.select_entryButton).performClick();
		Robolectric.buildActivity(MainTabActivity.class, nextStarted(select)).setup();
		Activity work = Robolectric.buildActivity(CommonWorkActivity.class).setup().get();
		work.findViewById(R.id.top_bar_left_img).performClick();
		Intent selectAgain = nextStarted(work);
		assertEquals(SelectIdentity.class.getName(), selectAgain.getComponent().getClassName());
		select = Robolectric.buildActivity(SelectIdentity.class, selectAgain).setup().get();
		((cn.dallator.xxt2.view.widget.ScrollPager) select.findViewById(R.id.select_pager)).scrollToPage(1);
		select.findViewById(R.id.select_entryButton).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted(select).getComponent().getClassName());
		assertEquals("p2", new PreferencesHelper(select).getId());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.clear_relogin).performClick();
		clickInLatestDialog("确定");
		assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
		assertEquals("", new PreferencesHelper(setting).getId());
	}

	/**
	 * A three-character password fails the 6 to 16 length check before anything is sent. A valid
	 * one goes out as a single SMS whose text is "pwd:" followed by the password.
	 */
	@Test
	public void forgetPasswordSendsTheNewPasswordBySms() throws Exception {
		ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
		((EditText) forget.findViewById(R.id.forget_password)).setText("123");
		forget.findViewById(R.id.forget_submit).performClick();
		assertEquals("密码位数必须在6-16之间.", ShadowToast.getTextOfLatestToast());
		((EditText) forget.findViewById(R.id.forget_password)).setText("654321");
		forget.findViewById(R.id.forget_submit).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("1069000000000000", sms.getDestinationAddress());
		assertEquals("pwd:654321", sms.getText());
		// Robolectric's SmsManager only records the message, so the sent PendingIntent is fired by
		// hand with RESULT_OK, as the system's delivery report would be. PwdSendResultDialog is
		// expected only after that.
		sms.getSentIntent().send(forget, Activity.RESULT_OK, null);
		assertEquals(PwdSendResultDialog.class.getName(), nextStarted(forget).getComponent().getClassName());
	}
}
