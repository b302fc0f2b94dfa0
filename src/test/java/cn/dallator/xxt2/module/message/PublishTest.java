package cn.dallator.xxt2.module.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechSynthesizer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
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

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.manager.M_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.common.activity.DealPicActivity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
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
import cn.dallator.xxt2.module.message.entity.HomeWork;
import cn.dallator.xxt2.module.message.entity.Meeting;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.activity.TemplateDetailActivity;
import cn.dallator.xxt2.module.template.activity.TemplateListActivity;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;
import cn.dallator.xxt2.server.Messages;
import cn.dallator.xxt2.service.GetMsgService;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;

/** Native graphics: pictures are real pixels, and the boxes' missing loading image (-1) decodes to null as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends Screens {

	@Before
	public void aPhoneWithAnSdCardWhereEveryVoiceLastsFiveSeconds() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	@Test
	public void aNoticeWithAPictureAndAVoiceReachesTheParentsOfTheClassWhoOpenIt() throws Exception {
		PublishActivity publish = compose("13800000001", "通知家长", "一年级(1)班 查看");
		((EditText) publish.findViewById(R.id.publish_titleEt)).setText("春游");
		((EditText) publish.findViewById(R.id.publish_contentEt)).setText("周五去植物园，请带水。");
		byte[] picture = attachPicture(publish);
		byte[] voice = recordVoice(publish);
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity sent = open(publish, SendBoxActivity.class);
		waitFor(() -> row(sent, 0).status == 2);
		assertEquals("已发家长通知", text(sent.findViewById(R.id.top_bar_titleTv)));

		Messages.Message m = server.store.messages.all().get(0);
		assertEquals("[p1, p2]", m.fetched.keySet().toString());
		NotificationContent content = new Gson().fromJson(m.content, NotificationContent.class);
		assertEquals(row(sent, 0).getNotification().getPhotourl(), content.getPhotourl());
		try (InputStream in = new URL(AsyncImageLoader.getThumbImageUrl(3, content.getPhotourl())).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		assertEquals("春游 周五去植物园，请带水。 5", content.getTitle() + " " + content.getMsgcontent() + " "
				+ content.getVoicelength());

		BoxInfoActivity info = openFirstReceived("13900000001");
		assertEquals("王芳 老师 春游 周五去植物园，请带水。 00:05", text(info.findViewById(R.id.box_name)) + " "
				+ text(info.findViewById(R.id.box_subTitle)) + " " + text(info.findViewById(R.id.box_content)) + " "
				+ text(info.findViewById(R.id.box_soundtime)));
		ImageView pic = info.findViewById(R.id.box_pic);
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable);
		assertEquals("the picture as DealPicActivity kept it", 20, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		info.findViewById(R.id.box_soundLayout).performClick();
		File clip = new BoxBiz(info).getVoicePathByFileName(content.getVoiceurl());
		waitFor(() -> clip.exists() && clip.length() == voice.length);
		assertArrayEquals(voice, Files.readAllBytes(clip.toPath()));
	}

	@Test
	public void homeworkNeedsReceiversASubjectAndTextWithinTheLimit() throws Exception {
		CommonWorkActivity work = tab(home("13800000001"), 1, CommonWorkActivity.class);
		waitFor(() -> work.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(work, "布置作业");
		AddContactActivity pick = open(work, AddContactActivity.class);
		click(pick.getWindow().getDecorView(), "确定选择(0)");
		assertEquals("请先选择发送对象", ShadowToast.getTextOfLatestToast());

		PublishActivity publish = pickAndConfirm(pick, "一年级(2)班 查看");
		EditText text = publish.findViewById(R.id.publish_contentEt);
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请先选择科目名再进行发送操作.", ShadowToast.getTextOfLatestToast());
		publish.findViewById(R.id.publish_chineseButton).performClick();
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("发送内容不能为空.", ShadowToast.getTextOfLatestToast());
		text.setText(new String(new char[251]).replace('\0', '字'));
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("您发送的内容字数超过了最大允许的个数", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store.messages.all().size());

		text.setText("背诵古诗两首");
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity sent = open(publish, SendBoxActivity.class);
		waitFor(() -> row(sent, 0).status == 2);
		Messages.Message m = server.store.messages.all().get(0);
		assertEquals("101 [p3] 语文 背诵古诗两首", m.functionId + " " + m.fetched.keySet() + " "
				+ row(sent, 0).getHomework().getSubject() + " " + new Gson().fromJson(m.content, HomeWork.class).getMsgcontent());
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
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		result(groups, group);
		result(publish, groups);
		assertEquals("抄写本课生字，每个三遍。", text.getText().toString());

		text.setText("读课外书半小时");
		publish.findViewById(R.id.publish_saveTemp).performClick();
		waitFor(() -> "模板添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[读课外书半小时, 预习下一课。]", ownTemplates("t1").toString());

		groups = templates(publish);
		tapRow(groups.findViewById(R.id.template_list), 0);
		TemplateDetailActivity mine = open(groups, TemplateDetailActivity.class);
		ListView own = mine.findViewById(R.id.template_detail_list);
		assertEquals("读课外书半小时", ((TemplateCacheEntity) own.getAdapter().getItem(2)).Content);
		own.getOnItemLongClickListener().onItemLongClick(own, null, 2, own.getAdapter().getItemId(2));
		clickInLatestDialog("确定");
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[预习下一课。]", ownTemplates("t1").toString());
	}

	@Test
	public void aRefusedNoticeShowsFailedAndIsSentAgainFromTheBoxAndFromItsDetail() throws Exception {
		PublishActivity publish = compose("13800000001", "通知家长", "一年级(2)班 查看");
		((EditText) publish.findViewById(R.id.publish_contentEt)).setText("明天停课");
		JsonElement dropped = server.store.list("classes").remove(1); // the class is gone at the server
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = open(publish, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		waitFor(() -> row(box, 0).status == 3);
		View banner = list.getAdapter().getView(2, null, list).findViewById(R.id.box_statusLayout);
		assertEquals("发送失败!", text(banner));
		banner.performClick();
		clickInLatestDialog("确定");
		assertEquals(1, row(box, 0).status);
		waitFor(() -> row(box, 0).status == 3);
		assertEquals(0, server.store.messages.all().size());

		server.store.list("classes").add(dropped);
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
		info.findViewById(R.id.boxInfo_again).performClick();
		clickInLatestDialog("确定");
		waitFor(info::isFinishing);
		result(box, info);
		assertEquals("2 rows, sent and sent", (list.getAdapter().getCount() - 3) + " rows, "
				+ (row(box, 0).status == 2 ? "sent" : "not") + " and " + (row(box, 1).status == 2 ? "sent" : "not"));
		List<Messages.Message> all = server.store.messages.all();
		assertEquals(2, all.size());
		assertTrue(!all.get(0).mid.equals(all.get(1).mid));
	}

	@Test
	public void theInboxBringsOlderNoticesFromTheServerUntilThereAreNoMore() throws Exception {
		server.store.messages.add(null, "t1", "102", "{\"Title\":\"运动会\",\"Msgcontent\":\"周三开运动会\"}", Arrays.asList("p1"));
		server.store.messages.takeNew("p1"); // read on another phone
		Thread.sleep(1100);
		server.store.messages.add(null, "t2", "102", "{\"Title\":\"家长会\",\"Msgcontent\":\"周五开家长会\"}", Arrays.asList("p1"));
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(home("13900000001"), 0)).setup().get();
		runTheServices();
		ListView rows = home.findViewById(R.id.xxt_listview);
		waitFor(() -> rows.getAdapter().getCount() > 0
				&& ((XXTEntity) rows.getAdapter().getItem(0)).getReadableSize() == 1);
		tapRow(rows, 0);
		SendBoxActivity inbox = open(home, SendBoxActivity.class);
		ListView list = inbox.findViewById(R.id.box_listview);
		assertEquals(4, list.getAdapter().getCount());
		loadMore(list);
		waitFor(() -> list.getAdapter().getCount() == 5);
		tapRow(list, 3);
		BoxInfoActivity info = open(inbox, BoxInfoActivity.class);
		assertEquals("王芳 老师 运动会", text(info.findViewById(R.id.box_name)) + " " + text(info.findViewById(R.id.box_subTitle)));

		loadMore(list);
		waitFor(() -> "没有更早消息了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void aParentHearsADictationAndChatsWithTheTeacher() throws Exception {
		server.store.messages.add(null, "t1", "101", "{\"Subject\":\"英语\",\"Msgcontent\":\"听写：apple (ice cream) dog\"}",
				Arrays.asList("p1"));
		BoxInfoActivity info = openFirstReceived("13900000001");
		Button play = info.findViewById(R.id.top_bar_right_btn);
		assertEquals("播放听写", play.getText().toString());
		play.performClick();
		assertEquals("[apple, ice cream, dog]", Arrays.toString((String[]) field(info, "word")));
		assertEquals("catherine", ((SpeechSynthesizer) field(info, "mTts")).getParameter("voice_name"));
		waitFor(() -> (Integer) field(info, "perCount") == 2); // two seconds on, "apple" is read the first time

		info.findViewById(R.id.box_name).performClick();
		Intent chat = nextStarted(info);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("t1 王芳 老师", chat.getStringExtra("flag_id") + " " + chat.getStringExtra("flag_name"));
	}

	@Test
	public void aTeacherRepliesToAMeetingAndSharesForwardsAndDeletesASentNotice() throws Exception {
		Messages.Message sent = server.store.messages.add(null, "o1", "606", "{\"Title\":\"教研会\",\"Msgcontent\":\"周一开会\"}",
				Arrays.asList("t1"));
		BoxInfoActivity meeting = openFirstReceived("13800000001");
		assertEquals("回复", text(meeting.findViewById(R.id.top_bar_right_btn)));
		meeting.findViewById(R.id.top_bar_right_btn).performClick();
		Intent reply = nextStarted(meeting);
		assertEquals(O_MeetingBackActivity.class.getName(), reply.getComponent().getClassName());
		Meeting about = (Meeting) reply.getSerializableExtra("myClass");
		assertEquals(sent.mid + " 教研会", about.getMeetingBackId() + " " + about.getMeetingTitle());

		PublishActivity publish = compose("13800000001", "通知家长", "一年级(1)班 查看");
		((EditText) publish.findViewById(R.id.publish_contentEt)).setText("下周一升旗");
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = open(publish, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		waitFor(() -> row(box, 0).status == 2);
		tapRow(list, 2);
		BoxInfoActivity info = open(box, BoxInfoActivity.class);
		info.findViewById(R.id.boxinfo_share).performClick();
		UMImage shared = UMServiceFactory.getUMSocialService("SettingActivity", RequestType.SOCIAL).getShareImage();
		assertEquals(new File(Constant.Common.YOUJIAOPIC_PATH, "share.png"), shared.getFile());
		assertTrue(shared.getFile().length() > 0);

		info.findViewById(R.id.boxInfo_transfom).performClick();
		PublishActivity forward = open(info, PublishActivity.class);
		assertEquals("一年级(1)班 下周一升旗", text(forward.findViewById(R.id.publish_contactText)) + " "
				+ text(forward.findViewById(R.id.publish_contentEt)));
		forward.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity again = open(forward, SendBoxActivity.class);
		waitFor(() -> row(again, 0).status == 2 && row(again, 1).status == 2);
		assertEquals(3, server.store.messages.all().size());
		assertEquals("[p1, p2]", server.store.messages.all().get(2).fetched.keySet().toString());

		ListView rows = again.findViewById(R.id.box_listview);
		tapRow(rows, 2);
		info = open(again, BoxInfoActivity.class);
		info.findViewById(R.id.boxInfo_delete).performClick();
		clickInLatestDialog("确定");
		result(again, info);
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(1, new BoxBiz(again).getSendedMessagesOfType("102").size());
	}

	@Test
	public void aManagerNotifiesTeachersAndParentsAnOfficerColleaguesAndATeacherTheWholeSchool() throws Exception {
		server.store.messages.add(null, "m1", "102", "{\"Title\":\"旧通知\",\"Msgcontent\":\"上周的通知\"}", Arrays.asList("p1"));
		M_CommonWorkActivity tiles = tab(home("13800000003"), 1, M_CommonWorkActivity.class);
		waitFor(() -> tiles.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(tiles, "通知老师");
		M_AddContactTeacherActivity teachers = open(tiles, M_AddContactTeacherActivity.class);
		ExpandableListView all = firstOf(teachers, ExpandableListView.class);
		waitFor(() -> all.getExpandableListAdapter() != null && all.getExpandableListAdapter().getGroupCount() > 0);
		tapChild(all, 0, 1);
		assertEquals("确定(1)", text(teachers.findViewById(R.id.add_okButton)));
		teachers.findViewById(R.id.add_okButton).performClick();
		assertEquals("103 [t2] 李强", send(open(teachers, M_PublishActivity.class), "下午三点开会"));
		tapGridItem(tiles, "通知家长");
		PublishActivity parents = pickAndConfirm(open(tiles, AddContactToClassWithParentsActivity.class), "一年级(1)班 查看");
		assertEquals("102 [p1, p2] 一年级(1)班", send(parents, "周三体检"));
		ListView list = lastBox.findViewById(R.id.box_listview);
		loadMore(list); // the manager's earlier notice, sent from another phone
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("2 通知家长 上周的通知", row(lastBox, 1).status + " " + row(lastBox, 1).functionName + " "
				+ row(lastBox, 1).getNotification().getMsgcontent());

		O_CommonWorkActivity grid = tab(home("13800000004"), 1, O_CommonWorkActivity.class);
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(grid, "行政通知");
		O_AddContactTeacherActivity staff = open(grid, O_AddContactTeacherActivity.class);
		ExpandableListView units = firstOf(staff, ExpandableListView.class);
		waitFor(() -> units.getExpandableListAdapter().getGroupCount() > 0);
		tapChild(units, 0, 1);
		staff.findViewById(R.id.add_okButton).performClick();
		assertEquals("103 [o2] 钱主任", send(open(staff, O_PublishActivity.class), "请报送本月安全台账"));

		CommonWorkActivity work = tab(home("13800000001"), 1, CommonWorkActivity.class);
		waitFor(() -> work.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(work, "全校通知");
		assertEquals("108 [t2, p2, m1, o1, p1, p3, p9] 全体师生", send(open(work, PublishActivity.class), "明天放假"));
	}

	/** Logs in, taps the daily-work tile, picks the first row of the receivers page and confirms. */
	private PublishActivity compose(String mobile, String tile, String receivers) throws Exception {
		CommonWorkActivity work = tab(home(mobile), 1, CommonWorkActivity.class);
		waitFor(() -> work.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(work, tile);
		return pickAndConfirm(open(work, AddContactActivity.class), receivers);
	}

	private static PublishActivity pickAndConfirm(Activity pick, String receivers) throws Exception {
		ListView[] list = new ListView[1];
		waitFor(() -> {
			try {
				list[0] = listWithRow(pick, receivers);
				return true;
			} catch (AssertionError notYet) {
				return false;
			}
		});
		list[0].getAdapter().getView(rows(list[0]).indexOf(receivers), null, list[0]).performClick();
		click(pick.getWindow().getDecorView(), "确定选择(1)");
		return open(pick, PublishActivity.class);
	}

	/** Picks a 40x20 picture from the gallery and confirms it in DealPicActivity; returns the bytes it keeps. */
	private static byte[] attachPicture(Activity publish) throws Exception {
		publish.findViewById(R.id.publish_picBottom).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
		shadowOf(publish).receiveResult(nextStarted(publish), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		Intent deal = nextStarted(publish);
		DealPicActivity dealPic = Robolectric.buildActivity(DealPicActivity.class, deal).setup().get();
		waitFor(() -> ((ImageView) dealPic.findViewById(R.id.showimg)).getDrawable() != null);
		expectExit(() -> dealPic.findViewById(R.id.confire).performClick());
		shadowOf(publish).receiveResult(deal, shadowOf(dealPic).getResultCode(), shadowOf(dealPic).getResultIntent());
		return Files.readAllBytes(new File(deal.getStringExtra("newFile")).toPath());
	}

	/** Records a voice clip (the recorder stand-in writes nothing: the clip is written where it records) and keeps it. */
	private static byte[] recordVoice(Activity publish) throws Exception {
		publish.findViewById(R.id.publish_voiceBottom).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		pop.findViewById(R.id.start_record).performClick();
		waitFor(() -> true);
		Object recorder = field(field(publish, "mRecordPop"), "mAudioManager");
		byte[] voice = "#!AMR voice".getBytes();
		Files.write(new File(((MediaManager) recorder).getOutPutFile()).toPath(), voice);
		pop.findViewById(R.id.certain).performClick();
		waitFor(() -> true);
		assertEquals("5\"", text(publish.findViewById(R.id.record_voice)));
		return voice;
	}

	/** The send box that send() opened last. */
	private SendBoxActivity lastBox;

	/** Types the text, sends and waits until the send box shows it sent: "function [receivers] receiver label". */
	private String send(Activity publish, String text) throws Exception {
		((EditText) publish.findViewById(R.id.publish_contentEt)).setText(text);
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = lastBox = open(publish, SendBoxActivity.class);
		waitFor(() -> row(box, 0).status == 2);
		List<Messages.Message> all = server.store.messages.all();
		Messages.Message m = all.get(all.size() - 1);
		return m.functionId + " " + m.fetched.keySet() + " " + row(box, 0).recevierNames;
	}

	/** Opens the template groups from the compose screen, once they have come. */
	private static TemplateListActivity templates(Activity publish) throws Exception {
		publish.findViewById(R.id.publish_selectTemp).performClick();
		TemplateListActivity groups = open(publish, TemplateListActivity.class);
		waitFor(() -> ((ListView) groups.findViewById(R.id.template_list)).getAdapter() != null);
		return groups;
	}

	/** The contents of an identity's own templates at the server, newest first. */
	private List<String> ownTemplates(String owner) {
		List<String> list = new ArrayList<String>();
		for (JsonElement t : server.store.data.getAsJsonObject("messages").getAsJsonArray("templates")) {
			if (t.getAsJsonObject().get("Owner").getAsString().equals(owner)) {
				list.add(0, t.getAsJsonObject().get("Content").getAsString());
			}
		}
		return list;
	}

	/** Logs in, lets GetMsgService fetch the new messages and opens the first one from the home list. */
	private static BoxInfoActivity openFirstReceived(String mobile) throws Exception {
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(home(mobile), 0)).setup().get();
		runTheServices();
		ListView rows = home.findViewById(R.id.xxt_listview);
		waitFor(() -> rows.getAdapter().getCount() > 0
				&& ((XXTEntity) rows.getAdapter().getItem(0)).getReadableSize() > 0);
		tapRow(rows, 0);
		SendBoxActivity inbox = open(home, SendBoxActivity.class);
		tapRow(inbox.findViewById(R.id.box_listview), 2);
		return open(inbox, BoxInfoActivity.class);
	}

	/** The first view of that class on the screen. */
	private static <T extends View> T firstOf(Activity screen, Class<T> type) {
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
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("查看更多", text(footer));
		footer.performClick();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static MessageData row(SendBoxActivity box, int index) {
		return (MessageData) ((ListView) box.findViewById(R.id.box_listview)).getAdapter().getItem(index + 2);
	}

	/** Runs the services started since the last call (GetMsgService fetches the new messages), as the system would. */
	@SuppressWarnings("unchecked")
	private static void runTheServices() throws Exception {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
	}

	/** A 40x20 picture in the gallery. */
	private static File picture() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.jpg");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff339966);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Runs a step that ends with System.exit (DealPicActivity's confirm), keeping the test JVM alive. */
	private static void expectExit(Runnable step) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			step.run();
			fail("no System.exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
	}
}
