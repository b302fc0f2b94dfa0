/*
 * Drives the security staff's emergency report through its screens under Robolectric, from the
 * common-work grid to the send box and the server's stored message. The first test walks the whole
 * path. It checks each page's refusals, adds one death on the deaths screen, and returns to the
 * title page with its entries intact. It then fills the content page, waits for the send box to
 * finish, unpacks the stored message, and reads the received copy. The second test shows that a
 * kind chosen without its subtype still blocks the next page, even after a round trip through the
 * deaths list.
 */
package cn.dallator.xxt2.module.emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.commonwork.activity.security.S_CommonWorkActivity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.emergency.activity.A_EmergencyContent;
import cn.dallator.xxt2.module.emergency.activity.A_EmergencyDeadAdd;
import cn.dallator.xxt2.module.emergency.activity.A_EmergencyDeadList;
import cn.dallator.xxt2.module.emergency.activity.A_EmergencyTitle;
import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.message.OfficeTest;
import cn.dallator.xxt2.module.message.activity.other.BoxInfoActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.server.Messages;

/** The security staff's emergency report: two pages and the deaths, queued and sent by the send box. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmergencyTest extends Screens {

	@Test
	public void aSecurityHeadReportsAnAccidentWithItsDeathsPageByPage() throws Exception {
		// The whole report starts from the common-work screen opened for this account, whose grid
		// tile launches the title page.
		S_CommonWorkActivity work = OfficeTest.grid("13900000009", S_CommonWorkActivity.class);
		tapGridItem(work, "突发报备");
		A_EmergencyTitle first = open(work, A_EmergencyTitle.class);
		// Submitting before any choice is refused with the accident-type toast, and no page opens.
		first.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请选择事故类型！", ShadowToast.getTextOfLatestToast());
		// The subtype row only opens once a kind is set, so the kind must always be picked first.
		first.findViewById(R.id.act_emergency_rl2).performClick();
		assertEquals("请先选择事故类型", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.act_emergency_rl1).performClick();
		// The second kind row and then the fourth subtype row become "事故灾难" and "火灾" in the
		// message decoded further down.
		tapDialogRow(1);
		first.findViewById(R.id.act_emergency_rl2).performClick();
		tapDialogRow(3);
		first.findViewById(R.id.act_emergency_rl3).performClick();
		// The picker opened from the third row is closed with its "设置" button to accept the shown
		// value.
		clickInLatestDialog("设置");
		first.findViewById(R.id.act_emergency_rl4).performClick();
		tapDialogRow(0);
		// With every picker set, the place is still missing, so the page refuses again until the
		// in-school radio button is checked.
		first.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请选择事故地点！", ShadowToast.getTextOfLatestToast());
		((RadioButton) first.findViewById(R.id.act_emergency_schoolin)).setChecked(true);
		((EditText) first.findViewById(R.id.act_emergency_title_et)).setText("实验楼起火");
		((EditText) first.findViewById(R.id.act_emergency_hurt_et)).setText("2");

		// The tenth row opens the deaths list, which starts empty.
		first.findViewById(R.id.act_emergency_rl10).performClick();
		A_EmergencyDeadList deaths = open(first, A_EmergencyDeadList.class);
		deaths.findViewById(R.id.groupManager_new_l).performClick();
		A_EmergencyDeadAdd add = open(deaths, A_EmergencyDeadAdd.class);
		((EditText) add.findViewById(R.id.v_add_info_4_et1)).setText("张三");
		// Only the name is filled, so confirming stops at the gender check before age or post are
		// looked at.
		add.findViewById(R.id.v_button_confirm).performClick();
		assertEquals("请填写性别！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.v_add_info_4_et2)).setText("男");
		((EditText) add.findViewById(R.id.v_add_info_4_et3)).setText("40");
		((EditText) add.findViewById(R.id.v_add_info_4_et4)).setText("后勤");
		add.findViewById(R.id.v_button_confirm).performClick();
		// Confirming opens a new deaths list instead of returning to the old one, and its single
		// row joins name, gender, age and post with spaces.
		deaths = open(add, A_EmergencyDeadList.class);
		assertEquals("[张三 男 40 后勤]", rows(deaths.findViewById(R.id.list_add_list)).toString());
		// The back button opens a new title page, which still shows the typed title and a death
		// count of 1 from the list.
		deaths.findViewById(R.id.top_bar_left_btn_s).performClick();
		first = open(deaths, A_EmergencyTitle.class);
		assertEquals("1 实验楼起火", text(first.findViewById(R.id.act_emergency_deadcount_tv)) + " "
				+ text(first.findViewById(R.id.act_emergency_title_et)));

		first.findViewById(R.id.top_bar_right_btn).performClick();
		// The title page's right button leads to the content page only once every field on it
		// passes.
		A_EmergencyContent last = open(first, A_EmergencyContent.class);
		last.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请填写事故内容！", ShadowToast.getTextOfLatestToast());
		((EditText) last.findViewById(R.id.emergency_last_et1)).setText("电线老化起火");
		((EditText) last.findViewById(R.id.emergency_last_et2)).setText("已扑灭");
		last.findViewById(R.id.top_bar_right_btn).performClick();
		// Sending hands the report to the send box, which delivers it in the background, so the
		// test polls its first row's status.
		SendBoxActivity box = open(last, SendBoxActivity.class);
		ListView list = box.findViewById(R.id.box_listview);
		waitFor(() -> OfficeTest.row(box, 0).status == 2);
		List<Messages.Message> all = server.store.messages.all();
		// The server's first message carries the asserted function id, and exactly one reader has
		// fetched it.
		assertEquals("603 [p9]", all.get(0).functionId + " " + all.get(0).fetched.keySet());
		Gson gson = new Gson();
		// The content is JSON inside JSON: the outer notification's msgcontent is itself the
		// serialized report, so it is parsed twice.
		Emergency sent = gson.fromJson(gson.fromJson(all.get(0).content, NotificationContent.class).getMsgcontent(),
				Emergency.class);
		// Wounded is 2 from the hurt field, deaths is 1 from the one list row, and the first
		// death's name and the handling text come back as typed.
		assertEquals("事故灾难 火灾 上学时段 校内 2 1 张三 已扑灭", sent.getKind() + " " + sent.getSub() + " "
				+ sent.getCheckTime() + " " + sent.getTxtplace() + " " + sent.getTxtwound() + " " + sent.getTxtdeath()
				+ " " + sent.getDeathsInfo().get(0).getName() + " " + sent.getHandles());

		BoxInfoActivity read = OfficeTest.openReceived("13900000009", "突发报备");
		// The received copy shows the report as labelled lines, such as the subtype and the
		// handling, and the whole text is the failure message.
		String explained = text(read.findViewById(R.id.box_content));
		assertTrue(explained, explained.contains("事故子类:火灾") && explained.contains("处理情况:已扑灭"));
	}

	@Test
	public void aKindWithoutItsSubtypeStillStopsTheReportAfterAVisitToTheDeaths() throws Exception {
		S_CommonWorkActivity work = OfficeTest.grid("13900000009", S_CommonWorkActivity.class);
		tapGridItem(work, "突发报备");
		A_EmergencyTitle first = open(work, A_EmergencyTitle.class);
		first.findViewById(R.id.act_emergency_rl1).performClick();
		tapDialogRow(1);
		first.findViewById(R.id.act_emergency_rl10).performClick();
		A_EmergencyDeadList deaths = open(first, A_EmergencyDeadList.class);
		deaths.findViewById(R.id.top_bar_left_btn_s).performClick();
		// Coming back from the deaths list opens a new title page, yet the chosen kind must still
		// be there for the subtype check below to be reached.
		first = open(deaths, A_EmergencyTitle.class);
		first.findViewById(R.id.act_emergency_rl3).performClick();
		clickInLatestDialog("设置");
		first.findViewById(R.id.act_emergency_rl4).performClick();
		tapDialogRow(0);
		((RadioButton) first.findViewById(R.id.act_emergency_schoolin)).setChecked(true);
		((EditText) first.findViewById(R.id.act_emergency_title_et)).setText("实验楼起火");
		first.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals("请选择事故子类！", ShadowToast.getTextOfLatestToast());
		// No activity was started, which proves the refusal stopped the flow rather than only
		// showing a toast.
		assertNull(shadowOf(first).getNextStartedActivity());
	}
}
