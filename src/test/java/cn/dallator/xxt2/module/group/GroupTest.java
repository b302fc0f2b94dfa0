/*
 * Exercises group management for teacher, manager and officer accounts against the fake server,
 * checking both the screens and the server's stored groups. Creating a group runs title page,
 * member picker and manager list in turn, and the finished screens are handed back to their
 * openers innermost first. A tapped group row offers a menu of edit members, rename and delete,
 * picked by row index. The fake server's JSON store is read through groupsOf and, in one case,
 * changed by hand. Other tests cover choosing teachers or a saved group as receivers, and saving a
 * teacher's class list.
 */
package cn.dallator.xxt2.module.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.activity.SelectClassActivity;
import cn.dallator.xxt2.module.commonwork.activity.CommonWorkActivity;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.contact.activity.other.ContactGroupActivity;
import cn.dallator.xxt2.module.group.activity.AddStudentGroupActivity;
import cn.dallator.xxt2.module.group.activity.GroupManagerActivity;
import cn.dallator.xxt2.module.group.activity.GroupTitleActivity;
import cn.dallator.xxt2.module.group.activity.SelectStudentActivity;
import cn.dallator.xxt2.module.group.activity.SelectTeacherActivity;
import cn.dallator.xxt2.module.group.activity.manager.M_GroupManagerActivity;
import cn.dallator.xxt2.module.group.activity.manager.M_SelectTeacherActivity;
import cn.dallator.xxt2.module.group.activity.officer.O_GroupManagerActivity;
import cn.dallator.xxt2.module.group.activity.officer.O_GroupTitleActivity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.setting.activity.manager.M_SettingActivity;
import cn.dallator.xxt2.module.setting.activity.officer.O_SettingActivity;
import cn.dallator.xxt2.module.setting.activity.officer.O_SelectTeacherActivity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.info.pojo.result.TeacherResult;
import cn.dallator.xxt2.module.message.activity.other.AddContactActivity;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;

public class GroupTest extends Screens {

	/** The server's groups of an owner, as "name:ids". */
	private List<String> groupsOf(String owner) {
		// Reads the fake server's store directly, so the asserts see what was persisted and not
		// what a screen shows. Groups keep the store's array order, and an owner with none gives
		// an empty list.
		List<String> list = new ArrayList<String>();
		JsonArray groups = server.store.data.getAsJsonObject("contacts").getAsJsonArray("groups");
		for (JsonElement e : groups) {
			if (e.getAsJsonObject().get("Owner").getAsString().equals(owner)) {
				// Each entry becomes its name, a colon and the stored Ids string as is, for
				// example "家委会:s1,s2".
				list.add(e.getAsJsonObject().get("Groupname").getAsString() + ":"
						+ e.getAsJsonObject().get("Ids").getAsString());
			}
		}
		return list;
	}

