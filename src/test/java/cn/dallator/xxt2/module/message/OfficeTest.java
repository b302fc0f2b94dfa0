/*
 * Tests the compose flows of officers, managers and the security head from start to finish. A grid
 * tile opens a compose screen, receivers are picked in expandable lists, and send presses the
 * top-bar button, opens the resulting SendBoxActivity and waits for every message row to reach
 * status 2. The outcome is then checked in server.store.messages and in the receiver's home list
 * after logging in as that receiver. Navigation helpers such as tapGridItem, open, tapChild,
 * tapRow and text come from Screens.
 */
package cn.dallator.xxt2.module.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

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
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.chat.activity.ChatActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.activity.security.S_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.message.activity.manager.M_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.manager.M_DangerActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingBackActivity;
import cn.dallator.xxt2.module.message.activity.officer.ReportMaterialActivity;
import cn.dallator.xxt2.module.message.activity.officer.ReportMaterialBackActivity;
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.activity.security.S_ContactDetailActivity;
import cn.dallator.xxt2.module.message.activity.security.S_DangerActivity;
import cn.dallator.xxt2.module.message.entity.DangerContent;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.server.Messages;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.view.view.RecordVoicePop;

/** The officer's, manager's and security staff's flows: hazard reports, meetings and report material. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeTest extends Screens {

	/**
	 * Every test starts with external storage reported as mounted.
	 */
	@Before
	public void anSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The seeded report is the store's message 0, so the refused sends leave the count at 1 and
	 * the new report is read at index 1. Sends are refused in order: first no check type, then
	 * empty text, then text that is too long.
	 */
	@Test
	public void aSecurityHeadsSpokenHazardReportReachesItsReceiverAndStaysInTheSendBoxAfterARefresh() throws Exception {
		server.store.messages.add(null, "p9", "601", "{\"Title\":\"日巡查 隐患排查\",\"Msgcontent\":\"上周的报告\"}",
				Arrays.asList("p9")).fetched.put("p9", true); // sent and read on another phone
		Thread.sleep(1100);
		S_CommonWorkActivity work = grid("13900000009", S_CommonWorkActivity.class);
		tapGridItem(work, "隐患排查");
		S_DangerActivity report = open(work, S_DangerActivity.class);
		View sendButton = report.findViewById(R.id.top_bar_right_btn);
		sendButton.performClick();
		assertEquals("请先选择排查类型再进行发送操作.", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.danger_weekCheckButton).performClick();
		sendButton.performClick();
		assertEquals("发送内容不能为空.", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.danger_content)).setText(new String(new char[501]).replace('\0', 'x'));
		// The content now holds 501 'x' characters, built from new char[501], whose elements are
		// all '\0'.
		sendButton.performClick();
		assertEquals("您发送的内容字数超过了最大允许的个数", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the server.
		assertEquals(1, server.store.messages.all().size());
		((CheckBox) report.findViewById(R.id.danger_has_checkbox)).setChecked(true);
		((EditText) report.findViewById(R.id.danger_rectify)).setText("本周内更换");
		// The five-second clip gives the voice length 5 that the sent content is checked for
		// below.
		recordVoice(report);
		// The result gives the function id, the receiver ids in the message's fetched map, and the
		// first box row's receiver label.
		assertEquals("601 [p9] 刘安", send(report, R.id.danger_content, "东门护栏松动"));
		DangerContent sent = new Gson().fromJson(server.store.messages.all().get(1).content, DangerContent.class);
		// The title joins the chosen check type with the tile's name. Msgcontent joins the hazard
		// answer, the report and the rectify plan, with blank lines between them.
		assertEquals("周检查 隐患排查|存在安全隐患：是\n\n报告内容：东门护栏松动\n\n整改方案：本周内更换|5", sent.getTitle() + "|"
				+ sent.getMsgcontent() + "|" + sent.getVoicelength());

		ListView list = lastBox.findViewById(R.id.box_listview);
		// The adapter's last row is the load-more row, and clicking its view fetches older
		// messages.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 查看更多
		// The five adapter rows are two leading rows, the two reports and the trailing row, the
		// same layout that send() and row() assume.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("2 2 上周的报告", row(lastBox, 0).status + " " + row(lastBox, 1).status + " "
				+ row(lastBox, 1).getDangerContent().getMsgcontent());
		// The sender is also its own receiver here, so its received box shows the new report
		// first, with status 4.
		SendBoxActivity received = box("13900000009", "隐患排查");
		assertEquals("4 周检查 隐患排查", row(received, 0).status + " " + row(received, 0).getDangerContent().getTitle());
	}

	/**
	 * Adding 601 to the officer's functions in the server's home data gives the officer the hazard
	 * tile, and clearing o1's cached info makes the screen work without that info. The teacher at
	 * group 0, child 1 and the officer itself both become receivers, o1 and t2.
	 */
	@Test
	public void anOfficerWithoutCachedInfoReportsAHazardToATeacherAndToItself() throws Exception {
		JsonObject functions = server.store.data.getAsJsonObject("home").getAsJsonObject("functions");
		functions.addProperty("officer", functions.get("officer").getAsString() + ",601"); // the bureau's officers check too
		O_CommonWorkActivity work = grid("13800000004", O_CommonWorkActivity.class);
		new PreferencesHelper(work).clearInfo("o1");
		tapGridItem(work, "隐患排查");
		M_DangerActivity report = open(work, M_DangerActivity.class);
		report.findViewById(R.id.danger_monthCheckButton).performClick();
		report.findViewById(R.id.publish_addContact).performClick();
		M_AddContactTeacherActivity teachers = open(report, M_AddContactTeacherActivity.class);
		ExpandableListView all = first(teachers, ExpandableListView.class);
		waitFor(() -> all.getExpandableListAdapter() != null && all.getExpandableListAdapter().getGroupCount() > 0);
		tapChild(all, 0, 1);
		teachers.findViewById(R.id.add_okButton).performClick();
		result(report, teachers);
		assertEquals("601 [o1, t2] 李强", send(report, R.id.danger_content, "教学楼消防栓过期"));
	}

	/**
	 * Two officers are listed. Touching the letter Q shows it in a popup, and the search field
	 * filters the list at once, with no wait. The remaining row's message action then opens
	 * ChatActivity for o2.
	 */
	@Test
	public void theSecurityHeadFindsAnOfficerByLetterAndByNameAndWritesToHim() throws Exception {
		S_ContactDetailActivity tab = contactsTab("13900000009", S_ContactDetailActivity.class);
		ListView list = tab.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("[赵科长  基础教育科科长 1, 钱主任  基础教育科主任 2]", rows(list).toString());
		tab.onAlphabetTouch("Q");
		assertEquals("Q", text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		((EditText) tab.findViewById(R.id.sl_searchName)).setText("钱");
		assertEquals("[钱主任  基础教育科主任 2]", rows(list).toString());
		tapRow(list, 0);
		click(list.getAdapter().getView(0, null, list), "发消息");
		Intent chat = nextStarted(tab);
		assertEquals(ChatActivity.class.getName() + " o2", chat.getComponent().getClassName() + " "
				+ chat.getStringExtra("flag_id"));
	}

	/**
	 * The officer's meeting goes to two receivers as function 606. The receiver at 13800000001
	 * answers with function 607 back to o1, and the officer's copy joins the reply text, the
	 * choice and the head count typed in. The other receiver, 13800000005, sees the meeting title
	 * as its subtitle.
	 */
	@Test
	public void aTeacherRepliesToTheOfficersMeetingAndTheOfficerReadsTheReply() throws Exception {
		O_MeetingActivity meeting = officerTo("会议通知", O_MeetingActivity.class, "王芳", "钱主任");
		meeting.findViewById(R.id.meeting_date_layout).performClick();
		clickInLatestDialog("设置");
		((EditText) meeting.findViewById(R.id.meeting_place)).setText("三楼会议室");
		((EditText) meeting.findViewById(R.id.meeting_title)).setText("安全工作会");
		assertEquals("606 [t1, o2] 王芳,钱主任", send(meeting, R.id.meeting_content, "部署期末安全检查"));

		BoxInfoActivity notice = openReceived("13800000001", "会议通知");
		notice.findViewById(R.id.top_bar_right_btn).performClick();
		O_MeetingBackActivity reply = open(notice, O_MeetingBackActivity.class);
		reply.findViewById(R.id.meeting_in_Button).performClick();
		((EditText) reply.findViewById(R.id.meeting_in_num_Et)).setText("3");
		assertEquals("607 [o1] 安全平台", send(reply, R.id.meeting_content_Et, "准时参加"));

		BoxInfoActivity read = openReceived("13800000004", "回复会议通知");
		assertEquals("王芳 老师 关于安全工作会的回复 回复内容：准时参加\n\n回复选择：参加\n\n参会人数：3",
				text(read.findViewById(R.id.box_name)) + " " + text(read.findViewById(R.id.box_subTitle)) + " "
						+ text(read.findViewById(R.id.box_content)));
		assertEquals("安全工作会", text(openReceived("13800000005", "会议通知").findViewById(R.id.box_subTitle)));
	}

	/**
	 * Each refused send names the first missing field, in the order title, deadline, text, and
	 * none of them stores anything. The reply is likewise refused without text, then goes to o1 as
	 * function 609.
	 */
	@Test
	public void aMaterialRequestNeedsATitleADeadlineAndTextAndItsReplyText() throws Exception {
		ReportMaterialActivity request = officerTo("上报材料", ReportMaterialActivity.class, "王芳");
		View sendButton = request.findViewById(R.id.top_bar_right_btn);
		sendButton.performClick();
		assertEquals("请填写上报材料标题", ShadowToast.getTextOfLatestToast());
		((EditText) request.findViewById(R.id.report_title)).setText("安全台账");
		sendButton.performClick();
		assertEquals("请选择截至日期", ShadowToast.getTextOfLatestToast());
		request.findViewById(R.id.report_date_layout).performClick();
		clickInLatestDialog("设置");
		sendButton.performClick();
		assertEquals("发送内容不能为空.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store.messages.all().size());
		assertEquals("608 [t1] 王芳", send(request, R.id.report_content, "本月消防检查记录"));

		BoxInfoActivity notice = openReceived("13800000001", "上报材料通知");
		notice.findViewById(R.id.top_bar_right_btn).performClick();
		ReportMaterialBackActivity reply = open(notice, ReportMaterialBackActivity.class);
		reply.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("发送内容不能为空.", ShadowToast.getTextOfLatestToast());
		assertEquals("609 [o1] 安全平台", send(reply, R.id.report_content_Et, "已上传"));
		BoxInfoActivity read = openReceived("13800000004", "回复上报材料通知");
		assertEquals("关于安全台账的回复 回复内容：已上传",
				text(read.findViewById(R.id.box_subTitle)) + " " + text(read.findViewById(R.id.box_content)));
	}

	/**
	 * The officer taps the tile and picks those of these names, whom the bureau's directory lists under the school
	 * (the head teacher) or the bureau.
	 */
	private <T extends Activity> T officerTo(String tile, Class<T> type, String... names) throws Exception {
		// The wait needs more than one group, so the list has loaded beyond its first unit. Every
		// child of every group is then read and tapped when its text starts with one of the names,
		// so a name that begins another row's text selects that row too.
		server.store.find("teachers", "Id", "t1").addProperty("Position", "教育局-实验小学-班主任-3");
		O_CommonWorkActivity work = grid("13800000004", O_CommonWorkActivity.class);
		tapGridItem(work, tile);
		O_AddContactTeacherActivity staff = open(work, O_AddContactTeacherActivity.class);
		ExpandableListView units = first(staff, ExpandableListView.class);
		waitFor(() -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() > 1);
		for (int g = 0; g < units.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < units.getExpandableListAdapter().getChildrenCount(g); c++) {
				String row = text(units.getExpandableListAdapter().getChildView(g, c, false, null, units));
				if (Arrays.stream(names).anyMatch(row::startsWith)) {
					tapChild(units, g, c);
				}
			}
		}
		staff.findViewById(R.id.add_okButton).performClick();
		return open(staff, type);
	}

	/** Records a voice clip of five seconds (the recorder stand-in writes nothing: the clip is written where it records). */
	private static void recordVoice(Activity compose) throws Exception {
		// Any media source is reported as 5000 ms long, which the screen shows as 5" once the clip
		// is taken.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		compose.findViewById(R.id.publish_voiceBottom).performClick();
		Dialog pop = ShadowDialog.getLatestDialog();
		pop.findViewById(R.id.start_record).performClick();
		waitFor(() -> true);
		// Reflection reaches the recorder through the screen's mRecordPop field and the pop's
		// mAudioManager field, and renaming either throws NoSuchFieldException here. Only the
		// output path is taken from the recorder.
		Field recorder = RecordVoicePop.class.getDeclaredField("mAudioManager");
		recorder.setAccessible(true);
		Field owner = compose.getClass().getDeclaredField("mRecordPop");
		owner.setAccessible(true);
		Files.write(new File(((MediaManager) recorder.get(owner.get(compose))).getOutPutFile()).toPath(), "#!AMR".getBytes());
		pop.findViewById(R.id.certain).performClick();
		waitFor(() -> true);
		assertEquals("5\"", text(compose.findViewById(R.id.record_voice)));
	}

	/** The send box that send() opened last. */
	private SendBoxActivity lastBox;

	/** Types the text, sends and waits until the send box shows all sent: "function [receivers] receiver label". */
	private String send(Activity compose, int textId, String text) throws Exception {
		((EditText) compose.findViewById(textId)).setText(text);
		// Presses send, takes the SendBoxActivity that opens and keeps it in lastBox for the
		// assertions that follow.
		compose.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = lastBox = open(compose, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		waitFor(() -> {
			// Rows are read through row(), which adds 2, and the bound leaves out the trailing
			// row. With 4 adapter rows, only i = 0, adapter position 2, is checked.
			for (int i = 0; i < list.getAdapter().getCount() - 3; i++) {
				if (row(box, i).status != 2) {
					return false;
				}
			}
			return true;
		});
		// The newest stored message is the one just sent, and its function id and fetched receiver
		// ids make up the result.
		List<Messages.Message> all = server.store.messages.all();
		Messages.Message m = all.get(all.size() - 1);
		return m.functionId + " " + m.fetched.keySet() + " " + row(box, 0).recevierNames;
	}

	/** Logs in, runs the services the login starts and opens the home row of that name. */
	public static SendBoxActivity box(String mobile, String name) throws Exception {
		return open(tapHomeRow(mobile, name), SendBoxActivity.class);
	}

	/** Logs in, runs the services the login starts and taps the home row of that name: the home list. */
	@SuppressWarnings("unchecked")
	public static XXTActivity tapHomeRow(String mobile, String name) throws Exception {
		// Services are run inline as in HomeTest's startServices, so the home list gets its
		// messages.
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(home(mobile), 0)).setup().get();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
		ListView rows = home.findViewById(R.id.xxt_listview);
		// A one-element array lets the lambda hand back the index. (at[0] = i) >= 0 stores the
		// index and is always true, since i is never negative.
		int[] at = {-1};
		waitFor(() -> {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				if (name.equals(((XXTEntity) rows.getAdapter().getItem(i)).getClassName())) {
					return (at[0] = i) >= 0;
				}
			}
			return false;
		});
		tapRow(rows, at[0]);
		return home;
	}

	/** Opens the newest message of the home row of that name. */
	public static BoxInfoActivity openReceived(String mobile, String name) throws Exception {
		SendBoxActivity box = box(mobile, name);
		// Adapter position 2 is the first message row, after the two leading rows.
		tapRow(box.findViewById(R.id.box_listview), 2);
		return open(box, BoxInfoActivity.class);
	}

	public static MessageData row(SendBoxActivity box, int index) {
		// The send box's adapter starts with two leading rows, so index 0 maps to adapter position
		// 2.
		return (MessageData) ((ListView) box.findViewById(R.id.box_listview)).getAdapter().getItem(index + 2);
	}

	/** Logs in and opens the daily-work tab once its tiles have come. */
	public static <T extends Activity> T grid(String mobile, Class<T> type) throws Exception {
		// Tab 1 holds the work grid, and its loadingBar going GONE is taken as the tiles' arrival.
		T grid = tab(home(mobile), 1, type);
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		return grid;
	}

	/** The first view of that class on the screen. */
	public static <T extends View> T first(Activity screen, Class<T> type) {
		// Breadth-first: children are appended to the same list the loop walks, so the shallowest
		// match wins.
		List<View> all = new ArrayList<View>(Arrays.asList(screen.getWindow().getDecorView()));
		for (int i = 0; i < all.size(); i++) {
			if (type.isInstance(all.get(i))) {
				return type.cast(all.get(i));
			}
			for (int c = 0; all.get(i) instanceof ViewGroup && c < ((ViewGroup) all.get(i)).getChildCount(); c++) {
				all.add(((ViewGroup) all.get(i)).getChildAt(c));
			}
		}
		// Reached only when no view in the window is of that class.
		throw new AssertionError("no " + type.getSimpleName());
	}
}
