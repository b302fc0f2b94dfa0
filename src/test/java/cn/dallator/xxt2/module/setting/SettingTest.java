/*
 * Drives the settings tab of several logged-in accounts against the test server and checks what
 * each change leaves behind: preference keys, stored student rows, toasts and the next started
 * screen. Every test starts from settingsOf, which logs in for real and builds whichever settings
 * activity the home tabs name, so parent, manager and officer accounts each reach their own
 * activity class. Server-side effects are read back from server.store, and local ones through
 * PreferencesHelper under keys that end in a mobile number or an identity.
 */
package cn.dallator.xxt2.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.login.activity.LoginActivity;
import cn.dallator.xxt2.module.setting.activity.PlugActivity;
import cn.dallator.xxt2.module.setting.activity.manager.M_SettingActivity;
import cn.dallator.xxt2.module.setting.activity.officer.O_SettingActivity;

public class SettingTest extends SettingsBase {

	@Test
	public void parentSwitchesNoticesSeesPointsAndLogsOut() throws Exception {
		final Activity settings = settingsOf("13900000001", "123456");
		PreferencesHelper prefs = new PreferencesHelper(settings);
		// The points row fills in only after a server reply, so the test waits for the 120 before
		// it taps anything.
		waitFor(() -> "120个".equals(text(settings, R.id.set_point)));
		settings.findViewById(R.id.recive_message_layout).performClick();
		// The notice switch is stored per mobile number, and the default of true means this passes
		// only if the tap actually wrote false.
		assertFalse(prefs.getBoolean("receive_notice_13900000001", true));
		settings.findViewById(R.id.clear_relogin).performClick();
		// The logout confirmation is a dialog whose buttons have no ids, so the button is found by
		// its label.
		tapInDialog("确定");
		Intent login = nextStarted(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLogout", false));
		// Logout must leave no selected identity; note that a missing key also reads as empty
		// here.
		assertEquals("", prefs.getString("select_identityId", ""));
		assertTrue(prefs.isStopService()); // so the stopped message services don't start themselves again
	}

	@Test
	public void parentSetsRelationAndTurnsSmsRemindersOff() throws Exception {
		Activity settings = settingsOf("13900000001", "123456");
		settings.findViewById(R.id.set_relative_layout).performClick();
		// Row 1 of the relation dialog is the 妈妈 entry, as the checks below show: it appears on
		// the screen and on the first parent of student s1 on the server.
		pick(1);
		waitForToast("关系确认成功");
		assertEquals("妈妈", text(settings, R.id.set_relative_tv));
		assertEquals("妈妈", server.store.find("students", "Sid", "s1").getAsJsonArray("parents").get(0)
				.getAsJsonObject().get("Relativename").getAsString());
		settings.findViewById(R.id.set_accept_sms).performClick();
		waitForToast("设置成功");
		// Turning SMS off is written in two places, the server's student row and the preferences
		// under the mobile, both as the string "0".
		assertEquals("0", server.store.find("students", "Sid", "s1").get("Issms").getAsString());
		assertEquals("0", new PreferencesHelper(settings).getSMS("13900000001"));
	}

	@Test
	public void smsNeedsAPackageAndASecurityParentHasNoRelationRow() throws Exception {
		Activity settings = settingsOf("13900000003", "123456");
		settings.findViewById(R.id.set_accept_sms).performClick();
		// The SMS tap is refused with a toast for this account, and Issms on student s3 is left at
		// "0".
		waitForToast("您还没开通任何套餐服务");
		assertEquals("0", server.store.find("students", "Sid", "s3").get("Issms").getAsString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.set_relative_layout).getVisibility());
		// A second login in the same test builds a new settings screen; for this account the
		// relation row must be hidden.
		settings = settingsOf("13900000009", "123456");
		assertEquals(View.GONE, settings.findViewById(R.id.set_relative_layout).getVisibility());
	}

	@Test
	public void managerAndOfficerSettingsShowTheirOwnNameAndGroups() throws Exception {
		// Manager and officer accounts get their own settings classes from the same tab slot, and
		// the avatar label is built from the logged-in name.
		Activity manager = settingsOf("13800000003", "123456");
		assertTrue(manager instanceof M_SettingActivity);
		assertEquals("张校长的头像", text(manager, R.id.set_pic_tv));
		assertEquals(View.GONE, manager.findViewById(R.id.set_accept_sms).getVisibility());
		Activity officer = settingsOf("13800000004", "123456");
		assertTrue(officer instanceof O_SettingActivity);
		assertEquals("赵科长的头像", text(officer, R.id.set_pic_tv));
		assertEquals(View.VISIBLE, officer.findViewById(R.id.set_group_layout).getVisibility());
	}

	@Test
	public void plugSwitchesAreKeptPerIdentity() throws Exception {
		Activity settings = settingsOf("13900000001", "123456");
		settings.findViewById(R.id.activity_set_plug_l).performClick();
		Intent open = nextStarted(settings);
		// PlugActivity is built from the very intent the settings tap started.
		PlugActivity plug = Robolectric.buildActivity(PlugActivity.class, open).setup().get();
		assertEquals(View.GONE, plug.findViewById(R.id.activity_plug_teacher).getVisibility());
		plug.findViewById(R.id.parent_plug_homework).performClick();
		// The switch key ends in the identity, p1 here, so each identity keeps its own plug
		// choices.
		assertFalse(new PreferencesHelper(plug).getBoolean("set_show_homework_p1", true));
		// Rebuilding from the same intent shows the stored choice is read back on creation:
		// homework stays off and notice keeps its default of on.
		plug = Robolectric.buildActivity(PlugActivity.class, open).setup().get();
		assertFalse(((CheckBox) plug.findViewById(R.id.plug_homework_check_box)).isChecked());
		assertTrue(((CheckBox) plug.findViewById(R.id.plug_notice_check_box)).isChecked());
	}
}