	@Test
	public void teacherCreatesRenamesFillsPicksAndDeletesAGroup() throws Exception {
		ContactGroupActivity tab = contactsTab("13800000001", ContactGroupActivity.class);
		final ListView classes = (ListView) tab.findViewById(R.id.list);
		// The class list loads in the background, so the test waits for its three rows before
		// opening the manager.
		waitFor(() -> rows(classes).size() == 3);
		tab.findViewById(R.id.top_bar_right_btn).performClick();
		final GroupManagerActivity manager = open(tab, GroupManagerActivity.class);
		// The footer appears only after the group list has loaded, so it marks the manager as
		// ready.
		waitFor(() -> manager.findViewById(R.id.group_foot_view).getVisibility() == View.VISIBLE);

		manager.findViewById(R.id.groupManager_new_l).performClick();
		GroupTitleActivity title = open(manager, GroupTitleActivity.class);
		((EditText) title.findViewById(R.id.title_ed)).setText("家委会");
		title.findViewById(R.id.next_btn).performClick();
		final SelectStudentActivity create = open(title, SelectStudentActivity.class);
		ExpandableListView students = (ExpandableListView) create.findViewById(R.id.studentList_listview);
		// The first two children of the first student group become the members s1 and s2.
		tapChild(students, 0, 0);
		tapChild(students, 0, 1);
		create.findViewById(R.id.studentlist_bottomLayout).performClick();
		// Confirming finishes the picker in the background, and the result then goes back through
		// the title page to the manager, in that order, before the list shows the new group.
		waitFor(create::isFinishing);
		result(title, create);
		result(manager, title);
		final ListView list = (ListView) manager.findViewById(R.id.activity_group_list);
		// The last row is always the entry for creating a new group, not a stored group.
		assertEquals(Arrays.asList("家委会(2人) 查看", "新建群组"), rows(list));
		assertEquals(Arrays.asList("家委会:s1,s2"), groupsOf("t1"));

		tapRow(list, 0);
		// Menu row 1 renames through a dialog with a text field and a confirm button.
		tapDialogRow(1);
		((EditText) dialog().findViewById(R.id.edi_content)).setText("家长委员会");
		dialog().findViewById(R.id.notice_confirm).performClick();
		// The rename goes to the server first, so the test waits until the list text changes.
		waitFor(() -> rows(list).equals(Arrays.asList("家长委员会(2人) 查看", "新建群组")));
		assertEquals(Arrays.asList("家长委员会:s1,s2"), groupsOf("t1"));

		tapRow(list, 0);
		// Menu row 0 opens the member picker with the current members, and the first child of the
		// second group adds s3.
		tapDialogRow(0);
		final SelectStudentActivity edit = open(manager, SelectStudentActivity.class);
		tapChild((ExpandableListView) edit.findViewById(R.id.studentList_listview), 1, 0);
		edit.findViewById(R.id.studentlist_bottomLayout).performClick();
		waitFor(edit::isFinishing);
		result(manager, edit);
		assertEquals(Arrays.asList("家长委员会(3人) 查看", "新建群组"), rows(list));
		assertEquals(Arrays.asList("家长委员会:s1,s2,s3"), groupsOf("t1"));

		// A fresh common-work screen shows that a saved group can be chosen as receivers for a
		// parent notice.
		CommonWorkActivity work = Robolectric.buildActivity(CommonWorkActivity.class).setup().get();
		tapGridItem(work, "通知家长");
		AddContactActivity receivers = open(work, AddContactActivity.class);
		click(receivers.getWindow().getDecorView(), "群组");
		ListView pick = listWithRow(receivers, "家长委员会(3人) 查看");
		pick.getAdapter().getView(0, null, pick).performClick();
		// The confirm label counts the chosen groups, one here.
		click(receivers.getWindow().getDecorView(), "确定选择(1)");
		Intent publish = nextStarted(receivers);
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		// The publish page gets index 2 and the picked group with all three members.
		assertEquals(2, publish.getIntExtra("selectIndex", -1));
		List<GroupResult.Customgroup> picked = publish.getParcelableArrayListExtra("selectedData");
		assertEquals("家长委员会", picked.get(0).Groupname);
		assertEquals(3, picked.get(0).Items.size());

		tapRow(list, 0);
		// Menu row 2 deletes after a "确定" confirmation; the footer shows again once the list has
		// reloaded, and the owner then has no groups left.
		tapDialogRow(2);
		click(dialog(), "确定");
		waitFor(() -> manager.findViewById(R.id.group_foot_view).getVisibility() == View.VISIBLE);
		assertEquals(Collections.emptyList(), groupsOf("t1"));
	}
	@Test
	public void managerEditsATeacherGroupAfterVisitingTheParentGroups() throws Exception {
		MainTabActivity main = home("13800000003");
		final ContactGroupActivity contacts = tab(main, 2, ContactGroupActivity.class);
		waitFor(() -> rows((ListView) contacts.findViewById(R.id.list)).size() == 2);
		contacts.findViewById(R.id.top_bar_right_btn).performClick();
		final GroupManagerActivity parents = open(contacts, GroupManagerActivity.class);
		waitFor(() -> parents.findViewById(R.id.group_foot_view).getVisibility() == View.VISIBLE);

		M_SettingActivity settings = tab(main, 3, M_SettingActivity.class);
		settings.findViewById(R.id.group_manager_layout).performClick();
		M_GroupManagerActivity manager = open(settings, M_GroupManagerActivity.class);
		final ListView list = (ListView) manager.findViewById(R.id.activity_group_list);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("教研组(1人) 查看", rows(list).get(0));

		tapRow(list, 0);
		tapDialogRow(0);
		final M_SelectTeacherActivity edit = open(manager, M_SelectTeacherActivity.class);
		ExpandableListView teachers = (ExpandableListView) edit.findViewById(R.id.studentList_listview);
		// The picker's text begins with an all-teachers header and then the teachers, and only the
		// first four words are compared.
		assertEquals(Arrays.asList("所有教师", "王芳", "李强", "张校长"), Arrays.asList(text(teachers).split(" ")).subList(0, 4));
		// The second child of the first group adds t2 to the group that held t1, taking it from
		// one member to two.
		tapChild(teachers, 0, 1);
		edit.findViewById(R.id.studentlist_bottomLayout).performClick();
		waitFor(edit::isFinishing);
		result(manager, edit);
		assertEquals("教研组(2人) 查看", rows(list).get(0));
		assertEquals(Arrays.asList("教研组:t1,t2"), groupsOf("m1"));

		tapRow(list, 0);
		tapDialogRow(1);
		((EditText) dialog().findViewById(R.id.edi_content)).setText("语数组");
		dialog().findViewById(R.id.notice_confirm).performClick();
		waitFor(() -> rows(list).get(0).equals("语数组(2人) 查看"));
		assertEquals(Arrays.asList("语数组:t1,t2"), groupsOf("m1"));
		// Opening the manager again from settings shows the new name, so the rename was loaded
		// back from the server.
		settings.findViewById(R.id.group_manager_layout).performClick();
		M_GroupManagerActivity again = open(settings, M_GroupManagerActivity.class);
		assertEquals("语数组(2人) 查看", rows((ListView) again.findViewById(R.id.activity_group_list)).get(0));
	}

