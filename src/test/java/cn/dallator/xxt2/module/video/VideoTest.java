/*
 * Robolectric tests of the video feature against the test server: a teacher records, fills in the
 * form and uploads through the upload service in blocks, and parents page, search, play and like
 * videos. The upload tests first call record, which builds the service and the uploads screen into
 * the service and uploads fields; menu and shown rely on those fields. The connectivity manager
 * and the network captured at construction let a test cut the network and restore it mid-upload.
 * step and spin poll the upload database or the server, the first running the main looper one task
 * at a time and the second leaving it still, so a test can stop an upload after a set number of
 * bytes. After each test the upload database singleton is closed so the next test opens it in its
 * own application.
 */
package cn.dallator.xxt2.module.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.commonwork.biz.CommonWorkBiz;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.video.activity.VideoListActivity;
import cn.dallator.xxt2.module.video.activity.VideoSearchActivity;
import cn.dallator.xxt2.module.video.biz.VideoBiz;
import cn.dallator.xxt2.module.video.dao.VideoUploadDatabaseManager;
import cn.dallator.xxt2.module.video.pojos.VideoInfo;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;
import cn.dallator.xxt2.module.video.pojos.result.Videos;
import cn.dallator.xxt2.module.video.ui.RecordVideoListActivity;
import cn.dallator.xxt2.module.video.ui.VideoFormActivity;
import cn.dallator.xxt2.module.video.ui.VideoRecordActivity;
import cn.dallator.xxt2.view.view.VideoPlayer;

public class VideoTest extends ServerTest {

	/**
	 * Taken once per test instance; cm and network come from this application so cutting and
	 * restoring the network affects what the app's code sees.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Kept so a test can put back the same network after setting none.
	 */
	private final NetworkInfo network = cm.getActiveNetworkInfo();
	/**
	 * Set by uploadsScreen; kept so a test can destroy the service to stand for a restart.
	 */
	private ServiceController<VideoUploadService> service;
	/**
	 * Set by uploadsScreen; menu and shown read its list.
	 */
	private ActivityController<RecordVideoListActivity> uploads;

	@After
	public void closeUploadsDatabase() {
		VideoUploadDatabaseManager.getInstance(app).close(); // a singleton: the next test has a new app
	}

