/*
 * Covers composing and sending messages, and receiving them in the boxes, for teacher, manager and
 * officer identities. compose picks a daily-work tile and a receiver row and arrives at
 * PublishActivity. send types the text, sends, waits until every row in the send box has status 2,
 * and keeps that box in lastBox for later assertions. firstInbox logs a receiver in, runs the
 * started services so messages are fetched, and opens the first home row. Box adapters put two
 * items before the first message and a 查看更多 footer last, so row() adds 2 and counts subtract 3.
 */
package cn.dallator.xxt2.module.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.iflytek.cloud.SpeechSynthesizer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.common.activity.PicPreViewActivity;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.manager.M_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.message.activity.manager.M_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.manager.M_PublishActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingBackActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_PublishActivity;
import cn.dallator.xxt2.module.message.activity.other.AddContactActivity;
import cn.dallator.xxt2.module.message.activity.other.AddContactToClassWithParentsActivity;
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.activity.TemplateDetailActivity;
import cn.dallator.xxt2.module.template.activity.TemplateListActivity;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.server.Messages;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

/** Native graphics: pictures are real pixels, and the boxes' missing loading image (-1) decodes to null as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends Screens {

	/** The send box that send() opened last. */
	private SendBoxActivity lastBox;

	@Before
	public void aPhoneWithAnSdCardWhereEveryVoiceLastsFiveSeconds() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	@Test
	public void aNoticeWithAPictureAndAVoiceReachesTheParentsOfTheClassWhoOpenIt() throws Exception {
		PublishActivity publish = compose("13800000001", "通知家长", "一年级(1)班 查看");
		((EditText) publish.findViewById(R.id.publish_titleEt)).setText("春游");
		byte[] picture = attachPicture(publish);
		byte[] voice = recordVoice(publish);
		// Function 102, fetched by both parents of class (1), with the receiver label the send box
		// shows.
		assertEquals("102 [p1, p2] 一年级(1)班", send(publish, "周五去植物园，请带水。"));
		assertEquals("已发家长通知", text(lastBox.findViewById(R.id.top_bar_titleTv)));
		// The single stored message's JSON is parsed with the app's own NotificationContent type;
		// its voice length is 5 seconds.
		NotificationContent content = new Gson().fromJson(server.store.messages.all().get(0).content, NotificationContent.class);
		assertEquals("春游 周五去植物园，请带水。 5", content.getTitle() + " " + content.getMsgcontent() + " " + content.getVoicelength());
		// The thumbnail URL served for the stored photo returns the exact bytes DealPicActivity
		// kept.
		try (InputStream in = new URL(AsyncImageLoader.getThumbImageUrl(3, content.getPhotourl())).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		ListView box = lastBox.findViewById(R.id.box_listview);
		// Adapter position 2 is the first message row, the same item as row(lastBox, 0).
		View row = box.getAdapter().getView(2, null, box);
		// Tapping the sound area marks the item as playing; the picture opens PicPreViewActivity
		// on the item's local picture path.
		row.findViewById(R.id.box_soundLayout).performClick();
		assertTrue(row(lastBox, 0).isPlayVoice);
		row.findViewById(R.id.box_pic).performClick();
		Intent preview = nextStarted(lastBox);
		assertEquals(PicPreViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(row(lastBox, 0).picPath, preview.getStringExtra("picPath"));

		SendBoxActivity inbox = firstInbox("13900000001");
		File thumbnail = new File(AsyncImageLoader.getFileName(AsyncImageLoader.getThumbImageUrl(3, content.getPhotourl())));
		// the row's thumbnail is all in (the loader writes it in place), as when a parent opens the notice later
		waitFor(() -> thumbnail.length() == picture.length);
		tapRow(inbox.findViewById(R.id.box_listview), 2);
		BoxInfoActivity info = open(inbox, BoxInfoActivity.class);
		assertEquals("王芳 老师 春游 周五去植物园，请带水。 00:05", text(info.findViewById(R.id.box_name)) + " "
				+ text(info.findViewById(R.id.box_subTitle)) + " " + text(info.findViewById(R.id.box_content)) + " "
				+ text(info.findViewById(R.id.box_soundtime)));
		ImageView pic = info.findViewById(R.id.box_pic);
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
		assertEquals("as DealPicActivity kept it", 20, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		info.findViewById(R.id.box_soundLayout).performClick();
		// Tapping the sound area downloads the clip into the file BoxBiz derives from the voice
		// URL. The download is complete once the file's length matches what was recorded.
		File clip = new BoxBiz(info).getVoicePathByFileName(content.getVoiceurl());
		waitFor(() -> clip.exists() && clip.length() == voice.length);
		assertArrayEquals(voice, Files.readAllBytes(clip.toPath()));
	}

	@Test
	public void homeworkNeedsReceiversASubjectAndTextWithinTheLimit() throws Exception {
		CommonWorkActivity work = grid("13800000001", CommonWorkActivity.class);
		tapGridItem(work, "布置作业");
		AddContactActivity pick = open(work, AddContactActivity.class);
		listOf(pick, "一年级(2)班 查看");
		// Confirming with nothing picked only toasts; no compose screen opens.
		click(pick.getWindow().getDecorView(), "确定选择(0)");
		assertEquals("请先选择发送对象", ShadowToast.getTextOfLatestToast());

		PublishActivity publish = pickAndConfirm(pick, "一年级(2)班 查看");
		EditText text = publish.findViewById(R.id.publish_contentEt);
		View sendButton = publish.findViewById(R.id.top_bar_right_btn);
		sendButton.performClick();
		// The subject is checked before the text, so this toast comes first even though the text
		// is empty.
		assertEquals("请先选择科目名再进行发送操作.", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.publish_chineseButton).performClick();
		sendButton.performClick();
		assertEquals("发送内容不能为空.", ShadowToast.getTextOfLatestToast());
		// 251 characters are refused.
		text.setText(new String(new char[251]).replace('\0', '字'));
		sendButton.performClick();
		assertEquals("您发送的内容字数超过了最大允许的个数", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the server.
		assertEquals(0, server.store.messages.all().size());
		// Class (2) has one parent, p3.
		assertEquals("101 [p3] 一年级(2)班", send(publish, "背诵古诗两首"));
		assertEquals("语文 背诵古诗两首", row(lastBox, 0).getHomework().getSubject() + " " + row(lastBox, 0).getHomework().getMsgcontent());
	}

	@Test
	public void aTemplateIsPickedIntoTheHomeworkSavedAndDeleted() throws Exception {
		PublishActivity publish = compose("13800000001", "布置作业", "一年级(1)班 查看");
		EditText text = publish.findViewById(R.id.publish_contentEt);
		TemplateListActivity groups = templates(publish);
		assertEquals("[已存作业模板, 语文作业, 数学作业]", rows(groups.findViewById(R.id.template_list)).toString());
		tapRow(groups.findViewById(R.id.template_list), 1);
		TemplateDetailActivity group = open(groups, TemplateDetailActivity.class);
		ListView list = group.findViewById(R.id.template_detail_list);
		// Five adapter items once the group's templates are in; the item clicked is at position 3,
		// and its content is then found in the editor.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		result(groups, group);
		result(publish, groups);
		assertEquals("抄写本课生字，每个三遍。", text.getText().toString());

		text.setText("读课外书半小时");
		// Saving sends the typed text to the server as this identity's homework template.
		publish.findViewById(R.id.publish_saveTemp).performClick();
		waitFor(() -> "模板添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new template comes first, ahead of the one the server already held.
		assertEquals("[读课外书半小时, 预习下一课。]", ownTemplates("t1").toString());

		groups = templates(publish);
		tapRow(groups.findViewById(R.id.template_list), 0);
		ListView own = open(groups, TemplateDetailActivity.class).findViewById(R.id.template_detail_list);
		// Position 2 of the own-templates list holds the newest one, the one just saved.
		assertEquals("读课外书半小时", ((TemplateCacheEntity) own.getAdapter().getItem(2)).Content);
		// A long press offers deletion; after confirming, the server no longer holds the template.
		own.getOnItemLongClickListener().onItemLongClick(own, null, 2, own.getAdapter().getItemId(2));
		clickInLatestDialog("确定");
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[预习下一课。]", ownTemplates("t1").toString());
	}

	@Test
	public void aClosedComposeScreenNoLongerListensForCalls() throws Exception {
		PublishActivity publish = compose("13800000001", "通知家长", "一年级(1)班 查看");
		// Once a phone-state broadcast has been handled on the main looper, the telephony shadow
		// shows call-state listening registered.
		publish.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) publish.getSystemService(Context.TELEPHONY_SERVICE));
		assertEquals(PhoneStateListener.LISTEN_CALL_STATE, phone.getEventFlags());
		// Destroying the screen must set the listened events back to LISTEN_NONE.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(publish);
		assertEquals("a ringing would still reach the closed screen", PhoneStateListener.LISTEN_NONE, phone.getEventFlags());
	}

	@Test
	public void aRefusedNoticeShowsFailedAndIsSentAgainFromTheBoxAndFromItsDetail() throws Exception {
		PublishActivity publish = compose("13800000001", "通知家长", "一年级(2)班 查看");
		((EditText) publish.findViewById(R.id.publish_contentEt)).setText("明天停课");
		JsonElement dropped = server.store.list("classes").remove(1); // the class is gone at the server
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = open(publish, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		// Status 3 is the failed state, shown in the row's banner as "发送失败!".
		waitFor(() -> row(box, 0).status == 3);
		View banner = list.getAdapter().getView(2, null, list).findViewById(R.id.box_statusLayout);
		assertEquals("发送失败!", text(banner));
		banner.performClick();
		findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick(); // no idle yet
		// The resend first sets status 1, visible before the main looper runs, then falls back to
		// 3 while the class is still gone.
		assertEquals(1, row(box, 0).status);
		waitFor(() -> row(box, 0).status == 3);
		assertEquals(0, server.store.messages.all().size());

		server.store.list("classes").add(dropped);
		// With the class restored, a resend from the detail screen succeeds. The detail screen
		// finishes, and its result brings the box row to status 2.
		tapRow(list, 2);
		BoxInfoActivity info = open(box, BoxInfoActivity.class);
		info.findViewById(R.id.box_statusLayout).performClick();
		clickInLatestDialog("确定");
		waitFor(info::isFinishing);
		result(box, info);
		assertEquals(2, row(box, 0).status);
		assertEquals("[p3]", server.store.messages.all().get(0).fetched.keySet().toString());

		tapRow(list, 2);
		info = open(box, BoxInfoActivity.class);
		// "boxInfo_again" sends a new copy rather than resending. That leaves two sent rows and
		// two server messages with different mids.
		info.findViewById(R.id.boxInfo_again).performClick();
		clickInLatestDialog("确定");
		waitFor(info::isFinishing);
		result(box, info);
		assertEquals("2 rows: 2 2", (list.getAdapter().getCount() - 3) + " rows: " + row(box, 0).status + " " + row(box, 1).status);
		List<Messages.Message> all = server.store.messages.all();
		assertNotEquals(all.get(0).mid, all.get(1).mid);
	}

	@Test
	public void theInboxBringsOlderNoticesFromTheServerUntilThereAreNoMore() throws Exception {
		server.store.messages.add(null, "t1", "102", "{\"Title\":\"运动会\",\"Msgcontent\":\"周三开运动会\"}", Arrays.asList("p1"));
		// takeNew marks the message as already fetched by p1, so login brings only the later one
		// and the first stays on the server as older history.
		server.store.messages.takeNew("p1"); // read on another phone
		// More than a second between the two keeps their order by time fixed.
		Thread.sleep(1100);
		server.store.messages.add(null, "t2", "102", "{\"Title\":\"家长会\",\"Msgcontent\":\"周五开家长会\"}", Arrays.asList("p1"));
		SendBoxActivity inbox = firstInbox("13900000001");
		ListView list = inbox.findViewById(R.id.box_listview);
		// Two leading items, the one new notice, and the footer.
		assertEquals(4, list.getAdapter().getCount());
		// The footer fetches the older notice from the server, giving a fifth item at position 3.
		loadMore(list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		tapRow(list, 3);
		BoxInfoActivity info = open(inbox, BoxInfoActivity.class);
		assertEquals("王芳 老师 运动会", text(info.findViewById(R.id.box_name)) + " " + text(info.findViewById(R.id.box_subTitle)));

		loadMore(list);
		// A further load finds nothing older: a toast shows, and the count stays at five.
		waitFor(() -> "没有更早消息了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void anEmptySentBoxWhoseLoadingIsCancelledIsPulledUpAndBringsTheNoticesSentFromAnotherPhone() throws Exception {
		server.store.messages.add(null, "t1", "102", "{\"Title\":\"运动会\",\"Msgcontent\":\"周三开运动会\"}", Arrays.asList("p1"));
		// The message was sent by t1 from elsewhere, so the sent box starts empty.
		SendBoxActivity box = OfficeTest.box("13800000001", "已发家校通知");
		Semaphore held = new Semaphore(0); // the loading stays queued until the dialog's cancel has reached it
		// Occupies AsyncTask's serial executor, so the loading started below stays queued behind
		// this until release.
		AsyncTask.SERIAL_EXECUTOR.execute(held::acquireUninterruptibly);
		// Tapping the empty view starts a load with a progress dialog; pressing back on the dialog
		// cancels that load while it is still queued.
		box.findViewById(R.id.activity_box_empty_layout).performClick();
		ShadowDialog.getLatestDialog().onBackPressed(); // "正在加载..."
		shadowOf(Looper.getMainLooper()).idle();
		held.release();
		ListView list = box.findViewById(R.id.box_listview);
		// Down at y 500, then up to y 100: a 400 px upward drag that makes the list load again.
		// This time the notice sent from another phone arrives.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 100, 0));
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("周三开运动会", row(box, 0).getNotification().getMsgcontent());
	}

	@Test
	public void aParentHearsADictationAndChatsWithTheTeacher() throws Exception {
		server.store.messages.add(null, "t1", "101", "{\"Subject\":\"英语\",\"Msgcontent\":\"听写：apple (ice cream) dog\"}",
				Arrays.asList("p1"));
		BoxInfoActivity info = openFirstReceived("13900000001");
		assertEquals("播放听写", text(info.findViewById(R.id.top_bar_right_btn)));
		info.findViewById(R.id.top_bar_right_btn).performClick();
		// The dictation text after "听写：" is split into words, and a parenthesised phrase stays one
		// word: [apple, ice cream, dog].
		assertEquals("[apple, ice cream, dog]", Arrays.toString((String[]) field(info, "word")));
		assertEquals("catherine", ((SpeechSynthesizer) field(info, "mTts")).getParameter("voice_name"));
		waitFor(() -> (Integer) field(info, "perCount") == 2); // two seconds on, "apple" is read the first time

		// Tapping the sender's name opens a chat with that teacher.
		info.findViewById(R.id.box_name).performClick();
		Intent chat = nextStarted(info);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t1 王芳 老师", chat.getStringExtra("flag_id") + " " + chat.getStringExtra("flag_name"));
	}

	@Test
	public void aTeacherRepliesToAMeetingAndSharesForwardsAndDeletesASentNotice() throws Exception {
		// A 606 meeting from o1 to t1. Its mid must come back as the reply's meeting id.
		String mid = server.store.messages.add(null, "o1", "606", "{\"Title\":\"教研会\",\"Msgcontent\":\"周一开会\"}",
				Arrays.asList("t1")).mid;
		BoxInfoActivity meeting = openFirstReceived("13800000001");
		assertEquals("回复", text(meeting.findViewById(R.id.top_bar_right_btn)));
		meeting.findViewById(R.id.top_bar_right_btn).performClick();
		Intent reply = nextStarted(meeting);
		assertEquals(O_MeetingBackActivity.class.getName(), reply.getComponent().getClassName());
		Meeting about = (Meeting) reply.getSerializableExtra("myClass");
		assertEquals(mid + " 教研会", about.getMeetingBackId() + " " + about.getMeetingTitle());

		send(compose("13800000001", "通知家长", "一年级(1)班 查看"), "下周一升旗");
		tapRow(lastBox.findViewById(R.id.box_listview), 2);
		BoxInfoActivity info = open(lastBox, BoxInfoActivity.class);
		info.findViewById(R.id.boxinfo_share).performClick();
		// The share button leaves a non-empty share.png under YOUJIAOPIC_PATH as the social
		// service's share image.
		UMImage shared = UMServiceFactory.getUMSocialService("SettingActivity", RequestType.SOCIAL).getShareImage();
		assertEquals(new File(Constant.Common.YOUJIAOPIC_PATH, "share.png"), shared.getFile());
		assertTrue(shared.getFile().length() > 0);

		// Forwarding opens a compose screen already filled with the receivers' label and the
		// content.
		info.findViewById(R.id.boxInfo_transfom).performClick();
		PublishActivity forward = open(info, PublishActivity.class);
		assertEquals("一年级(1)班 下周一升旗", text(forward.findViewById(R.id.publish_contactText)) + " "
				+ text(forward.findViewById(R.id.publish_contentEt)));
		assertEquals("102 [p1, p2] 一年级(1)班", send(forward, "下周一升旗，穿校服"));
		// Three messages: the meeting, the first notice and the forwarded one.
		assertEquals(3, server.store.messages.all().size());

		ListView rows = lastBox.findViewById(R.id.box_listview);
		// Row 1 is the older notice, kept; row 0, the forward, is the one deleted. That leaves
		// four items, and the local box's first 102 message is the kept one.
		String kept = row(lastBox, 1).getNotification().getMsgcontent();
		tapRow(rows, 2);
		info = open(lastBox, BoxInfoActivity.class);
		info.findViewById(R.id.boxInfo_delete).performClick();
		clickInLatestDialog("确定");
		result(lastBox, info);
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(kept, new BoxBiz(info).getSendedMessagesOfType("102").get(0).getNotification().getMsgcontent());
	}

	@Test
	public void aManagerNotifiesTeachersAndParentsAnOfficerColleaguesAndATeacherTheWholeSchool() throws Exception {
		// A manager's notice stored at the server before the manager logs in, so it arrives only
		// when more is loaded; the sleep keeps it over a second older than what follows.
		server.store.messages.add(null, "m1", "102", "{\"Title\":\"旧通知\",\"Msgcontent\":\"上周的通知\"}", Arrays.asList("p1"));
		Thread.sleep(1100);
		M_CommonWorkActivity tiles = grid("13800000003", M_CommonWorkActivity.class);
		tapGridItem(tiles, "通知老师");
		M_AddContactTeacherActivity teachers = open(tiles, M_AddContactTeacherActivity.class);
		ExpandableListView all = firstOf(teachers, ExpandableListView.class);
		waitFor(() -> all.getExpandableListAdapter() != null && all.getExpandableListAdapter().getGroupCount() > 0);
		// Group 0, child 1 picks teacher t2; the button then counts one selection.
		tapChild(all, 0, 1);
		waitFor(() -> teachers.findViewById(R.id.loadingBar).getVisibility() == View.GONE); // the class members are in
		assertEquals("确定(1)", text(teachers.findViewById(R.id.add_okButton)));
		teachers.findViewById(R.id.add_okButton).performClick();
		assertEquals("103 [t2] 李强", send(open(teachers, M_PublishActivity.class), "下午三点开会"));
		tapGridItem(tiles, "通知家长");
		PublishActivity parents = pickAndConfirm(open(tiles, AddContactToClassWithParentsActivity.class), "一年级(1)班 查看");
		assertEquals("102 [p1, p2] 一年级(1)班", send(parents, "周三体检"));
		ListView list = lastBox.findViewById(R.id.box_listview);
		loadMore(list); // the manager's earlier notice, sent from another phone
		waitFor(() -> list.getAdapter().getCount() == 5);
		// The older notice shows as sent (status 2) under the 通知家长 function name.
		assertEquals("2 通知家长 上周的通知", row(lastBox, 1).status + " " + row(lastBox, 1).functionName + " "
				+ row(lastBox, 1).getNotification().getMsgcontent());

		O_CommonWorkActivity officer = grid("13800000004", O_CommonWorkActivity.class);
		tapGridItem(officer, "行政通知");
		O_AddContactTeacherActivity staff = open(officer, O_AddContactTeacherActivity.class);
		ExpandableListView units = firstOf(staff, ExpandableListView.class);
		waitFor(() -> units.getExpandableListAdapter().getGroupCount() > 0);
		tapChild(units, 0, 1);
		staff.findViewById(R.id.add_okButton).performClick();
		assertEquals("103 [o2] 钱主任", send(open(staff, O_PublishActivity.class), "请报送本月安全台账"));

		CommonWorkActivity work = grid("13800000001", CommonWorkActivity.class);
		tapGridItem(work, "全校通知");
		// The whole-school notice is function 108, received by every listed identity; t1, the
		// sender, is not among them.
		assertEquals("108 [t2, p2, m1, o1, p1, p3, p9, o2] 全体师生", send(open(work, PublishActivity.class), "明天放假"));
	}

	/** Logs in and opens the daily-work tab once its tiles have come. */
	private static <T extends Activity> T grid(String mobile, Class<T> type) throws Exception {
		// The typed overload of tab builds the daily-work tab as the given activity class.
		T grid = tab(home(mobile), 1, type);
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		return grid;
	}

	/** Logs in, taps the daily-work tile, picks the receivers' row and confirms. */
	private static PublishActivity compose(String mobile, String tile, String receivers) throws Exception {
		CommonWorkActivity work = grid(mobile, CommonWorkActivity.class);
		tapGridItem(work, tile);
		return pickAndConfirm(open(work, AddContactActivity.class), receivers);
	}

	private static PublishActivity pickAndConfirm(Activity pick, String receivers) throws Exception {
		ListView list = listOf(pick, receivers);
		// The row's view is built fresh from the adapter and clicked, which toggles its selection;
		// the confirm button then reads "确定选择(1)".
		list.getAdapter().getView(rows(list).indexOf(receivers), null, list).performClick();
		click(pick.getWindow().getDecorView(), "确定选择(1)");
		return open(pick, PublishActivity.class);
	}

	/** The list that shows the row, once it has come. */
	private static ListView listOf(Activity screen, String row) throws Exception {
		ListView[] list = new ListView[1];
		// listWithRow fails with AssertionError until the row exists. Catching it lets waitFor
		// retry, and the one-element array carries the list out of the lambda.
		waitFor(() -> {
			try {
				return (list[0] = listWithRow(screen, row)) != null;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		return list[0];
	}

	/** Types the text, sends and waits until the send box shows all sent: "function [receivers] receiver label". */
	private String send(Activity publish, String text) throws Exception {
		((EditText) publish.findViewById(R.id.publish_contentEt)).setText(text);
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = lastBox = open(publish, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		waitFor(() -> { // the rows sent within one second are in any order
			// Minus three: the two leading items and the footer are not message rows.
			for (int i = 0; i < list.getAdapter().getCount() - 3; i++) {
				if (row(box, i).status != 2) {
					return false;
				}
			}
			return true;
		});
		List<Messages.Message> all = server.store.messages.all();
		// The newest server message supplies function and receivers; the newest box row supplies
		// the receiver label.
		Messages.Message m = all.get(all.size() - 1);
		return m.functionId + " " + m.fetched.keySet() + " " + row(box, 0).recevierNames;
	}

	/** Picks a 40x20 picture from the gallery and confirms it in DealPicActivity; returns the bytes it keeps. */
	private static byte[] attachPicture(Activity publish) throws Exception {
		publish.findViewById(R.id.publish_picBottom).performClick();
		// The picture button opens a popup; its "相册" entry starts a picker whose result is
		// supplied below.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.jpg");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff339966);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers the picker with the file's URI, after which the compose screen starts
		// DealPicActivity on it.
		shadowOf(publish).receiveResult(nextStarted(publish), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent deal = nextStarted(publish);
		DealPicActivity dealPic = Robolectric.buildActivity(DealPicActivity.class, deal).setup().get();
		waitFor(() -> ((ImageView) dealPic.findViewById(R.id.showimg)).getDrawable() != null);
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, including restoring the old manager, while checkExit
		// throws. DealPicActivity's System.exit thus becomes a SecurityException caught here; if
		// none is thrown, fail() reports it.
		System.setSecurityManager(new SecurityManager() { // its confirm ends with System.exit
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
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
		// Passes DealPicActivity's result code and intent back to the compose screen, as the
		// system would on finish.
		shadowOf(publish).receiveResult(deal, shadowOf(dealPic).getResultCode(), shadowOf(dealPic).getResultIntent());
		// The kept picture is the file named by the newFile extra.
		return Files.readAllBytes(new File(deal.getStringExtra("newFile")).toPath());
	}

	/** Records a voice clip (the recorder stand-in writes nothing: the clip is written where it records) and keeps it. */
	private static byte[] recordVoice(Activity publish) throws Exception {
		publish.findViewById(R.id.publish_voiceBottom).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		pop.findViewById(R.id.start_record).performClick();
		waitFor(() -> true);
		byte[] voice = "#!AMR voice".getBytes();
		// The recorder is reached through the private fields mRecordPop and mAudioManager. The
		// bytes are written to its output file before the confirm reads it.
		MediaManager recorder = (MediaManager) field(field(publish, "mRecordPop"), "mAudioManager");
		Files.write(new File(recorder.getOutPutFile()).toPath(), voice);
		pop.findViewById(R.id.certain).performClick();
		waitFor(() -> true);
		// 5" comes from the 5000 ms media duration set before each test.
		assertEquals("5\"", text(publish.findViewById(R.id.record_voice)));
		return voice;
	}

	/** Opens the template groups from the compose screen, once they have come. */
	private static TemplateListActivity templates(Activity publish) throws Exception {
		publish.findViewById(R.id.publish_selectTemp).performClick();
		TemplateListActivity groups = open(publish, TemplateListActivity.class);
		// The groups come asynchronously; a non-null adapter means they are in.
		waitFor(() -> ((ListView) groups.findViewById(R.id.template_list)).getAdapter() != null);
		return groups;
	}

	/** The contents of an identity's own homework templates at the server, newest first. */
	private List<String> ownTemplates(String owner) {
		List<String> list = new ArrayList<String>();
		for (JsonElement t : server.store.data.getAsJsonObject("messages").getAsJsonArray("templates")) {
			// Only homework templates (function 101) owned by that identity; add(0) reverses the
			// server's order.
			if (t.getAsJsonObject().get("Owner").getAsString().equals(owner)
					&& "101".equals(t.getAsJsonObject().get("Functionid").getAsString())) {
				list.add(0, t.getAsJsonObject().get("Content").getAsString());
			}
		}
		return list;
	}

	/** Logs in, runs the services the login starts (GetMsgService fetches the new messages) and opens the first home row. */
	@SuppressWarnings("unchecked")
	private static SendBoxActivity firstInbox(String mobile) throws Exception {
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(home(mobile), 0)).setup().get();
		// Runs every started service, whereas CommentTest.runServices only runs the last two.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
		ListView rows = home.findViewById(R.id.xxt_listview);
		// The first home row must show readable messages before it is tapped.
		waitFor(() -> rows.getAdapter().getCount() > 0 && ((XXTEntity) rows.getAdapter().getItem(0)).getReadableSize() > 0);
		tapRow(rows, 0);
		return open(home, SendBoxActivity.class);
	}

	private static BoxInfoActivity openFirstReceived(String mobile) throws Exception {
		SendBoxActivity inbox = firstInbox(mobile);
		// Position 2 is the first message row.
		tapRow(inbox.findViewById(R.id.box_listview), 2);
		return open(inbox, BoxInfoActivity.class);
	}

	/** The first view of that class on the screen. */
	private static <T extends View> T firstOf(Activity screen, Class<T> type) {
		// Breadth-first over the view tree: the list grows while it is walked, each ViewGroup
		// appending its children. The first match found is the shallowest one.
		List<View> all = new ArrayList<View>(Arrays.asList(screen.getWindow().getDecorView()));
		for (int i = 0; i < all.size(); i++) {
			if (type.isInstance(all.get(i))) {
				return type.cast(all.get(i));
			}
			for (int c = 0; all.get(i) instanceof ViewGroup && c < ((ViewGroup) all.get(i)).getChildCount(); c++) {
				all.add(((ViewGroup) all.get(i)).getChildAt(c));
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the list's "查看更多" footer. */
	private static void loadMore(ListView list) {
		// The footer is the adapter's last item, rebuilt here as a view and clicked.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("查看更多", text(footer));
		footer.performClick();
	}

	private static MessageData row(SendBoxActivity box, int index) {
		// Plus 2 skips the two items before the messages.
		return (MessageData) ((ListView) box.findViewById(R.id.box_listview)).getAdapter().getItem(index + 2);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not at its superclasses; a field
		// declared higher up throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
