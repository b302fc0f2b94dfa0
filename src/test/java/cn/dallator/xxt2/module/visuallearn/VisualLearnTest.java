/*
 * Follows a visual homework from a teacher's daily-work grid to a parent's answer, building each
 * screen from the intent the previous one started. The teacher picks a class, a subject, a sample
 * and a teaching video through the term and subject lists, goes back to pick another class, and
 * sends through the send box. The parent opens the received item, attaches a gallery picture
 * through DealPicActivity, and replies. Both messages are read from server.store, and their JSON
 * content is decoded into NotificationContent.
 */
package cn.dallator.xxt2.module.visuallearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.message.OfficeTest;
import cn.dallator.xxt2.module.message.activity.other.AddContactActivity;
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.visuallearn.activity.SubjectList;
import cn.dallator.xxt2.module.visuallearn.activity.VideoViewActivity;
import cn.dallator.xxt2.module.visuallearn.activity.Visual_SchoolList;
import cn.dallator.xxt2.module.visuallearn.activity.VisualleanActivity;
import cn.dallator.xxt2.server.Messages;

/** The teacher's visual homework: sample and teaching video chosen from the lists, sent by the send box, answered. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualLearnTest extends Screens {

	@Test
	public void aTeacherSetsAVisualHomeworkFromTheListsAndAParentAnswersWithAPicture() throws Exception {
		CommonWorkActivity work = OfficeTest.grid("13800000001", CommonWorkActivity.class);
		tapGridItem(work, "可视化学习");
		AddContactActivity pick = open(work, AddContactActivity.class);
		pickClass(pick, "一年级(1)班 查看");
		VisualleanActivity form = open(pick, VisualleanActivity.class);
		assertEquals("", text(form.findViewById(R.id.teacher_video_tv))); // no video's name until one is picked
		form.findViewById(R.id.top_bar_right_btn).performClick();
		// Sending with no sample is refused, and so is opening the sample list before a subject is
		// chosen.
		assertEquals("请选择样例", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.sample_layout).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		// Math is chosen here, and it comes back as the subject of the sent message.
		form.findViewById(R.id.visual_mathCheckButton).performClick();

		form.findViewById(R.id.sample_layout).performClick();
		SubjectList samples = term(form);
		ListView list = samples.findViewById(R.id.box_listview);
		// Rows 2 to 5 are the samples; the rows before them are left out of the check.
		assertEquals("[直线, 曲线, 园, 球]", rows(list).subList(2, 6).toString());
		// Picking 直线 fills in the sample, the knowledge point 几何 and the name of the teaching
		// video.
		tapRow(list, 2);
		form = open(samples, VisualleanActivity.class);
		assertEquals("直线 几何 直线视频讲解", text(form.findViewById(R.id.sample_tv)) + " "
				+ text(form.findViewById(R.id.knowledge_point_et)) + " " + text(form.findViewById(R.id.teacher_video_tv)));

		((EditText) form.findViewById(R.id.knowledge_point_et)).setText("线段");
		form.findViewById(R.id.teacher_video_layout).performClick();
		SubjectList videos = term(form);
		// Row 3 opens a popup, and 本地视频 is chosen from it.
		tapRow(videos.findViewById(R.id.box_listview), 3);
		clickPopup("本地视频");
		// The stored video is copied under a new title so the library holds one by that name, and
		// the player below must play that copy's Vurl.
		JsonObject teaching = server.store.list("videos").get(0).getAsJsonObject().deepCopy(); // in the school's library
		teaching.addProperty("Vtitle", "曲线视频讲解");
		server.store.list("videos").add(teaching);
		VideoViewActivity video = open(videos, VideoViewActivity.class);
		VideoView view = video.findViewById(R.id.video_view_vv);
		// The video URI is set asynchronously, so the test waits for it.
		waitFor(() -> shadowOf(view).getVideoURIString() != null);
		assertEquals(teaching.get("Vurl").getAsString(), shadowOf(view).getVideoURIString());
		clickPopup("选择视频");
		form = open(videos, VisualleanActivity.class);
		// The sample stays 直线, the hand-edited point stays, and the video is now the one just
		// chosen.
		assertEquals("直线 线段 曲线视频讲解", text(form.findViewById(R.id.sample_tv)) + " "
				+ text(form.findViewById(R.id.knowledge_point_et)) + " " + text(form.findViewById(R.id.teacher_video_tv)));

		form.findViewById(R.id.publish_addContact).performClick(); // back from the lists, the receivers again
		AddContactActivity again = open(form, AddContactActivity.class);
		// The class picked here is the one the message is sent to, as the fetched set of p3 below
		// shows.
		pickClass(again, "一年级(2)班 查看");
		result(form, again);
		form.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = open(form, SendBoxActivity.class);
		// Status 2 on the first send-box row is taken to mean the message was sent.
		waitFor(() -> OfficeTest.row(box, 0).status == 2);
		Messages.Message sent = server.store.messages.all().get(0);
		NotificationContent homework = new Gson().fromJson(sent.content, NotificationContent.class);
		// The sent homework carries function 612 and has been fetched only by p3; its title is the
		// hand-edited knowledge point.
		assertEquals("612 [p3] 数学 线段 曲线视频讲解", sent.functionId + " " + sent.fetched.keySet() + " "
				+ homework.getSubject() + " " + homework.getTitle() + " " + homework.getVideoName());

		BoxInfoActivity answer = OfficeTest.openReceived("13900000003", "可视化作业");
		attachPicture(answer, R.id.visual_learn_picBottom2);
		((EditText) answer.findViewById(R.id.visual_learn_et)).setText("线段有两个端点");
		answer.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity replies = open(answer, SendBoxActivity.class);
		waitFor(() -> OfficeTest.row(replies, 0).status == 2);
		Messages.Message reply = server.store.messages.all().get(1);
		NotificationContent answered = new Gson().fromJson(reply.content, NotificationContent.class);
		// The reply goes to t1 with function 613, is titled after the knowledge point, and links
		// back to the homework through its mid.
		assertEquals("613 [t1] 关于线段的回复 线段有两个端点 " + sent.mid, reply.functionId + " " + reply.fetched.keySet()
				+ " " + answered.getTitle() + " " + answered.getMsgcontent() + " " + answered.getMeetingBackId());
		// The reply must carry a non-empty picture URL.
		assertEquals(true, answered.getPhotourl() != null && !answered.getPhotourl().isEmpty());
	}

	/** Picks the class's row in the receivers' picker and confirms. */
	private static void pickClass(AddContactActivity pick, String row) throws Exception {
		// listWithRow asserts while the list is still loading, so an AssertionError counts as not
		// yet and the wait goes on.
		waitFor(() -> {
			try {
				return listWithRow(pick, row) != null;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		ListView classes = listWithRow(pick, row);
		// The row's view is taken from the adapter at its index in rows() and clicked.
		classes.getAdapter().getView(rows(classes).indexOf(row), null, classes).performClick();
		// The confirm label carries the number of picked classes, 1 here.
		click(pick.getWindow().getDecorView(), "确定选择(1)");
	}

	/** Picks a 40x20 picture from the gallery and confirms it in DealPicActivity (whose confirm ends with System.exit). */
	private static void attachPicture(Activity screen, int button) throws Exception {
		// The gallery path is taken only with mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.findViewById(button).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		clickPopup("相册");
		// A real 40x20 JPEG is written where the gallery result will point.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/answer.jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The gallery result is delivered for the intent the screen started, carrying the file's
		// URI.
		shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent deal = nextStarted(screen);
		DealPicActivity dealPic = Robolectric.buildActivity(DealPicActivity.class, deal).setup().get();
		// The test waits until DealPicActivity shows the picture before it confirms.
		waitFor(() -> ((ImageView) dealPic.findViewById(R.id.showimg)).getDrawable() != null);
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The exit becomes an exception, which the empty catch swallows, so the test goes
				// on after the confirm.
				throw new SecurityException("exit");
			}
		});
		try {
			dealPic.findViewById(R.id.confire).performClick();
			fail("no System.exit");
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(old);
		}
		// The result DealPicActivity set before exiting is handed back to the answer screen by
		// hand.
		shadowOf(screen).receiveResult(deal, shadowOf(dealPic).getResultCode(), shadowOf(dealPic).getResultIntent());
	}

	/** Opens the chooser of the form's term (Visual_SchoolList), takes the first term and returns its list. */
	private static SubjectList term(VisualleanActivity form) throws Exception {
		Visual_SchoolList terms = open(form, Visual_SchoolList.class);
		// The first term row is taken.
		terms.findViewById(R.id.act_cameralist_rl1).performClick();
		return open(terms, SubjectList.class);
	}

	private static void clickPopup(String label) {
		// The popup is found as the latest popup window the application shadow recorded, and the
		// label is clicked inside its content view.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), label);
	}
}