	@Test
	public void teacherUploadsInBlocksResumesAfterACutAndAParentWatchesAndLikesItOnce() throws Exception {
		enter("13800000001");
		// At 131072 bytes a block, 300000 bytes take three blocks, so the cut after the first
		// leaves two to resume.
		byte[] video = bytes(300000);
		VideoFormActivity form = record(video);
		send(form, "认识人民币", "元角分的换算");
		Videos row = rows().get(0);
		// The first block reaches the server, then the network drops.
		spin(() -> "131072".equals(post("GetFileLength.aspx", row.spath)));
		shadowOf(cm).setActiveNetworkInfo(null);
		waitFor(() -> shown(0).state == 3);
		// The server still holds only the first block, so nothing more was sent while the network
		// was down.
		assertEquals("131072", post("GetFileLength.aspx", row.spath));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Row 0 entry 0 is the resend entry of the uploads menu.
		menu(0, 0); // resend: it goes on from there
		waitFor(() -> shown(0).state == 2);

		enter("13900000001");
		// Function "109" is the video list in the parent's daily-work grid.
		VideoListActivity videos = open(VideoListActivity.class, "109");
		waitFor(() -> items(videos).getCount() == 10);
		assertEquals("认识人民币", ((VideoResult.VideoInfo) items(videos).getItem(0)).Vtitle);
		shadowOf(list(videos)).performItemClick(list(videos).getHeaderViewsCount());
		Intent play = nextStarted(videos);
		// The path handed to the player must fetch the exact bytes the camera wrote, so the
		// resumed upload joined the blocks correctly.
		assertArrayEquals(video, get(play.getStringExtra("path")));
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
		assertTrue(player.isFinishing()); // played to its end
		assertEquals(VideoListActivity.TO_PLAY_VIDEO, shadowOf(player).getResultCode()); // the list hears of it
		player.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> ((TextView) player.findViewById(R.id.praise_txt)).getText().toString().equals("1赞"));
		// A second player on the same video must show the count without the like button, since
		// this parent has liked it already.
		VideoPlayer again = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.praise_btn).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.praise_txt).getVisibility());
	}

	@Test
	public void aThumbnailCutOffIsResentUnderItsOwnNameAfterARestart() throws Exception {
		enter("13800000001");
		VideoFormActivity form = record(bytes(1000));
		// 200000 bytes make the thumbnail larger than one block, so it can be cut after its first
		// block.
		byte[] thumb = bytes(200000);
		Files.write(new File(((VideoInfo) form.getIntent().getParcelableExtra("flag_data")).thumbPath).toPath(), thumb);
		send(form, "拍皮球", "体育课");
		int id = rows().get(0)._id;
		// step runs the looper until the database records the video's URL, so the video itself is
		// done and the thumbnail upload is next.
		step(() -> VideoUploadDatabaseManager.getInstance(app).query(id).videoUrl != null);
		// The thumbnail is uploaded under the video's server name with .jpg in place of .mp4.
		String picName = rows().get(0).spath.replace(".mp4", ".jpg");
		spin(() -> "131072".equals(post("GetFileLength.aspx", picName)));
		shadowOf(cm).setActiveNetworkInfo(null);
		waitFor(() -> VideoUploadDatabaseManager.getInstance(app).query(id).state == 3);
		shadowOf(cm).setActiveNetworkInfo(network);

		// Destroying the screen and the service stands for a restart; uploadsScreen then builds
		// both anew from the database.
		uploads.destroy();
		service.destroy();
		uploadsScreen();
		waitFor(() -> items(uploads.get()).getCount() == 1);
		menu(0, 0);
		waitFor(() -> shown(0).state == 2);
		// The resend must finish the thumbnail so its URL serves exactly the bytes written.
		assertArrayEquals(thumb, get(rows().get(0).picUrl));
	}

	@Test
	public void aRefusedVideoKeepsItsFilesForAResendAndCanBeDeleted() throws Exception {
		enter("13800000001");
		VideoFormActivity form = record(bytes(1000));
		VideoInfo info = form.getIntent().getParcelableExtra("flag_data");
		// Marking teacher t1 as leaving makes the server refuse her upload, ending it in state 3.
		server.store.find("teachers", "Id", "t1").addProperty("Isleave", "1"); // the school has her as gone
		send(form, "运动会", "接力赛");
		waitFor(() -> shown(0).state == 3);
		assertTrue(new File(info.path).exists() && new File(info.thumbPath).exists());
		menu(0, 0);
		// A refused upload must keep its files, so a resend must not report the original file as
		// deleted.
		assertFalse(app.getString(R.string.origin_file_has_deleted).equals(ShadowToast.getTextOfLatestToast()));
		// step catches the row passing through state 1 while it is being resent, before it is
		// refused again.
		step(() -> shown(0).state == 1);
		waitFor(() -> shown(0).state == 3);

		menu(0, 1);
		ArrayList<View> ok = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
		// The dialog's question also contains 确定, so the last match is the button.
		ok.get(ok.size() - 1).performClick(); // the button, after the question that also says 确定
		waitFor(() -> rows().isEmpty());
		assertEquals(0, items(uploads.get()).getCount());
		// Deleting must remove the row, its list entry and both the video and the thumbnail file.
		assertFalse(new File(info.path).exists() || new File(info.thumbPath).exists());
	}

	@Test
	public void theFormAsksForATitleADescriptionAndAThumbnail() throws Exception {
		enter("13800000001");
		VideoFormActivity form = record(bytes(1000));
		form.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.video_title)).setText("升旗仪式");
		form.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请输入视频简介", ShadowToast.getTextOfLatestToast());
		// Without the thumbnail file the form refuses with 录制失败, stays open and files no upload.
		new File(((VideoInfo) form.getIntent().getParcelableExtra("flag_data")).thumbPath).delete();
		send(form, "升旗仪式", "周一早上");
		assertEquals("录制失败", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void aFormRecreatedByATurnOfThePhoneKeepsItsRecording() throws Exception {
		enter("13800000001");
		ActivityController<VideoFormActivity> form = Robolectric.buildActivity(VideoFormActivity.class,
				record(bytes(1000)).getIntent()).setup();
		// The recreated form must still hold the recording from its intent rather than close.
		form.recreate();
		assertFalse(form.get().isFinishing());
		send(form.get(), "拍皮球", "体育课");
		waitFor(() -> shown(0).state == 2);
	}

	@Test
	public void aParentPagesThroughTheVideosAndSeesTheFirstPageOffline() throws Exception {
		enter("13900000001");
		VideoListActivity videos = open(VideoListActivity.class, "109");
		// The first page holds 10 videos, so the "more" footer below adds the 11th.
		waitFor(() -> items(videos).getCount() == 10);
		View first = items(videos).getView(0, null, list(videos));
		assertEquals("安全教育", ((TextView) first.findViewById(R.id.item_t1)).getText().toString());
		assertEquals("主讲：王芳", ((TextView) first.findViewById(R.id.item_t2)).getText().toString());
		assertEquals("6赞", ((TextView) first.findViewById(R.id.item_praise)).getText().toString());
		ListAdapter all = list(videos).getAdapter();
		all.getView(all.getCount() - 1, null, list(videos)).performClick(); // the "more" footer
		waitFor(() -> items(videos).getCount() == 11);

		// With no network, a new list screen shows the 10 videos kept from the first page; the
		// stored list for "p1" holds those 10 and the one for "p3" is empty.
		shadowOf(cm).setActiveNetworkInfo(null);
		VideoListActivity offline = open(VideoListActivity.class, "109");
		assertEquals(10, items(offline).getCount());
		assertEquals(10, new VideoBiz(app).selVideos("p1").size());
		assertTrue(new VideoBiz(app).selVideos("p3").isEmpty());
	}

	@Test
	public void searchFindsByKeywordAndSaysWhenNothingMatches() throws Exception {
		enter("13900000001");
		VideoListActivity videos = open(VideoListActivity.class, "109");
		videos.findViewById(R.id.top_bar_right_btn).performClick();
		VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, nextStarted(videos)).setup().get();
		EditText key = (EditText) search.findViewById(R.id.sl_searchName);
		// The search field needs focus for the editor action to be handled as the parent's search.
		shadowOf(search).setCurrentFocus(key); // the parent types in the field
		key.setText("   ");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		key.setText("减法");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> items(search).getCount() == 1);
		assertEquals("十以内减法", ((VideoResult.VideoInfo) items(search).getItem(0)).Vtitle);
		key.setText("天文");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TextView none = (TextView) search.findViewById(R.id.data_null_text);
		waitFor(() -> none.getText().toString().equals("没有找到相关课程"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void aVideoWithoutALinkDoesNotPlayAndALikeIsCountedOncePerParent() throws Exception {
		enter("13900000001");
		VideoListActivity videos = open(VideoListActivity.class, "109");
		waitFor(() -> items(videos).getCount() == 10);
		// Item 7 after the headers has no link: the list shows a toast and starts no player.
		shadowOf(list(videos)).performItemClick(list(videos).getHeaderViewsCount() + 7); // 认识钟表, no link
		assertEquals("链接不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(videos).getNextStartedActivity());
		// Item 8 was liked by this parent elsewhere, so the server refuses a second like and the
		// count stays at 5.
		shadowOf(list(videos)).performItemClick(list(videos).getHeaderViewsCount() + 8); // 古诗朗读, liked before on another phone
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, nextStarted(videos)).setup().get();
		player.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5赞", ((TextView) player.findViewById(R.id.praise_txt)).getText().toString());
	}

	/** Logs in through the launcher screen and opens the home tabs it hands on to. */
	private static void enter(String mobile) throws Exception {
		// Passes on the intent the login screen starts and sets up the home tabs from it.
		Robolectric.buildActivity(MainTabActivity.class, nextStarted(login(mobile, "123456"))).setup();
	}

	/** The teacher's uploads screen, bound to the upload service as the host would bind it. */
	private void uploadsScreen() {
		// The created service's binder is registered for its component, so the uploads screen's
		// bindService call connects to this same service.
		service = Robolectric.buildService(VideoUploadService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VideoUploadService.class),
				service.get().onBind(null));
		uploads = Robolectric.buildActivity(RecordVideoListActivity.class, grid(RecordVideoListActivity.class, "113"))
				.setup();
	}

	/** Records from the uploads screen (the camera writes the bytes given) and opens the form it hands on to. */
	private VideoFormActivity record(byte[] video) throws Exception {
		// Every recording starts from a freshly built uploads screen, which also sets the service
		// and uploads fields.
		uploadsScreen();
		uploads.get().findViewById(R.id.top_bar_right_btn).performClick();
		ActivityController<VideoRecordActivity> rec = Robolectric.buildActivity(VideoRecordActivity.class,
				nextStarted(uploads.get())).setup();
		// Robolectric makes no real surface, so each holder callback is told the surface was
		// created before recording can start.
		SurfaceView surface = (SurfaceView) ((ViewGroup) rec.get().findViewById(R.id.container)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		View start = rec.get().findViewById(R.id.rec_start);
		start.performClick();
		// Between start and stop the test writes the given bytes to the recorder's mPath file in
		// place of the camera.
		Files.write(new File((String) ReflectionHelpers.getField(rec.get(), "mPath")).toPath(), video);
		start.performClick();
		Intent form = nextStarted(rec.get());
		// The recorder's onDestroy ends the process, so it is destroyed with the exit guard.
		destroyEndingTheProcess(rec);
		return Robolectric.buildActivity(VideoFormActivity.class, form).setup().get();
	}

	/** Fills in and commits the form; the service then files the upload. */
	private void send(VideoFormActivity form, String title, String desc) throws Exception {
		((EditText) form.findViewById(R.id.video_title)).setText(title);
		((EditText) form.findViewById(R.id.video_detail)).setText(desc);
		form.findViewById(R.id.top_bar_right_btn).performClick();
		// A form that is finishing has accepted the upload; step then runs the looper until the
		// service has filed a row. A refused form stays open, adds no row, and is not waited on.
		if (form.isFinishing()) {
			step(() -> !rows().isEmpty());
		}
	}

	/** VideoRecordActivity ends the process in onDestroy: a security manager keeps the test JVM alive. */
	private static void destroyEndingTheProcess(ActivityController<?> controller) {
		// Kept so the JVM's previous manager is put back in the finally block.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Turns System.exit into an exception that the catch below reads, so the JVM keeps
				// running the tests.
				throw new SecurityException("exit " + status);
			}

			// Allows every other permission check, including the later call that puts the old
			// manager back.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			controller.destroy();
			// Reached only if destroy returns without calling System.exit.
			fail("the process was not ended");
		} catch (SecurityException e) {
			// The recorder must exit with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** Taps a row of the uploads list and an entry of its menu (0 resend, 1 delete). */
	private void menu(int row, int entry) {
		shadowOf(list(uploads.get())).performItemClick(row);
		// The row's menu opens as a dialog; its list holds the entries.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.seting_dialog_listview);
		shadowOf(menu).performItemClick(entry);
	}

	private Videos shown(int row) {
		// Reads the row as the list shows it, so its state is what the screen displays rather than
		// only what the database holds.
		return (Videos) list(uploads.get()).getAdapter().getItem(row);
	}

	private java.util.List<Videos> rows() {
		// The upload rows filed for teacher t1, read from the database.
		return VideoUploadDatabaseManager.getInstance(app).queryAll("t1");
	}

	private <T extends Activity> T open(Class<T> screen, String functionId) {
		return Robolectric.buildActivity(screen, grid(screen, functionId)).setup().get();
	}

	/** The intent the daily-work grid sends for a function. */
	private Intent grid(Class<? extends Activity> screen, String functionId) {
		// initFunction fills the list for that function id; the first entity is what the grid
		// would put in its intent.
		CommonWkListEntity entity = new CommonWorkBiz(app).initFunction(new ArrayList<CommonWkListEntity>(),
				functionId).get(0);
		return new Intent(app, screen).putExtra("entity", entity);
	}

	private static ListView list(Activity activity) {
		View v = activity.findViewById(R.id.mList);
		// The video screens use either the mList or the list_view id for their list.
		return (ListView) (v != null ? v : activity.findViewById(R.id.list_view));
	}

	private static ListAdapter items(Activity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		// Unwraps a header and footer wrapper so counts and positions cover only the data rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** Runs the main looper one task at a time until the condition holds. */
	private static void step(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds; when the looper is idle it sleeps 5 ms so background threads
		// can post work.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** Waits, without running the main looper, until the condition holds. */
	private static void spin(Callable<Boolean> condition) throws Exception {
		// Same 15-second limit as step, but the main looper is never run while waiting.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding with the length makes the bytes the same on every run for a given size.
		new Random(n).nextBytes(b);
		return b;
	}

	/** Asks the upload host about a file, as the upload service does. */
	private String post(String path, String filename) throws Exception {
		// POSTs a JSON body naming the file to the upload host; GetFileLength answers with the
		// number of bytes it holds as text, such as "131072".
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "video/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"filename\":\"" + filename + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
	}

	private static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	/**
	 * Reads until the stream returns no more bytes, then closes it and returns everything read.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
