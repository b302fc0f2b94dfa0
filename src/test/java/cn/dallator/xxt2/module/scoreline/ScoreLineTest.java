/*
 * Checks the score-line screens: a list of score lines, and a detail screen that shows one table
 * per year in a ScrollPager, with left and right buttons to move between years. lines() opens the
 * list and waits until it shows exactly the names given. detail() taps a row, builds the detail
 * screen from the started intent and waits for the number of year pages expected. row() reads a
 * group title plus chosen cells from a year's expandable table. The second test edits the stored
 * data after a first visit, to show that opening again picks up the server's changes.
 */
package cn.dallator.xxt2.module.scoreline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.scoreline.activity.ScoreDetailActivity;
import cn.dallator.xxt2.module.scoreline.activity.ScoreLineActivity;
import cn.dallator.xxt2.view.widget.ScrollPager;

public class ScoreLineTest extends ServerTest {

	private static ListView lines(String... names) throws Exception {
		ListView list = (ListView) Robolectric.buildActivity(ScoreLineActivity.class).setup().get()
				.findViewById(R.id.score_line_list);
		waitFor(() -> {
			// The null check in the loop condition lets the wait poll before the list has loaded.
			// Any name that does not match ends the pass with false.
			for (int i = 0; list.getAdapter() != null && i < names.length; i++) {
				if (!names[i].equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
					return false;
				}
			}
			// The count must match too, so a list with extra rows is not taken for a loaded one.
			return list.getAdapter() != null && list.getAdapter().getCount() == names.length;
		});
		return list;
	}

	private static ScoreDetailActivity detail(ListView lines, int position, int years) throws Exception {
		lines.performItemClick(null, position, position);
		// The list's context is the score-line activity, which is the activity that started the
		// detail screen.
		Intent intent = nextStarted((android.app.Activity) lines.getContext());
		ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
		ScrollPager pager = (ScrollPager) detail.findViewById(R.id.score_detail_scrollpager);
		waitFor(() -> pager.getChildCount() == years);
		return detail;
	}

	/** The cells of a row of a year's table: group, row (0 is the header), three columns. */
	private static String row(ScoreDetailActivity detail, int year, int group, int row, int... ids) {
		ExpandableListView table = (ExpandableListView) ((ScrollPager) detail.findViewById(R.id.score_detail_scrollpager))
				.getChildAt(year);
		ExpandableListAdapter adapter = table.getExpandableListAdapter();
		// Passing null as the convert view makes the adapter build the row fresh, whether or not
		// the group is expanded on screen.
		View cells = adapter.getChildView(group, row, false, null, table);
		StringBuilder sb = new StringBuilder(((TextView) adapter.getGroupView(group, true, null, table)
				.findViewById(R.id.score_detail_group_item_tv)).getText());
		for (int id : ids) {
			sb.append(' ').append(((TextView) cells.findViewById(id)).getText());
		}
		return sb.toString();
	}

	private static String year(ScoreDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.score_detail_time)).getText().toString();
	}

	@Test
	public void scoreLinesShowTheirTablesByYear() throws Exception {
		signIn("13900000001");
		ListView lines = lines("高考分数线", "中考分数线");
		ScoreDetailActivity college = detail(lines, 0, 2);
		assertEquals("2025年", year(college));
		assertEquals("普通类(物理) 专科 200 --", row(college, 0, 0, 2, R.id.score_detail_child_item_num,
				R.id.score_detail_child_item_school, R.id.score_detail_child_score_line));
		// There are two years, so the first right tap shows 2024 and the second leaves the pager
		// on that last year. One left tap then returns to 2025.
		college.findViewById(R.id.score_detail_right).performClick();
		college.findViewById(R.id.score_detail_right).performClick();
		assertEquals("2024年", year(college));
		college.findViewById(R.id.score_detail_left).performClick();
		assertEquals("2025年", year(college));

		ScoreDetailActivity high = detail(lines, 1, 1);
		assertEquals("公办普通高中 2 第二中学 702", row(high, 0, 0, 2, R.id.high_score_child_item_num,
				R.id.high_score_child_item_school, R.id.high_score_child_score_line));
	}

	@Test
	public void cachedScoreLinesAreRefreshed() throws Exception {
		signIn("13900000001");
		detail(lines("高考分数线", "中考分数线"), 1, 1);
		JsonArray stored = server.store.data.getAsJsonObject("daily").getAsJsonArray("scorelines");
		JsonObject high = stored.get(1).getAsJsonObject();
		high.addProperty("Scorelinename", "2026中考分数线");
		// Gson's parseString reads leniently, so the unquoted keys and single quotes are accepted.
		// The year added has no items, but it still adds a second page.
		high.getAsJsonArray("Years").add(JsonParser.parseString("{Year:'2024',Items:[]}"));
		ScoreDetailActivity refreshed = detail(lines("高考分数线", "2026中考分数线"), 1, 2);
		assertEquals("2025年", year(refreshed));
	}
}