	@Test
	public void officerCreatesAGroupOfColleagues() throws Exception {
		O_SettingActivity settings = tab(home("13800000004"), 3, O_SettingActivity.class);
		settings.findViewById(R.id.group_manager_layout).performClick();
		final O_GroupManagerActivity manager = open(settings, O_GroupManagerActivity.class);
		waitFor(() -> manager.findViewById(R.id.group_foot_view).getVisibility() == View.VISIBLE);
		manager.findViewById(R.id.groupManager_new_l).performClick();
		O_GroupTitleActivity title = open(manager, O_GroupTitleActivity.class);
		((EditText) title.findViewById(R.id.title_ed)).setText("科室");
		title.findViewById(R.id.next_btn).performClick();
		final O_SelectTeacherActivity pick = open(title, O_SelectTeacherActivity.class);
		final ExpandableListView staff = (ExpandableListView) pick.findViewById(R.id.studentList_listview);
		// The staff tree is filled in the background, so its adapter is null until it loads.
		waitFor(() -> staff.getExpandableListAdapter() != null);
		assertEquals("基础教育科主任 赵科长 1 钱主任 2", text(staff));
		// The second child of the first group is o2, the only member chosen.
		tapChild(staff, 0, 1);
		pick.findViewById(R.id.studentlist_bottomLayout).performClick();
		waitFor(pick::isFinishing);
		result(title, pick);
		result(manager, title);
		assertEquals("科室(1人) 查看", rows((ListView) manager.findViewById(R.id.activity_group_list)).get(0));
		assertEquals(Arrays.asList("科室:o2"), groupsOf("o1"));
	}
	@Test
	public void teacherPicksTeachersToNotify() throws Exception {
		CommonWorkActivity work = tab(home("13800000001"), 1, CommonWorkActivity.class);
		tapGridItem(work, "通知老师");
		SelectTeacherActivity pick = open(work, SelectTeacherActivity.class);
		final ListView list = (ListView) pick.findViewById(R.id.list);
		waitFor(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("李强  数学老师 数学", "张校长  校长 行政"), rows(list));
		pick.findViewById(R.id.select_certain).performClick();
		// Confirming with nothing ticked is refused with a toast.
		assertEquals("请先选择发送对象", ShadowToast.getTextOfLatestToast());
		tapRow(list, 0);
		tapRow(list, 1);
		pick.findViewById(R.id.select_certain).performClick();
		Intent publish = nextStarted(pick);
		assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
		// Chosen teachers arrive in row order, t2 then m1, along with the grid tile that started
		// the flow.
		List<TeacherResult.Teacher> chosen = (List<TeacherResult.Teacher>) publish.getSerializableExtra("selectedData");
		assertEquals("t2", chosen.get(0).Id);
		assertEquals("m1", chosen.get(1).Id);
		assertEquals("通知老师", ((CommonWkListEntity) publish.getSerializableExtra("entity")).name);
	}

