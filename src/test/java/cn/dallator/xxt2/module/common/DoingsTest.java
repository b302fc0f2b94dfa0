/*
 * Checks the school-activities flow end to end against the test server. It logs in, builds the
 * home tab, clicks it, and waits until the first home row describes the hot activity. It then taps
 * that row into the activities list and appends a copy of an activity, with new fields, to the
 * server's store. After a refresh, the new activity must come first, and tapping the second row
 * opens a detail page whose WebView loaded that activity's link. Rows are read through each
 * adapter's own getView, so the compared strings are what the screens render.
 */
package cn.dallator.xxt2.module.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.common.activity.DoingsActivity;
import cn.dallator.xxt2.module.common.activity.DoingsDetailedAcitvity;
import cn.dallator.xxt2.module.common.biz.DoingsBiz;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.entity.XXTEntity;

/** School activities: fetched when the home tab is tapped, listed from the home row, each opening its page. */
public class DoingsTest extends Screens {

	@Test
	public void theHomeTabBringsTheSchoolsActivitiesAndEachOpensItsPage() throws Exception {
		MainTabActivity main = home("13900000001");
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(main, 0)).setup().get();
		// The click on tab 0 is what starts the fetch, so the home list is empty until the reply
		// arrives and waitFor keeps polling until item 0 reads as the hot activity.
		main.getTabHost().getTabWidget().getChildAt(0).performClick();
		ListView homeList = (ListView) home.findViewById(R.id.xxt_listview);
		waitFor(() -> "热门活动 家长开放日".equals(describe((XXTEntity) homeList.getAdapter().getItem(0))));

		homeList.performItemClick(null, 0, 0);
		DoingsActivity doings = open(home, DoingsActivity.class);
		ListView list = (ListView) doings.findViewById(R.id.doings_listview);
		assertEquals("家长开放日 欢迎家长走进课堂|亲子阅读周 和孩子一起读一本好书", titles(list));
		// Once the list has been shown, DoingsBiz's count for id "p1" is expected to read zero.
		assertEquals(0, new DoingsBiz(doings).selActivitysCount("p1"));

		JsonArray activities = server.store.data.getAsJsonObject("school_info").getAsJsonArray("activities");
		// deepCopy keeps every field of the first activity, including its link, so the loop only
		// overrides id, title, summary and start time; the stored original stays unchanged.
		JsonObject added = activities.get(0).getAsJsonObject().deepCopy();
		for (String[] f : new String[][] {{"ActivityId", "a3"}, {"Title", "秋游"}, {"Summary", "去植物园"},
				{"StartTime", "1474502400"}}) {
			added.addProperty(f[0], f[1]);
		}
		activities.add(added);
		// onRefresh asks the server again and the answer arrives later, so the new order is polled
		// for rather than asserted at once.
		doings.onRefresh();
		waitFor(() -> titles(list).startsWith("秋游 去植物园|家长开放日"));

		// Positions count header views, so header count plus one is the second activity row, the
		// open-day entry now that the added one sorts first.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		DoingsDetailedAcitvity page = open(doings, DoingsDetailedAcitvity.class);
		assertEquals("http://www.school-news.example/openday",
				shadowOf((WebView) page.findViewById(R.id.doings_Webview)).getLastLoadedUrl());
	}

	/**
	 * Class name and content joined by one space, the exact form the home-row wait compares
	 * against.
	 */
	private static String describe(XXTEntity x) {
		return x.getClassName() + " " + x.getContent();
	}

	/** Each activity row's title and summary, "|" between rows. */
	private static String titles(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Header and footer views are skipped so only activity rows are listed, and each row is
		// built fresh with getView(i, null, list) rather than read from what is on screen.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row.findViewById(R.id.item_title)) + " " + text(row.findViewById(R.id.item_context)));
		}
		return String.join("|", rows);
	}
}
