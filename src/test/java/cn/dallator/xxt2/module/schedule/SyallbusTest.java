/*
 * Tests the timetable screens: the viewer SyallbusActivity, the day-page editor
 * SyallbusEditActivity and the course-name form AddClassNameActivity. One test has a teacher add a
 * course and save, which raises the stored Version; a parent then sees the change. Another shows
 * that a local copy is kept until the server's Version changes. The last covers the form's name
 * checks, the editor's leave dialog and a failed save. Each next screen is built from the intent
 * its parent started, and cells are read by asking the nested list adapters for fresh views.
 */
package cn.dallator.xxt2.module.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.schedule.activity.AddClassNameActivity;
import cn.dallator.xxt2.module.schedule.activity.SyallbusActivity;
import cn.dallator.xxt2.module.schedule.activity.SyallbusEditActivity;

public class SyallbusTest extends ServerTest {

	/**
	 * The five day-column ids of a timetable row, where index 0 is Monday.
	 */
	private static final int[] DAYS = {R.id.syallbusListTitle1, R.id.syallbusListTitle2, R.id.syallbusListTitle3,
			R.id.syallbusListTitle4, R.id.syallbusListTitle5};

	/** The course shown in a section (0 forenoon), row and day (0 Monday), or null before the table is there. */
	private static String cell(SyallbusActivity timetable, int section, int row, int day) {
		// Returns null until the adapter is set, so waitFor can poll this before the table has
		// loaded.
		ListView sections = (ListView) timetable.findViewById(R.id.syallbusList);
		if (sections.getAdapter() == null) {
			return null;
		}
		// Each section row holds its own list of course rows, and each course row holds the five
		// day cells.
		ListView rows = (ListView) sections.getAdapter().getView(section, null, sections).findViewById(R.id.syallbusGridView);
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(DAYS[day])).getText().toString();
	}

	/** A section of the editor's day page whose first forenoon course is the one given (null: any day). */
	private static View section(SyallbusEditActivity editor, String firstCourse, int section) {
		ViewGroup pager = (ViewGroup) editor.findViewById(R.id.syallbusEditPage);
		// Only pages the pager has already added as children are searched. A page is skipped when
		// a course is asked for and its first forenoon list is empty.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView sections = (ListView) pager.getChildAt(i).findViewById(R.id.syallbusEditList);
			ListView first = (ListView) sections.getAdapter().getView(0, null, sections).findViewById(R.id.syallbusAdapterList);
			if (firstCourse == null || first.getAdapter().getCount() > 0 && firstCourse.equals(((Button) first.getAdapter().getView(0, null, first)
					.findViewById(R.id.syallbusAdapterName)).getText().toString())) {
				return sections.getAdapter().getView(section, null, sections);
			}
		}
		throw new AssertionError("no page starting with " + firstCourse);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SyallbusActivity timetable(String course) throws Exception {
		SyallbusActivity timetable = Robolectric.buildActivity(SyallbusActivity.class).setup().get();
		// The first forenoon Monday cell tells which copy of the table is shown, so waiting for a
		// given course also waits for the right version.
		waitFor(() -> course.equals(cell(timetable, 0, 0, 0)));
		return timetable;
	}

	@Test
	public void teacherEditsTimetableAndParentSeesIt() throws Exception {
		signIn("13800000001");
		SyallbusActivity timetable = timetable("语文");
		assertEquals("一年级(1)班", text(timetable, R.id.className));
		assertTrue(text(timetable, R.id.syallbusEditTime).startsWith("最近修改:王芳\t2025年01月01日"));
		timetable.findViewById(R.id.top_bar_right_btn).performClick();
		// The editor is built from the intent that the top-right button started.
		ActivityController<SyallbusEditActivity> editor = Robolectric.buildActivity(SyallbusEditActivity.class,
				nextStarted(timetable)).setup();
		section(editor.get(), "语文", 0).findViewById(R.id.syallbusAdapterAddName).performClick();
		AddClassNameActivity name = Robolectric.buildActivity(AddClassNameActivity.class, nextStarted(editor.get())).setup().get();
		((EditText) name.findViewById(R.id.syallbusClassNameEdit)).setText("书法");
		name.findViewById(R.id.top_bar_right_btn).performClick();
		assertTrue(name.isFinishing());
		// Taking the editor through stop, restart and resume runs the same path as a return from
		// the name form before it saves.
		editor.pause().stop().restart().resume();
		editor.get().findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(editor.get()::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject table = server.store.data.getAsJsonObject("daily").getAsJsonArray("syllabus").get(0).getAsJsonObject();
		// The save raised the stored Version to "2".
		assertEquals("2", table.get("Version").getAsString());

		// Deleting the local timetable database makes the parent's screen load the server copy and
		// not the teacher's saved one.
		RuntimeEnvironment.getApplication().deleteDatabase("syallbus_xx.db3");
		signIn("13900000001");
		SyallbusActivity seen = timetable("语文");
		// The added course sits in row 2 of Monday's forenoon, and the same row on Tuesday stays
		// empty.
		waitFor(() -> "书法".equals(cell(seen, 0, 2, 0)));
		assertEquals("", cell(seen, 0, 2, 1));
		assertTrue(text(seen, R.id.syallbusEditTime).startsWith("最近修改:王芳\t"));
	}

	@Test
	public void localCopyIsKeptUntilTheVersionChanges() throws Exception {
		signIn("13900000001");
		timetable("语文");
		JsonObject table = server.store.data.getAsJsonObject("daily").getAsJsonArray("syllabus").get(0).getAsJsonObject();
		// Only Content changes here. While Version stays the same, a reopened screen still shows
		// 语文 from the local copy.
		table.addProperty("Content", table.get("Content").getAsString().replaceFirst("语文", "阅读"));
		SyallbusActivity sameVersion = timetable("语文");
		table.addProperty("Version", "5");
		SyallbusActivity newVersion = timetable("阅读");
		// The screen opened earlier keeps its table; only the one opened after the Version change
		// shows 阅读.
		assertEquals("语文", cell(sameVersion, 0, 0, 0));
	}

	private static Button button(Dialog dialog, String label) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		// Buttons are found by their visible label; the first match is used, and if there is none
		// the call throws.
		dialog.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	@Test
	public void editorChecksNamesCancelAndFailure() throws Exception {
		signIn("13800000001");
		Intent slot = new Intent().putExtra("currentPage", "0").putExtra("position", "0").putExtra("classId", "-1");
		AddClassNameActivity name = Robolectric.buildActivity(AddClassNameActivity.class, slot).setup().get();
		// A name in Latin letters and a name of nine characters are both refused with the same
		// toast, and the form stays open.
		for (String wrong : new String[] {"abc", "一二三四五六七八九"}) {
			((EditText) name.findViewById(R.id.syallbusClassNameEdit)).setText(wrong);
			name.findViewById(R.id.top_bar_right_btn).performClick();
			assertEquals(name.getString(R.string.input_information), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(name.isFinishing());

		SyallbusEditActivity editor = Robolectric.buildActivity(SyallbusEditActivity.class,
				new Intent().putExtra("classId", "999")).setup().get();
		// An add tap on the first page's second section comes before the back tap. The back tap
		// then asks before leaving.
		section(editor, null, 1).findViewById(R.id.syallbusAdapterAddName).performClick();
		editor.findViewById(R.id.top_bar_left_btn_s).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		button(ask, "取消").performClick();
		// Cancel closes the dialog and keeps the editor open.
		assertFalse(ask.isShowing() || editor.isFinishing());
		editor.findViewById(R.id.top_bar_right_btn).performClick();
		// The save fails for classId 999, and the editor stays open, so the changes are not lost.
		waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.top_bar_left_btn_s).performClick();
		button(ShadowDialog.getLatestDialog(), "确定").performClick();
		assertTrue(editor.isFinishing());
	}
}