	@Test
	public void teacherFiltersAndSavesMyClasses() throws Exception {
		CommonWorkActivity work = tab(home("13800000001"), 1, CommonWorkActivity.class);
		tapGridItem(work, "在校表现");
		SelectClassActivity select = open(work, SelectClassActivity.class);
		select.findViewById(R.id.top_bar_right_btn).performClick();
		final AddStudentGroupActivity mine = open(select, AddStudentGroupActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.add_student_list);
		waitFor(() -> rows(list).size() == 3);
		((EditText) mine.findViewById(R.id.sl_searchName)).setText("二年级");
		assertEquals(Arrays.asList("二年级 二年级(1)班 查看"), rows(list));
		list.getAdapter().getView(0, null, list).findViewById(R.id.student_list_clickLayout).performClick();
		mine.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(mine::isFinishing);
		// The saved list holds three class ids under the teacher's id, and the result carries the
		// asserted code and three classes.
		assertEquals("101,102,201", server.store.data.getAsJsonObject("contacts").getAsJsonObject("commonly")
				.get("t1").getAsString());
		assertEquals(101, shadowOf(mine).getResultCode());
		assertEquals(3, ((List<?>) shadowOf(mine).getResultIntent().getSerializableExtra("selectClass")).size());
	}
	@Test
	public void managerParentGroupNamesMembersAndRefusalsAreChecked() throws Exception {
		ContactGroupActivity tab = contactsTab("13800000003", ContactGroupActivity.class);
		waitFor(() -> rows((ListView) tab.findViewById(R.id.list)).size() == 2);
		tab.findViewById(R.id.top_bar_right_btn).performClick();
		final GroupManagerActivity manager = open(tab, GroupManagerActivity.class);
		waitFor(() -> manager.findViewById(R.id.group_foot_view).getVisibility() == View.VISIBLE);
		manager.findViewById(R.id.groupManager_new_l).performClick();
		GroupTitleActivity title = open(manager, GroupTitleActivity.class);
		title.findViewById(R.id.next_btn).performClick();
		assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
		((EditText) title.findViewById(R.id.title_ed)).setText("a");
		title.findViewById(R.id.next_btn).performClick();
		// A one-character name fails the 2-16 length rule, checked after the empty-name check.
		assertEquals("群组名需在2-16个字符之内", ShadowToast.getTextOfLatestToast());
		((EditText) title.findViewById(R.id.title_ed)).setText("家长群");
		title.findViewById(R.id.next_btn).performClick();
		final SelectStudentActivity create = open(title, SelectStudentActivity.class);
		create.findViewById(R.id.studentlist_bottomLayout).performClick();
		// A group with no members is refused until one child is ticked.
		assertEquals("至少选择一名联系人..", ShadowToast.getTextOfLatestToast());
		tapChild((ExpandableListView) create.findViewById(R.id.studentList_listview), 0, 0);
		create.findViewById(R.id.studentlist_bottomLayout).performClick();
		waitFor(create::isFinishing);
		result(title, create);
		result(manager, title);
		final ListView list = (ListView) manager.findViewById(R.id.activity_group_list);
		assertEquals("家长群(1人) 查看", rows(list).get(0));

		// The list's second row is the create entry, so its own layout starts a fresh title page.
		list.getAdapter().getView(1, null, list).findViewById(R.id.groupManager_new_l).performClick();
		GroupTitleActivity again = open(manager, GroupTitleActivity.class);
		((EditText) again.findViewById(R.id.title_ed)).setText("家长群");
		again.findViewById(R.id.next_btn).performClick();
		// Reusing an existing name shows the red warning text on the title page.
		assertEquals(View.VISIBLE, again.findViewById(R.id.red_tv).getVisibility());

		tapRow(list, 0);
		tapDialogRow(0);
		// Row 0 of the menu starts the member picker, which is only checked and not opened here.
		assertEquals(SelectStudentActivity.class.getName(), nextStarted(manager).getComponent().getClassName());
		tapRow(list, 0);
		tapDialogRow(1);
		((EditText) dialog().findViewById(R.id.edi_content)).setText("");
		dialog().findViewById(R.id.notice_confirm).performClick();
		// An empty new name is refused before anything goes to the server.
		assertEquals("群组名不能为空", ShadowToast.getTextOfLatestToast());
		// The second group in the server's store is removed before the rename is sent, and after
		// all pending work settles the row keeps its old name.
		server.store.data.getAsJsonObject("contacts").getAsJsonArray("groups").remove(1);
		((EditText) dialog().findViewById(R.id.edi_content)).setText("家长二群");
		dialog().findViewById(R.id.notice_confirm).performClick();
		settled();
		assertEquals("家长群(1人) 查看", rows(list).get(0));
	}
}
