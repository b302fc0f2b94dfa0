/*
 * Opens the update screen through settings and About, and checks what it offers against the
 * settings.update entry on the test server, which each test edits beforehand. The download test
 * sets dropAfter so the first attempt breaks partway. It then resumes from the button and compares
 * the file handed to the installer with the bytes the server serves.
 */
package cn.dallator.xxt2.module.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.setting.SettingsBase;
import cn.dallator.xxt2.module.setting.activity.AboutActivity;
import cn.dallator.xxt2.module.update.activity.AppUpdateActivity;
import cn.dallator.xxt2.utils.CommUtils;

public class UpdateTest extends SettingsBase {

	@Test
	public void anOfferedUpdateDownloadsWholeAfterAnInterruptedFirstTryAndGoesToTheInstaller() throws Exception {
		// appUpdateState is static and outlives a test, so it is reset here and again at the end;
		// otherwise the next test would start with this test's state.
		CommUtils.appUpdateState = 0;
		JsonObject update = server.store.data.getAsJsonObject("settings").getAsJsonObject("update");
		// The server cuts the first download after this many bytes and then removes the property,
		// as the check after the cut confirms.
		update.addProperty("dropAfter", 51200);
		Activity about = open(settingsOf("13900000001", "123456"), R.id.about_layout, AboutActivity.class);
		final AppUpdateActivity screen = open(about, R.id.update_version, AppUpdateActivity.class);
		waitFor(() -> "立即升级".equals(text(screen, R.id.app_txt)));
		assertEquals("V 2.50.0150", text(screen, R.id.txt_version));

		screen.findViewById(R.id.app_btn).performClick();
		// The screen shows 25% when the cut happens. After that, the first tap switches the label
		// to the continue text and the second resumes and finishes.
		waitFor(() -> "25%".equals(text(screen, R.id.app_downpor)));
		assertFalse("the first try was cut", update.has("dropAfter"));
		screen.findViewById(R.id.app_btn).performClick();
		assertEquals("继续下载", text(screen, R.id.app_txt));
		screen.findViewById(R.id.app_btn).performClick();
		Intent install = nextStarted(screen);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The installer gets the fixed update path. Its bytes must equal a fresh download, which
		// shows the resumed part was joined without gaps or repeats.
		assertEquals(Constant.Common.YOUJIAOUPDATE_PATH, apk.getPath());
		assertArrayEquals(apkFromServer(), Files.readAllBytes(apk.toPath()));
		CommUtils.appUpdateState = 0;
	}

	@Test
	public void theSameVersionIsNotOfferedForDownload() throws Exception {
		// The server's version is set to 2.1, and the wait below shows the screen treats it as the
		// installed version.
		server.store.data.getAsJsonObject("settings").getAsJsonObject("update").addProperty("version", "2.1");
		Activity about = open(settingsOf("13900000001", "123456"), R.id.about_layout, AboutActivity.class);
		final AppUpdateActivity screen = open(about, R.id.update_version, AppUpdateActivity.class);
		waitFor(() -> "已经是最新版本".equals(text(screen, R.id.app_txt)));
		assertFalse(screen.findViewById(R.id.app_btn).isEnabled());
	}

	private byte[] apkFromServer() throws Exception {
		try (java.io.InputStream in = new java.net.URL("http://app.example/upgrade/xxt.apk").openStream()) {
			return in.readAllBytes();
		}
	}
}
