/*
 * Drives the daily-meal feature against the "daily" store of the test server. Teachers publish
 * menus and photos from the calendar and the edit screen, while parents read meals by day and meal
 * type, vote, comment and open photos. Helpers seed meals straight into server.store and read them
 * back with serverMeal. A stub media provider and takePhoto stand in for the camera, and parcelled
 * copies intents through a Parcel as the system would. Screens load data asynchronously, so tests
 * poll with waitFor, and several checks compare a screen's counters with the server's JSON after
 * an action.
 */
package cn.dallator.xxt2.module.dailyfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.dailyfood.activity.AddFoodActivity;
import cn.dallator.xxt2.module.dailyfood.activity.FoodActivity;
import cn.dallator.xxt2.module.dailyfood.activity.FoodCommentActivity;
import cn.dallator.xxt2.module.dailyfood.activity.ImagePagerActivity;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarActivity;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarView;
import cn.dallator.xxt2.utils.convert.DateUtil;

public class FoodTest extends ServerTest {

	/** The media store of a device with an SD card: it takes the camera's output file. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The intent as the other screen gets it: its extras copied through a Parcel, as the system does. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel is rewound before reading, since createFromParcel reads from the current
		// position, which is at the end after writing.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/** Picks an entry of the list dialog (SettingDialog) shown last. */
	private static void pick(String label) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.seting_dialog_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter item itself is compared with the label, and every match is clicked, not
			// just the first.
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
	}

	/** Answers the camera the screen opened with a photo, then the photo screen (DealPicActivity) with its path. */
	private static void takePhoto(Activity activity) throws Exception {
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// EXTRA_OUTPUT names where the screen expects the photo; an 8x8 RGB JPEG is written there
		// after creating its folders.
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "jpg", file);
		// The camera is answered with no data. The screen then starts the photo screen for result,
		// and that is answered with the file's path.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult deal = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(deal.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
	}

	private static void camera() {
		// Mounted external storage and the stub provider under MediaStore's authority are what the
		// camera-using screens need.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private static void offline() {
		// With no active network, the screens take their offline paths.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	private static GridView grid(CalendarActivity calendar) {
		// The flipper's first child is the month view, and its second child is the grid of day
		// cells.
		return (GridView) ((LinearLayout) ((ViewFlipper) calendar.findViewById(R.id.flipper)).getChildAt(0)).getChildAt(1);
	}

	private static int todayCell(GridView grid) {
		// getStartPositon is the cell of day 1, so today is start plus day minus 1; for a start of
		// 3 on the 15th, that gives cell 17.
		return ((CalendarView) grid.getAdapter()).getStartPositon() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
	}

	/** The marks (菜 dishes, 图 photos) of today's cell of the month shown. */
	private static String todayMark(CalendarActivity calendar) {
		GridView grid = grid(calendar);
		// The second child of a day cell holds its marks.
		return ((TextView) ((LinearLayout) grid.getAdapter().getView(todayCell(grid), null, grid)).getChildAt(1)).getText()
				.toString();
	}

	/** Waits for the screen's meal request to be answered (the layout's buttons are enabled before it is). */
	private static void loaded(FoodActivity food) throws Exception {
		waitFor(() -> food.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
	}

	/** Waits for a meal page (of those the pager holds) to show the dishes, and returns it. */
	private static View page(FoodActivity food, String dishes) throws Exception {
		ViewPager pager = (ViewPager) food.findViewById(R.id.food_viewpager);
		View[] found = new View[1];
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms so the pager and image loading move on.
			// found keeps a visible page, from either the image layout or the no-image layout,
			// whose text matches.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int i = 0; i < pager.getChildCount(); i++) {
				for (int id : new int[] {R.id.food_context, R.id.food_context_noimg}) {
					TextView t = (TextView) pager.getChildAt(i).findViewById(id);
					found[0] = t.isShown() && dishes.equals(t.getText().toString()) ? pager.getChildAt(i) : found[0];
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Calendar day(int offset) {
		Calendar c = Calendar.getInstance();
		// The offset is in days, negative for past days.
		c.add(Calendar.DATE, offset);
		return c;
	}

	private static String date(int offset) {
		// The yyyy-MM-dd format is the one the server's Mealdate uses, so serverMeal can match on
		// it.
		return new SimpleDateFormat("yyyy-MM-dd").format(day(offset).getTime());
	}

	private JsonObject serverMeal(String date) {
		for (Object o : server.store.data.getAsJsonObject("daily").getAsJsonArray("meals")) {
			if (((JsonObject) o).get("Mealdate").getAsString().equals(date)) {
				return (JsonObject) o;
			}
		}
		// Returns null when the server has no meal for the date, as menuEditChecks expects after a
		// refused save.
		return null;
	}

	/** Puts a school meal on the server: one item of the type with the dishes and the number of photos. */
	private JsonObject seedMeal(int offset, int type, String dishes, int photos) {
		// The meal is written in lenient single-quoted JSON that Gson accepts, with school 1001,
		// no votes or posts, and one item of the given type.
		JsonObject meal = JsonParser.parseString("{Schoolid:'1001',Lastdate:'',Goods:0,Bads:0,Userid:'t1',Posts:[],"
				+ "voters:[],Items:[{Itemname:'餐',Itemtype:" + type + ",Pics:[],Contents:[]}]}").getAsJsonObject();
		meal.addProperty("Mealdate", date(offset));
		JsonObject item = meal.getAsJsonArray("Items").get(0).getAsJsonObject();
		for (String dish : dishes.split(",")) {
			// Each comma-separated dish becomes one Contents entry, so "面条,青菜" gives two.
			item.getAsJsonArray("Contents").add(JsonParser.parseString("{Item:'" + dish + "'}"));
		}
		for (int i = 0; i < photos; i++) {
			// Photo URLs are numbered p0.jpg, p1.jpg and so on.
			item.getAsJsonArray("Pics").add(JsonParser.parseString("{Url:'p" + i + ".jpg'}"));
		}
		server.store.data.getAsJsonObject("daily").getAsJsonArray("meals").add(meal);
		// The object returned is the one stored, so later edits to it change the server's data, as
		// offlineShowsTheLatestCachedDay does with Goods and Posts.
		return meal;
	}

	@Test
	public void teacherPublishesLunchThenParentSeesItVotesOnceAndComments() throws Exception {
		camera();
		signIn("13800000001");
		CalendarActivity calendar = open(CalendarActivity.class, new Intent().putExtra("type", 1));
		waitFor(() -> calendar.findViewById(R.id.food_photograph).isEnabled());
		// Tapping today's cell starts the edit screen for result.
		grid(calendar).performItemClick(null, todayCell(grid(calendar)), 0);
		IntentForResult edit = shadowOf(calendar).getNextStartedActivityForResult();
		AddFoodActivity add = open(AddFoodActivity.class, edit.intent);
		waitFor(() -> add.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
		add.findViewById(R.id.food_select_item_jbtn).performClick();
		pick("午餐");
		// The view with id 400 is the edit screen's menu field, and clicking 500 opens the camera
		// that takePhoto answers.
		type(add, 400, "米饭,番茄炒蛋");
		add.findViewById(500).performClick();
		takePhoto(add);
		waitFor(() -> toast("图片保存成功"));
		add.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(add::isFinishing);
		assertTrue(toast("保存成功"));
		// Robolectric does not route results by itself, so the edit screen's result is handed back
		// to the calendar here.
		shadowOf(calendar).receiveResult(edit.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("菜 图", todayMark(calendar));
		JsonObject lunch = serverMeal(date(0)).getAsJsonArray("Items").get(0).getAsJsonObject();
		// The lunch item has Itemtype 2, and the typed text was split into one Contents entry per
		// dish.
		assertEquals("2 [{\"Item\":\"米饭\"},{\"Item\":\"番茄炒蛋\"}]", lunch.get("Itemtype") + " " + lunch.get("Contents"));
		String photo = lunch.getAsJsonArray("Pics").get(0).getAsJsonObject().get("Url").getAsString();

		signIn("13900000001");
		FoodActivity food = open(FoodActivity.class, null);
		loaded(food);
		food.findViewById(R.id.txt_lunch).performClick();
		page(food, "米饭,番茄炒蛋").findViewById(R.id.food_img1).performClick();
		Intent full = shadowOf(food).getNextStartedActivity();
		// The full-size URL asks for thumbnail=0 with the key of the uploaded photo.
		assertTrue(full.getStringArrayExtra("imageurl")[0].contains("thumbnail=0&key=" + photo));
		ImagePagerActivity viewer = open(ImagePagerActivity.class, full);
		waitFor(() -> viewer.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(((ImageView) viewer.findViewById(R.id.image)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		food.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> "1".equals(text(food, R.id.praise_txt)));
		// The second praise and the anger after it are both ignored, so one vote per day remains
		// and the server's Goods is 1.
		food.findViewById(R.id.praise_btn).performClick();
		food.findViewById(R.id.anger_btn).performClick();
		// This waitFor, whose condition already holds, gives pending replies a turn before the
		// counters are read.
		waitFor(() -> true);
		assertEquals("1 0 1", text(food, R.id.praise_txt) + " " + text(food, R.id.anger_txt) + " "
				+ serverMeal(date(0)).get("Goods"));

		food.findViewById(R.id.reply_btn).performClick();
		IntentForResult commenting = shadowOf(food).getNextStartedActivityForResult();
		// Both directions go through parcelled, so the screens get copied extras just as they
		// would from the system.
		FoodCommentActivity comment = open(FoodCommentActivity.class, parcelled(commenting.intent));
		type(comment, R.id.food_comment_et, "番茄炒蛋很好吃");
		comment.findViewById(R.id.food_comment_btn).performClick();
		ListView posts = (ListView) comment.findViewById(R.id.food_comment_list);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
		comment.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The back key sets the comment screen's result; it is passed on with code 1, and the food
		// screen's reply count becomes 1.
		shadowOf(food).receiveResult(commenting.intent, 1, parcelled(shadowOf(comment).getResultIntent()));
		assertEquals("1", text(food, R.id.reply_txt));
		JsonObject post = serverMeal(date(0)).getAsJsonArray("Posts").get(0).getAsJsonObject();
		assertEquals("番茄炒蛋很好吃 王小明", post.get("Content").getAsString() + " " + post.get("Username").getAsString());
	}

	@Test
	public void quickPhotoForTheCurrentMealStopsAtThree() throws Exception {
		camera();
		signIn("13800000001");
		// getFoodTime picks the meal of the current time of day. With two photos seeded, the quick
		// photo adds the third, after which the button turns off.
		JsonObject meal = seedMeal(0, new CalendarActivity().getFoodTime(), "粥", 2);
		CalendarActivity calendar = open(CalendarActivity.class, new Intent().putExtra("type", 1));
		waitFor(() -> calendar.findViewById(R.id.food_photograph).isEnabled());
		calendar.findViewById(R.id.food_photograph).performClick();
		takePhoto(calendar);
		waitFor(() -> toast("保存成功"));
		assertFalse(calendar.findViewById(R.id.food_photograph).isEnabled());
		assertTrue(todayMark(calendar).contains("图"));
		JsonObject item = meal.getAsJsonArray("Items").get(0).getAsJsonObject();
		assertEquals("[{\"Item\":\"粥\"}] 3", item.get("Contents") + " " + item.getAsJsonArray("Pics").size());
	}

	@Test
	public void dayArrowsTabsCalendarAndMoreComments() throws Exception {
		JsonObject meal = seedMeal(-1, 4, "面条,青菜", 0);
		// Twelve posts are added with Postid from 12 down to 1.
		for (int i = 12; i >= 1; i--) {
			meal.getAsJsonArray("Posts").add(JsonParser.parseString("{Postid:'" + i + "',Content:'c',Username:'u'}"));
		}
		signIn("13900000001");
		FoodActivity food = open(FoodActivity.class, null);
		waitFor(() -> food.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
		// Commenting stays off for today, which has no meal; the seeded meal is yesterday's.
		assertFalse(food.findViewById(R.id.reply_btn).isEnabled());
		food.findViewById(R.id.leftBn).performClick();
		assertEquals(new SimpleDateFormat("MM月dd日").format(day(-1).getTime()), text(food, R.id.date));
		waitFor(() -> "12".equals(text(food, R.id.reply_txt)));
		food.findViewById(R.id.txt_dinner).performClick();
		page(food, "面条,青菜");
		ListView replies = (ListView) food.findViewById(R.id.replyList);
		// Only 10 replies show at first. "More" loads the remaining 2 and then hides itself.
		assertEquals(10, replies.getAdapter().getCount());
		food.findViewById(R.id.more_linear).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 12);
		assertEquals(View.GONE, food.findViewById(R.id.more_linear).getVisibility());

		food.findViewById(R.id.top_bar_right_btn).performClick();
		IntentForResult picking = shadowOf(food).getNextStartedActivityForResult();
		CalendarActivity calendar = open(CalendarActivity.class, parcelled(picking.intent));
		grid(calendar).performItemClick(null, todayCell(grid(calendar)), 0);
		// Picking a day finishes the calendar, and its result with code 0 brings the food screen
		// back to today, which has 0 comments.
		assertTrue(calendar.isFinishing());
		shadowOf(food).receiveResult(picking.intent, 0, shadowOf(calendar).getResultIntent());
		waitFor(() -> "0".equals(text(food, R.id.reply_txt)));
		assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), text(food, R.id.date));
	}

	@Test
	public void offlineShowsTheLatestCachedDay() throws Exception {
		JsonObject meal = seedMeal(0, 2, "米饭", 0);
		signIn("13900000001");
		FoodActivity first = open(FoodActivity.class, null);
		loaded(first);
		assertTrue(first.findViewById(R.id.reply_btn).isEnabled());
		// The server is changed after the first load. The second screen fetches the new values,
		// and the offline third one can only show them from the cache.
		meal.addProperty("Goods", 5);
		meal.getAsJsonArray("Posts").add(JsonParser.parseString("{Postid:'1',Content:'好',Username:'u'}"));
		FoodActivity second = open(FoodActivity.class, null);
		waitFor(() -> "5".equals(text(second, R.id.praise_txt)));
		offline();
		FoodActivity cached = open(FoodActivity.class, null);
		assertEquals("5 1", text(cached, R.id.praise_txt) + " " + text(cached, R.id.reply_txt));
		cached.findViewById(R.id.praise_btn).performClick();
		// Voting while offline is refused with a toast.
		assertTrue(toast("无网络连接"));
	}

	@Test
	public void aSecondVoteIsRefusedAndCommentsAreChecked() throws Exception {
		seedMeal(0, 2, "米饭", 0);
		signIn("13900000001");
		FoodActivity food = open(FoodActivity.class, null);
		loaded(food);
		assertTrue(food.findViewById(R.id.reply_btn).isEnabled());
		food.findViewById(R.id.anger_btn).performClick();
		waitFor(() -> "1".equals(text(food, R.id.anger_txt)));
		// Another phone of the same parent: it has no vote of its own stored for the day.
		new PreferencesHelper(food).setString(DateUtil.getLongTime(new Date()) + "1001", "");
		// With its stored vote for the day cleared, this screen lets the user vote again, and the
		// server is what refuses it.
		FoodActivity other = open(FoodActivity.class, null);
		loaded(other);
		assertTrue(other.findViewById(R.id.reply_btn).isEnabled());
		other.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> toast("失败"));
		// After the refusal the counters stay at 0 praise and 1 anger.
		assertEquals("0 1", text(other, R.id.praise_txt) + " " + text(other, R.id.anger_txt));

		Intent args = new Intent().putExtra("posts", new ArrayList<Object>()).putExtra("name", "王小明")
				.putExtra("schoolid", "1001").putExtra("date", DateUtil.getLongTime(new Date()));
		FoodCommentActivity comment = open(FoodCommentActivity.class, args);
		View send = comment.findViewById(R.id.food_comment_btn);
		type(comment, R.id.food_comment_et, "  ");
		send.performClick();
		assertTrue(toast("内容不能为空"));
		// A text of 251 repeats of one Chinese character is refused with the 500-character
		// message.
		type(comment, R.id.food_comment_et, new String(new char[251]).replace('\0', '好'));
		send.performClick();
		assertTrue(toast("字数必须少于500字符"));
		type(comment, R.id.food_comment_et, "好");
		send.performClick();
		// A second tap while the first comment is still being sent only shows the please-wait
		// toast.
		send.performClick();
		assertTrue(toast("请稍后..."));
		// Commenting on yesterday, which has no menu, fails on the server.
		FoodCommentActivity noMenu = open(FoodCommentActivity.class,
				args.putExtra("date", DateUtil.getLongTime(day(-1).getTime())));
		type(noMenu, R.id.food_comment_et, "好");
		noMenu.findViewById(R.id.food_comment_btn).performClick();
		waitFor(() -> toast("评论失败"));
	}

	@Test
	public void menuEditChecks() throws Exception {
		JsonObject tomorrowsMeal = seedMeal(1, 0, "粥", 0);
		signIn("13800000001");
		Calendar c = day(0);
		Intent args = new Intent().putExtra("schoolid", "1001").putExtra("foodTime", 0).putExtra("date",
				c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		AddFoodActivity today = open(AddFoodActivity.class, args);
		waitFor(() -> today.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
		today.findViewById(R.id.top_bar_right_btn).performClick();
		// Saving with no menu items is refused before anything is sent.
		assertTrue(toast("请添加餐单内容"));
		today.findViewById(R.id.food_select_item_jbtn).performClick();
		pick("早餐");
		// 401 characters exceed the 400-character limit, and the server still has no meal for
		// today afterwards.
		type(today, 400, new String(new char[401]).replace('\0', 'a'));
		today.findViewById(R.id.top_bar_right_btn).performClick();
		assertTrue(toast("字数必须少于400字符"));
		assertEquals(null, serverMeal(date(0)));

		c = day(1);
		args.putExtra("date", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		AddFoodActivity tomorrow = open(AddFoodActivity.class, args);
		waitFor(() -> tomorrow.findViewById(400) != null);
		tomorrow.findViewById(300).performClick();
		// Field 400 shows tomorrow's seeded item; 300 removes it once the dialog's positive
		// button, which is -1, confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		waitFor(() -> tomorrow.findViewById(400) == null);
		tomorrow.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(tomorrow::isFinishing);
		// Saving the now empty menu removes the item on the server.
		assertEquals(0, tomorrowsMeal.getAsJsonArray("Items").size());

		offline();
		AddFoodActivity off = open(AddFoodActivity.class, args);
		off.findViewById(R.id.food_select_item_jbtn).performClick();
		pick("晚餐");
		type(off, 400, "面条");
		off.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(() -> true);
		// Offline, saving does not finish the screen.
		assertFalse(off.isFinishing());
	}
}
