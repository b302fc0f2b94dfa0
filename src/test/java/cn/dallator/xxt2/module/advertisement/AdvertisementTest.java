/*
 * Tests how ads from the stub server appear on a homework's detail screen and persist in the local
 * ad table, and how the news carousel shows top stories. The first test edits the server's store
 * and moves the stored ads' time back a day to step through the once-a-day refresh. settled drains
 * the serial request queue, so each check sees a screen whose requests have been answered. The
 * class runs with native graphics, and one test switches to legacy.
 */
package cn.dallator.xxt2.module.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.framework.pojos.holder.base.CommonItemHolder;
import cn.dallator.xxt2.module.advertisement.biz.AdvertisementBiz;
import cn.dallator.xxt2.module.advertisement.pojo.AdvResult;
import cn.dallator.xxt2.module.common.activity.WebViewAcitvity;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.news.activity.TeachFragment;
import cn.dallator.xxt2.module.news.activity.TeachInfoActivity;
import cn.dallator.xxt2.module.news.biz.TeachInfoBiz;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult;

/** Native graphics: as on a phone, decoding the missing loading image (-1) of the message screen gives null. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertisementTest extends ServerTest {

	@Test
	public void aReceivedHomeworkShowsTheSchoolsAdsFetchedOnceADayAndATapOpensOne() throws Exception {
		// Logs in and sets up the home tabs first. The homework screen is then built directly from
		// the intent that openHomework makes.
		Robolectric.buildActivity(MainTabActivity.class, nextStarted(login("13900000001", "123456"))).setup();
		BoxInfoActivity box = openHomework();
		// Waiting for the ad body text means the ad request has been answered, so the title and
		// image caption can be asserted at once.
		waitFor(() -> text(box, R.id.text_context).equals("家庭教育讲座本周六开讲"));
		assertEquals("暑期夏令营报名", text(box, R.id.txt_title));
		assertEquals("七天六夜，名额有限", text(box, R.id.txt_img_context));
		box.findViewById(R.id.img_contxt_layout).performClick();
		Intent web = nextStarted(box);
		assertEquals(WebViewAcitvity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.adv-host.example/camp", web.getStringExtra("url"));
		// The tap opens a web screen with the ad's link as the url extra and 2 as the type extra.
		assertEquals(2, web.getIntExtra("type", 0));

		// The next day it asks again and stores what the school shows now.
		AdvertisementBiz ads = new AdvertisementBiz(box);
		// After this change to the first ad's Title, a screen shows the new text only if it asked
		// the server again.
		server.store.list("ads").get(0).getAsJsonObject().addProperty("Title", "家长会改到周五");
		// The stored ads now look a day old, so the next open fetches them again.
		yesterday();
		assertEquals("家长会改到周五", text(settled(openHomework()), R.id.text_context));

		// The campaign ends: the same day, the stored ads are shown without asking again.
		server.store.data.add("ads", new JsonArray());
		assertEquals("家长会改到周五", text(settled(openHomework()), R.id.text_context));
		assertNotNull(ads.selADV(1));

		// The next day the ended ads are dropped.
		yesterday();
		// Another day back makes this open fetch again, and the empty answer leaves no ad of type
		// 1 or 2.
		settled(openHomework());
		assertNull(ads.selADV(1));
		assertNull(ads.selADV(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void theNewsCarouselShowsThePicturesOfTheTopStories() throws Exception {
		Robolectric.buildActivity(MainTabActivity.class, nextStarted(login("13800000001", "123456"))).setup();
		TeachInfoActivity host = Robolectric.buildActivity(TeachInfoActivity.class).setup().get();
		TeachInfoBiz biz = new TeachInfoBiz(host);
		// Three items are stored under type "7" before the fragment exists. Only two have Istop
		// "1", and the pager count of 2 below shows that only those become pages.
		biz.insertNewsList(Arrays.asList(news("n1", "1", "开学典礼", "%23CC3333"), news("n2", "1", "运动会", "%2333CC33"),
				news("n3", "0", "家长会通知", null)), "7"); // stored by an earlier visit
		TeachFragment fragment = new TeachFragment(host, null, "7", biz, host.getPreferencesHelper());
		CommonItemHolder holder = new CommonItemHolder();
		holder.type = "7";
		// The holder's type "7" matches the type the news list was stored under.
		fragment.setActivity(host, holder);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.teach_fragment_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Polls until the first page's background is a BitmapDrawable whose bitmap is 320 wide,
		// that is, until the picture from the item's Pic address has been fetched and set.
		waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) pager.getChildAt(0).getBackground()).getBitmap().getWidth() == 320);
	}

	private static NewsListResult.NewsList news(String id, String top, String title, String color) {
		NewsListResult.NewsList news = new NewsListResult.NewsList();
		news.Newsid = id;
		news.Istop = top;
		news.Title = title;
		// An item without a colour has no picture, and the others get a Pic address that carries
		// the colour as its query value.
		news.Pic = color == null ? null : "http://media1.adv-host.example:89/adv/image.aspx?color=" + color;
		news.Createtime = "2016-09-01 08:00:00";
		return news;
	}

	/** Moves the stored ads' day back by one. */
	private static void yesterday() throws Exception {
		// Only the first row's time is read, so at least one ad must be stored or get(0) throws.
		// The value is parsed as a number, reduced by 86400 (500000 becomes 413600) and written to
		// every row, since the update has no where clause.
		Dao<AdvResult.Adv, Integer> dao = new SqliteHelper(RuntimeEnvironment.getApplication()).getAdvDao();
		UpdateBuilder<AdvResult.Adv, Integer> update = dao.updateBuilder();
		update.updateColumnValue("time", String.valueOf(Long.parseLong(dao.queryForAll().get(0).time) - 86400));
		update.update();
	}

	/** Opens a homework from the inbox (action 1), as the inbox list does. */
	private static BoxInfoActivity openHomework() {
		MessageData data = new MessageData();
		data.functionName = "布置作业";
		data.sendType = 1;
		data.status = 2;
		data.sendedName = "王芳";
		data.content = "{\"Msgcontent\":\"作业：朗读课文三遍\"}";
		// The date is the current time in seconds, so the homework counts as received now.
		data.date = String.valueOf(System.currentTimeMillis() / 1000);
		data.Mid = "m-ad";
		// The same extras the inbox list passes: action 1, the message itself, and the two flags.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxInfoActivity.class)
				.putExtra("action", 1).putExtra("messageData", data).putExtra("flag_data", false)
				.putExtra("flag_state", 0);
		return Robolectric.buildActivity(BoxInfoActivity.class, intent).setup().get();
	}

	/** Returns the screen once every request sent so far has been answered and handed to it. */
	private static <T extends Activity> T settled(T activity) throws Exception {
		// The same drain as stopServer but limited to 15 seconds. The idle afterwards delivers the
		// results that the tasks posted to the main looper.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(15, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
