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
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.food_context);
				if (t.isShown() && dishes.equals(t.getText().toString())) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void teacherPublishesLunchThenParentSeesItVotesOnceAndComments() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
}
