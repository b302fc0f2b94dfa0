/*
 * Checks the listen-word settings screen, which keeps its interval and per-count values per
 * signed-in identity. save fills both fields, presses save and returns the toast, and shown reads
 * both fields as "interval/count". Defaults show first, then two bad inputs are refused, and a
 * good save is read back through the business class and a new screen. A second identity still sees
 * the defaults.
 */
package cn.dallator.xxt2.module.listenword;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.listenword.activity.ListenwordSettingActivity;
import cn.dallator.xxt2.module.listenword.biz.ListenWordBiz;
import cn.dallator.xxt2.module.listenword.dao.ListenWordDao;
import cn.dallator.xxt2.module.listenword.entity.ListenWord;

public class ListenwordTest extends ServerTest {

	private static String save(ListenwordSettingActivity settings, String interval, String count) {
		((EditText) settings.findViewById(R.id.listenword_interval)).setText(interval);
		((EditText) settings.findViewById(R.id.listenword_PerCount)).setText(count);
		settings.findViewById(R.id.top_bar_right_btn).performClick();
		// The latest toast is the outcome of the save, whether an error or success.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String shown(ListenwordSettingActivity settings) {
		return ((EditText) settings.findViewById(R.id.listenword_interval)).getText() + "/"
				+ ((EditText) settings.findViewById(R.id.listenword_PerCount)).getText();
	}

	@Test
	public void settingsAreKeptPerIdentityForTheReadAloud() throws Exception {
		ListenWordDao.instance = null; // the app-wide DAO keeps the database of an earlier test's install
		signIn("13800000001");
		ListenwordSettingActivity settings = Robolectric.buildActivity(ListenwordSettingActivity.class).setup().get();
		// A new identity starts with an interval of 5 and a count of 2.
		assertEquals("5/2", shown(settings));
		assertEquals("参数不能为空！", save(settings, "", "3"));
		// A blank field is checked before the value, and zero is refused as not above 0.
		assertEquals("填写数字必须大于0！", save(settings, "3", "0"));
		assertEquals("保存成功！", save(settings, "3", "4"));
		// Reading through the business class shows that the values were stored, not just left in
		// the fields.
		ListenWord read = new ListenWordBiz(settings).getOne();
		assertEquals("3/4", read.getTimerInterval() + "/" + read.getPerMaxCount());
		assertEquals("3/4", shown(Robolectric.buildActivity(ListenwordSettingActivity.class).setup().get()));

		// After switching identity the screen shows the defaults again, so the saved 3/4 belongs
		// only to the first account.
		signIn("13900000001");
		assertEquals("5/2", shown(Robolectric.buildActivity(ListenwordSettingActivity.class).setup().get()));
	}
}
