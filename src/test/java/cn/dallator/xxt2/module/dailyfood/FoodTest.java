package cn.dallator.xxt2.module.dailyfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.dailyfood.activity.AddFoodActivity;
import cn.dallator.xxt2.module.dailyfood.activity.FoodActivity;
import cn.dallator.xxt2.module.dailyfood.activity.FoodCommentActivity;
import cn.dallator.xxt2.module.dailyfood.activity.ImagePagerActivity;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarActivity;
import cn.dallator.xxt2.module.dailyfood.calendar.CalendarView;

public class FoodTest extends ServerTest {

	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Picks an entry of the SettingDialog shown last. */
	private static void pick(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.seting_dialog_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/** A device with an SD card and the media store that takes the camera's output file. */
	public static class Media extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	private static void camera() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Answers the camera the screen opened with a photo, then the photo screen (DealPicActivity) with its path. */
	private static void takePhoto(Activity activity) throws Exception {
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "jpg", file);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult deal = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(deal.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
	}

	private static GridView grid(CalendarActivity calendar) {
		return (GridView) ((LinearLayout) ((ViewFlipper) calendar.findViewById(R.id.flipper)).getChildAt(0)).getChildAt(1);
	}

	private static int todayCell(GridView grid) {
		return ((CalendarView) grid.getAdapter()).getStartPositon() + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
	}

	private static String mark(GridView grid, int cell) {
		return ((TextView) ((LinearLayout) grid.getAdapter().getView(cell, null, grid)).getChildAt(1)).getText().toString();
	}

	private JsonObject serverMeal(String date) {
		for (Object o : server.store.data.getAsJsonObject("daily").getAsJsonArray("meals")) {
			if (((JsonObject) o).get("Mealdate").getAsString().equals(date)) {
				return (JsonObject) o;
			}
		}
		return null;
	}

	/** The intent as another screen receives it: its extras copied through a Parcel, as the system does. */
	static Intent parcelled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The meal page (of those the pager holds) that shows the dishes. */
	private static View page(FoodActivity food, String dishes) throws Exception {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) food.findViewById(R.id.food_viewpager);
		View[] found = new View[1];
		waitFor(() -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			for (int i = 0; i < pager.getChildCount(); i++) {
				for (int id : new int[] {R.id.food_context, R.id.food_context_noimg}) {
					TextView t = (TextView) pager.getChildAt(i).findViewById(id);
					if (t.isShown() && dishes.equals(t.getText().toString())) {
						found[0] = pager.getChildAt(i);
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Puts a school meal on the server: one item of the type with the dishes and the number of photos. */
	private JsonObject seedMeal(String date, int type, String dishes, int photos) {
		JsonObject meal = JsonParser.parseString("{Schoolid:'1001',Lastdate:'',Goods:0,Bads:0,Userid:'t1',"
				+ "Posts:[],voters:[],Items:[{Itemname:'餐',Pics:[],Contents:[]}]}").getAsJsonObject();
		meal.addProperty("Mealdate", date);
		JsonObject item = meal.getAsJsonArray("Items").get(0).getAsJsonObject();
		item.addProperty("Itemtype", type);
		for (String dish : dishes.split(",")) {
			item.getAsJsonArray("Contents").add(JsonParser.parseString("{Item:'" + dish + "'}"));
		}
		for (int i = 0; i < photos; i++) {
			item.getAsJsonArray("Pics").add(JsonParser.parseString("{Url:'p" + i + ".jpg'}"));
		}
		server.store.data.getAsJsonObject("daily").getAsJsonArray("meals").add(meal);
		return meal;
	}

	private static void offline() {
		shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void teacherPublishesLunchThenParentSeesItVotesOnceAndComments() throws Exception {
		camera();
		signIn("13800000001");
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		waitFor(() -> calendar.findViewById(R.id.food_photograph).isEnabled());
		GridView grid = grid(calendar);
		grid.performItemClick(null, todayCell(grid), todayCell(grid));
		IntentForResult edit = shadowOf(calendar).getNextStartedActivityForResult();
		AddFoodActivity add = Robolectric.buildActivity(AddFoodActivity.class, edit.intent).setup().get();
		waitFor(() -> add.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
		add.findViewById(R.id.food_select_item_jbtn).performClick();
		pick("午餐");
		((EditText) add.findViewById(400)).setText("米饭,番茄炒蛋");
		add.findViewById(500).performClick();
		takePhoto(add);
		waitFor(() -> toast("图片保存成功"));
		add.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(add::isFinishing);
		assertTrue(toast("保存成功"));
		shadowOf(calendar).receiveResult(edit.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("菜 图", mark(grid(calendar), todayCell(grid(calendar))));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JsonObject lunch = serverMeal(today).getAsJsonArray("Items").get(0).getAsJsonObject();
		assertEquals(2, lunch.get("Itemtype").getAsInt());
		assertEquals("番茄炒蛋", lunch.getAsJsonArray("Contents").get(1).getAsJsonObject().get("Item").getAsString());
		String photo = lunch.getAsJsonArray("Pics").get(0).getAsJsonObject().get("Url").getAsString();

		signIn("13900000001");
		FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
		food.findViewById(R.id.txt_lunch).performClick();
		View lunchPage = page(food, "米饭,番茄炒蛋");
		lunchPage.findViewById(R.id.food_img1).performClick();
		Intent full = shadowOf(food).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
		assertTrue(full.getStringArrayExtra("imageurl")[0].contains("thumbnail=0&key=" + photo));
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		waitFor(() -> viewer.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertTrue(((android.widget.ImageView) viewer.findViewById(R.id.image)).getDrawable()
				instanceof android.graphics.drawable.BitmapDrawable);

		food.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> "1".equals(text(food, R.id.praise_txt)));
		food.findViewById(R.id.praise_btn).performClick();
		food.findViewById(R.id.anger_btn).performClick();
		waitFor(() -> true);
		assertEquals("1 0 1", text(food, R.id.praise_txt) + " " + text(food, R.id.anger_txt) + " "
				+ serverMeal(today).get("Goods").getAsInt());

		food.findViewById(R.id.reply_btn).performClick();
		IntentForResult commenting = shadowOf(food).getNextStartedActivityForResult();
		FoodCommentActivity comment = Robolectric.buildActivity(FoodCommentActivity.class, parcelled(commenting.intent)).setup().get();
		((EditText) comment.findViewById(R.id.food_comment_et)).setText("番茄炒蛋很好吃");
		comment.findViewById(R.id.food_comment_btn).performClick();
		ListView posts = (ListView) comment.findViewById(R.id.food_comment_list);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
		comment.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(food).receiveResult(commenting.intent, shadowOf(comment).getResultCode(),
				parcelled(shadowOf(comment).getResultIntent()));
		assertEquals("1", text(food, R.id.reply_txt));
		JsonObject post = serverMeal(today).getAsJsonArray("Posts").get(0).getAsJsonObject();
		assertEquals("番茄炒蛋很好吃 王小明", post.get("Content").getAsString() + " " + post.get("Username").getAsString());
	}

	@Test
	public void quickPhotoForTheCurrentMealStopsAtThree() throws Exception {
		camera();
		signIn("13800000001");
		int slot = new CalendarActivity().getFoodTime();
		JsonObject meal = seedMeal(day(0), slot, "粥", 2);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		waitFor(() -> calendar.findViewById(R.id.food_photograph).isEnabled());
		calendar.findViewById(R.id.food_photograph).performClick();
		takePhoto(calendar);
		waitFor(() -> toast("保存成功"));
		assertFalse(calendar.findViewById(R.id.food_photograph).isEnabled());
		assertTrue(mark(grid(calendar), todayCell(grid(calendar))).contains("图"));
		JsonObject item = meal.getAsJsonArray("Items").get(0).getAsJsonObject();
		assertEquals("粥 3", item.getAsJsonArray("Contents").get(0).getAsJsonObject().get("Item").getAsString()
				+ " " + item.getAsJsonArray("Pics").size());
	}

	@Test
	public void dayArrowsTabsCalendarAndMoreComments() throws Exception {
		JsonObject meal = seedMeal(day(-1), 4, "面条,青菜", 0);
		for (int i = 12; i >= 1; i--) {
			meal.getAsJsonArray("Posts").add(JsonParser.parseString(
					"{Postid:'" + i + "',Postdate:'',Content:'c" + i + "',Username:'u',Userid:'p3'}"));
		}
		signIn("13900000001");
		FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
		waitFor(() -> food.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
		assertFalse(food.findViewById(R.id.reply_btn).isEnabled());
		food.findViewById(R.id.leftBn).performClick();
		assertEquals(day(-1).substring(5).replace("-", "月") + "日", text(food, R.id.date));
		waitFor(() -> "12".equals(text(food, R.id.reply_txt)));
		food.findViewById(R.id.txt_dinner).performClick();
		page(food, "面条,青菜");
		ListView replies = (ListView) food.findViewById(R.id.replyList);
		assertEquals(10, replies.getAdapter().getCount());
		food.findViewById(R.id.more_linear).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 12);
		assertEquals(View.GONE, food.findViewById(R.id.more_linear).getVisibility());

		food.findViewById(R.id.top_bar_right_btn).performClick();
		IntentForResult picking = shadowOf(food).getNextStartedActivityForResult();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, parcelled(picking.intent)).setup().get();
		GridView grid = grid(calendar);
		grid.performItemClick(null, todayCell(grid), 0);
		assertTrue(calendar.isFinishing());
		shadowOf(food).receiveResult(picking.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		waitFor(() -> "0".equals(text(food, R.id.reply_txt)));
		assertEquals(new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date()), text(food, R.id.date));
	}

	@Test
	public void offlineShowsTheLatestCachedDay() throws Exception {
		JsonObject meal = seedMeal(day(0), 2, "米饭", 0);
		signIn("13900000001");
		FoodActivity first = Robolectric.buildActivity(FoodActivity.class).setup().get();
		waitFor(() -> first.findViewById(R.id.reply_btn).isEnabled());
		meal.addProperty("Goods", 5);
		meal.getAsJsonArray("Posts").add(JsonParser.parseString("{Postid:'1',Postdate:'',Content:'好',Username:'u',Userid:'p3'}"));
		FoodActivity second = Robolectric.buildActivity(FoodActivity.class).setup().get();
		waitFor(() -> "5".equals(text(second, R.id.praise_txt)));
		offline();
		FoodActivity cached = Robolectric.buildActivity(FoodActivity.class).setup().get();
		assertEquals("5 1", text(cached, R.id.praise_txt) + " " + text(cached, R.id.reply_txt));
		cached.findViewById(R.id.praise_btn).performClick();
		assertTrue(toast("无网络连接"));
	}

	@Test
	public void aSecondVoteIsRefusedAndCommentsAreChecked() throws Exception {
		seedMeal(day(0), 2, "米饭", 0);
		signIn("13900000001");
		FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
		waitFor(() -> food.findViewById(R.id.reply_btn).isEnabled());
		food.findViewById(R.id.anger_btn).performClick();
		waitFor(() -> "1".equals(text(food, R.id.anger_txt)));
		new cn.dallator.xxt2.module.common.helper.PreferencesHelper(food).setString(
				cn.dallator.xxt2.utils.convert.DateUtil.getLongTime(new java.util.Date()) + "1001", "");
		FoodActivity again = Robolectric.buildActivity(FoodActivity.class).setup().get();
		waitFor(() -> again.findViewById(R.id.reply_btn).isEnabled());
		again.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> toast("失败"));
		assertEquals("0 1", text(again, R.id.praise_txt) + " " + text(again, R.id.anger_txt));

		Intent args = new Intent().putExtra("posts", new java.util.ArrayList<Object>()).putExtra("name", "王小明")
				.putExtra("schoolid", "1001").putExtra("date", cn.dallator.xxt2.utils.convert.DateUtil.getLongTime(new java.util.Date()));
		FoodCommentActivity comment = Robolectric.buildActivity(FoodCommentActivity.class, args).setup().get();
		EditText box = (EditText) comment.findViewById(R.id.food_comment_et);
		View send = comment.findViewById(R.id.food_comment_btn);
		box.setText("  ");
		send.performClick();
		assertTrue(toast("内容不能为空"));
		box.setText(new String(new char[251]).replace('\0', '好'));
		send.performClick();
		assertTrue(toast("字数必须少于500字符"));
		box.setText("好");
		send.performClick();
		send.performClick();
		assertTrue(toast("请稍后..."));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		args.putExtra("date", cn.dallator.xxt2.utils.convert.DateUtil.getLongTime(yesterday.getTime()));
		FoodCommentActivity noMenu = Robolectric.buildActivity(FoodCommentActivity.class, args).setup().get();
		((EditText) noMenu.findViewById(R.id.food_comment_et)).setText("好");
		noMenu.findViewById(R.id.food_comment_btn).performClick();
		waitFor(() -> toast("评论失败"));
	}

	@Test
	public void menuEditChecks() throws Exception {
		JsonObject meal = seedMeal(day(1), 0, "粥", 0);
		signIn("13800000001");
		Calendar c = Calendar.getInstance();
		Intent args = new Intent().putExtra("schoolid", "1001").putExtra("foodTime", 0).putExtra("date",
				c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		AddFoodActivity empty = Robolectric.buildActivity(AddFoodActivity.class, args).setup().get();
		waitFor(() -> empty.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
		empty.findViewById(R.id.top_bar_right_btn).performClick();
		assertTrue(toast("请添加餐单内容"));
		empty.findViewById(R.id.food_select_item_jbtn).performClick();
		pick("早餐");
		((EditText) empty.findViewById(400)).setText(new String(new char[401]).replace('\0', 'a'));
		empty.findViewById(R.id.top_bar_right_btn).performClick();
		assertTrue(toast("字数必须少于400字符"));
		assertEquals(null, serverMeal(day(0)));

		c.add(Calendar.DATE, 1);
		args.putExtra("date", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
		AddFoodActivity tomorrow = Robolectric.buildActivity(AddFoodActivity.class, args).setup().get();
		waitFor(() -> tomorrow.findViewById(400) != null);
		tomorrow.findViewById(300).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		waitFor(() -> tomorrow.findViewById(400) == null);
		tomorrow.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(tomorrow::isFinishing);
		assertEquals(0, meal.getAsJsonArray("Items").size());

		offline();
		AddFoodActivity off = Robolectric.buildActivity(AddFoodActivity.class, args).setup().get();
		off.findViewById(R.id.food_select_item_jbtn).performClick();
		pick("晚餐");
		((EditText) off.findViewById(400)).setText("面条");
		off.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(() -> true);
		assertFalse(off.isFinishing());
	}
}
