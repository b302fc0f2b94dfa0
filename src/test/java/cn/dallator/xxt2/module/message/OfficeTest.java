package cn.dallator.xxt2.module.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.commonwork.activity.officer.O_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.message.activity.officer.O_AddContactTeacherActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingActivity;
import cn.dallator.xxt2.module.message.activity.officer.O_MeetingBackActivity;
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.server.Messages;

/** The officer's, manager's and security staff's flows: hazard reports, meetings and report material. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfficeTest extends Screens {

	@Before
	public void anSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aTeacherRepliesToTheOfficersMeetingAndTheOfficerReadsTheReply() throws Exception {
		// the bureau's directory lists the school's head teacher under the school
		server.store.find("teachers", "Id", "t1").addProperty("Position", "教育局-实验小学-班主任-3");
		O_CommonWorkActivity work = grid("13800000004", O_CommonWorkActivity.class);
		tapGridItem(work, "会议通知");
		O_AddContactTeacherActivity staff = open(work, O_AddContactTeacherActivity.class);
		ExpandableListView units = first(staff, ExpandableListView.class);
		waitFor(() -> units.getExpandableListAdapter() != null && units.getExpandableListAdapter().getGroupCount() > 1);
		tapChild(units, 0, 0);
		staff.findViewById(R.id.add_okButton).performClick();
		O_MeetingActivity meeting = open(staff, O_MeetingActivity.class);
		meeting.findViewById(R.id.meeting_date_layout).performClick();
		clickInLatestDialog("设置");
		((EditText) meeting.findViewById(R.id.meeting_place)).setText("三楼会议室");
		((EditText) meeting.findViewById(R.id.meeting_title)).setText("安全工作会");
		assertEquals("606 [t1] 王芳", send(meeting, R.id.meeting_content, "部署期末安全检查"));
		String mid = row(lastBox, 0).Mid;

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
		assertEquals(mid, new com.google.gson.Gson().fromJson(server.store.messages.all().get(1).content,
				cn.dallator.xxt2.module.message.entity.NotificationContent.class).getMeetingBackId());
	}

	/** The send box that send() opened last. */
	private SendBoxActivity lastBox;

	/**
	 * Types the text, sends and waits until the send box shows all sent: "function [receivers] receiver label".
	 */
	private String send(Activity compose, int textId, String text) throws Exception {
		((EditText) compose.findViewById(textId)).setText(text);
		compose.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = lastBox = open(compose, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount() - 3; i++) {
				if (row(box, i).status != 2) {
					return false;
				}
			}
			return true;
		});
		List<Messages.Message> all = server.store.messages.all();
		Messages.Message m = all.get(all.size() - 1);
		return m.functionId + " " + m.fetched.keySet() + " " + row(box, 0).recevierNames;
	}

	/** Logs in, runs the services the login starts and opens the home row of that name. */
	@SuppressWarnings("unchecked")
	static SendBoxActivity box(String mobile, String name) throws Exception {
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(home(mobile), 0)).setup().get();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(c, i).create().startCommand(0, 1);
		}
		ListView rows = home.findViewById(R.id.xxt_listview);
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
		return open(home, SendBoxActivity.class);
	}

	/** Opens the newest message of the home row of that name. */
	static BoxInfoActivity openReceived(String mobile, String name) throws Exception {
		SendBoxActivity box = box(mobile, name);
		tapRow(box.findViewById(R.id.box_listview), 2);
		return open(box, BoxInfoActivity.class);
	}

	static MessageData row(SendBoxActivity box, int index) {
		return (MessageData) ((ListView) box.findViewById(R.id.box_listview)).getAdapter().getItem(index + 2);
	}

	/** Logs in and opens the daily-work tab once its tiles have come. */
	static <T extends Activity> T grid(String mobile, Class<T> type) throws Exception {
		T grid = tab(home(mobile), 1, type);
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		return grid;
	}

	/** The first view of that class on the screen. */
	static <T extends View> T first(Activity screen, Class<T> type) {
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
}
