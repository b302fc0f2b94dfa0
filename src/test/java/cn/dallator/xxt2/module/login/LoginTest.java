package cn.dallator.xxt2.module.login;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;

import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.module.login.activity.LoginActivity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.setting.activity.SettingActivity;

public class LoginTest extends ServerTest {

	@Test
	public void teacherWithOneIdentityReachesTheHomeTabs() throws Exception {
		LoginActivity login = login("13800000001", "123456");
		Intent next = nextStarted(login);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		waitFor(() -> true);
		assertEquals(Arrays.asList(XXTActivity.class, CommonWorkActivity.class, ContactGroupActivity.class,
				SettingActivity.class), tabs(main));
	}
}
