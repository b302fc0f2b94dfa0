package cn.dallator.xxt2.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.login.activity.LoginActivity;
import cn.dallator.xxt2.module.setting.activity.PlugActivity;

public class SettingTest extends SettingsBase {

	@Test
	public void parentSwitchesNoticesSeesPointsAndLogsOut() throws Exception {
		final Activity settings = settingsOf("13900000001", "123456");
		PreferencesHelper prefs = new PreferencesHelper(settings);
		waitFor(() -> "120个".equals(((TextView) settings.findViewById(R.id.set_point)).getText().toString()));
		settings.findViewById(R.id.recive_message_layout).performClick();
		assertFalse(prefs.getBoolean("receive_notice_13900000001", true));
		settings.findViewById(R.id.activity_set_plug_l).performClick();
		assertEquals(PlugActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		settings.findViewById(R.id.clear_relogin).performClick();
		tapInDialog("确定");
		Intent login = nextStarted(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isLogout", false));
		assertEquals("", prefs.getString("select_identityId", ""));
	}
}
