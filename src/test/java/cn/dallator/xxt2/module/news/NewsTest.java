/*
 * Robolectric tests that drive the education news screens against the test server's stored
 * "school_info" data: the category pager, a category's paged list, an item's article and its
 * comment thread. Each test logs in or opens a screen, then polls with waitFor until the
 * asynchronous loads show up in the views. Several tests change the server's store before or
 * during the test, so the screens' requests see the new items, comments or a withdrawn item. The
 * private helpers reach the pager's fragments, the lists' "more" footers and the stored JSON rows
 * that the tests copy and check.
 */
package cn.dallator.xxt2.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.news.activity.InfoDetailActivity;
import cn.dallator.xxt2.module.news.activity.TeachCommentActivity;
import cn.dallator.xxt2.module.news.activity.TeachFragment;
import cn.dallator.xxt2.module.news.activity.TeachInfoActivity;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult.NewsList;
import cn.dallator.xxt2.view.widget.xListView.XListView;

/** Education news: categories, a category's news, an item's article and its comments. */
public class NewsTest extends Screens {

	@Test
	public void aParentReadsANewsItemAndPostsACommentThatShowsInItsList() throws Exception {
		// Tab 1 of the home screen is the grid of school functions; its activity class is taken
		// from the intent's component so the test need not name it.
		Intent tab = tab(home("13900000001"), 1);
		Activity grid = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName())
				.asSubclass(Activity.class), tab).setup().get();
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(grid, "教育资讯");
		TeachInfoActivity news = open(grid, TeachInfoActivity.class);
		ViewPager pager = (ViewPager) news.findViewById(R.id.activity_teach_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// Both titles are joined into one string so a single assert checks the order of the first
		// two categories.
		assertEquals("校园动态 家教园地", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1));
		View page = fragment(news, 0).getView();
		ListView list = (ListView) page.findViewById(R.id.teach_fragment_listview);
		// Three rows: rows 1 and 2 are the category's two news items, which the sublist below
		// checks in order; row 0 is left out of the check.
		waitFor(() -> rows(list).size() == 3);
		assertEquals(Arrays.asList("食堂新菜单公布 本月新增三道菜 0条评论", "图书馆延长开放时间 每天开放到下午六点 2条评论"),
				rows(list).subList(1, 3));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.teach_fragment_pager)).getAdapter().getCount());
		assertEquals("秋季运动会报名开始", text(page.findViewById(R.id.teach_fragment_tv)));

		// Position 2 is the second news row, the library item with two comments, so the detail and
		// comment counts below start from 2.
		list.performItemClick(null, 2, 2);
		InfoDetailActivity detail = open(news, InfoDetailActivity.class);
		WebView article = (WebView) detail.findViewById(R.id.info_detail_web);
		// The article arrives asynchronously, so the shadow's last loadDataWithBaseURL call stays
		// null until the page data has been loaded.
		waitFor(() -> shadowOf(article).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("从下周起，图书馆每天开放到下午六点。"));
		assertEquals("图书馆延长开放时间 评论(2)", text(detail.findViewById(R.id.info_detail_title)) + " "
				+ text(detail.findViewById(R.id.top_bar_right_btn)));

		detail.findViewById(R.id.top_bar_right_btn).performClick();
		TeachCommentActivity comments = open(detail, TeachCommentActivity.class);
		XListView commentList = (XListView) comments.findViewById(R.id.teach_comment_list);
		waitFor(() -> items(commentList).size() == 2);
		// The existing teacher comment is at index 0, newest first, with poster, date, time and
		// text joined by spaces.
		assertEquals("实验小学老师 2016-09-06 13:30:00 欢迎同学们多来借书。", items(commentList).get(0));
		((EditText) comments.findViewById(R.id.teach_comment_et)).setText("孩子很喜欢去图书馆");
		comments.findViewById(R.id.teach_comment_btn).performClick();
		waitFor(() -> items(commentList).size() == 3);
		// The new comment goes to the top; the two \S+ parts stand for the date and time stamped
		// when it was posted.
		assertTrue(items(commentList).get(0).matches("实验小学家长 \\S+ \\S+ 孩子很喜欢去图书馆"));
		// The server's store now holds the comment at index 2 after the two earlier ones, so the
		// post really reached the server and not just the list.
		assertEquals("孩子很喜欢去图书馆", comment(2).get("Content").getAsString());

		// Hands the comment screen's result back to the detail screen; its comment button must
		// then read 3, one more than before.
		result(detail, comments);
		waitFor(() -> "评论(3)".equals(text(detail.findViewById(R.id.top_bar_right_btn))));
	}

	@Test
	public void theListPagesOnByTheLastNewsidAndAPullFetchesTheNewest() throws Exception {
		// 22 extra items with ids 101 to 122, each a day later than the last, are more than one
		// page, so the list must fetch a second page.
		JsonArray stored = server.store.data.getAsJsonObject("school_info").getAsJsonArray("news");
		for (int i = 1; i <= 22; i++) {
			stored.add(news(100 + i, String.format("2016-10-%02d 08:00:00", i)));
		}
		home("13800000001");
		TeachInfoActivity news = Robolectric.buildActivity(TeachInfoActivity.class).setup().get();
		waitFor(() -> ((ViewPager) news.findViewById(R.id.activity_teach_viewpager)).getAdapter() != null);
		TeachFragment fragment = fragment(news, 0);
		ListView list = (ListView) fragment.getView().findViewById(R.id.teach_fragment_listview);
		// 22 rows are 20 items plus the row before them and the footer, so the first page holds 20
		// items, newest first: rows 1 to 20 run from 消息122 down to 消息103.
		waitFor(() -> rows(list).size() == 22);
		assertEquals("消息122", rows(list).get(1).split(" ")[0]);
		assertEquals("消息103", rows(list).get(20).split(" ")[0]);

		more(list);
		// The second page adds four items: the remaining 102 and 101 and the category's two
		// original items, giving 26 rows with the oldest original at row 24.
		waitFor(() -> rows(list).size() == 26);
		assertEquals("图书馆延长开放时间", rows(list).get(24).split(" ")[0]);

		stored.add(news(200, "2016-11-01 08:00:00"));
		// A pull refresh must bring in the item added after the first load and put it on top,
		// growing the list by one.
		fragment.onHeaderRefresh(null);
		waitFor(() -> rows(list).size() == 27);
		assertEquals("消息200", rows(list).get(1).split(" ")[0]);
	}

	@Test
	public void aCommentIsRefusedEmptyOverFiveHundredWordsOrWhileOneIsPendingAndMorePagesOn() throws Exception {
		// Twenty copies of the first stored comment with ids 3 to 22 and later times push the
		// thread past one page of 20.
		JsonArray stored = server.store.data.getAsJsonObject("school_info").getAsJsonArray("comments");
		for (int i = 3; i <= 22; i++) {
			JsonObject c = comment(0).deepCopy();
			c.addProperty("Commentid", String.valueOf(i));
			c.addProperty("Content", "评论" + i);
			c.addProperty("Createtime", String.format("2016/09/07 10:%02d:00", i));
			stored.add(c);
		}
		home("13900000001");
		TeachCommentActivity comments = Robolectric.buildActivity(TeachCommentActivity.class,
				new Intent().putExtra("teach_comment", storedNews("3"))).setup().get();
		XListView list = (XListView) comments.findViewById(R.id.teach_comment_list);
		// The first page shows the 20 newest comments, so it ends with 评论3; the two original
		// comments come only with "more".
		waitFor(() -> items(list).size() == 20);
		assertTrue(items(list).get(19).endsWith("评论3"));
		more(list);
		waitFor(() -> items(list).size() == 22);
		assertTrue(items(list).get(21).endsWith("太好了，孩子放学后可以去看书了。"));

		EditText text = (EditText) comments.findViewById(R.id.teach_comment_et);
		// A whitespace-only text counts as empty, and 501 copies of one character is one over the
		// limit; each must be refused with its own toast before any request.
		String[][] refusals = {{"  ", "内容不能为空"}, {new String(new char[501]).replace('\0', '字'), "字数必须少于500字符"}};
		for (String[] refusal : refusals) {
			text.setText(refusal[0]);
			comments.findViewById(R.id.teach_comment_btn).performClick();
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
		}
		text.setText("第一条");
		comments.findViewById(R.id.teach_comment_btn).performClick();
		text.setText("第二条");
		comments.findViewById(R.id.teach_comment_btn).performClick();
		// The second tap comes while the first post is still in flight and is refused with a
		// toast, so only one comment is added: 22 becomes 23.
		assertEquals("请稍后...", ShadowToast.getTextOfLatestToast());
		waitFor(() -> items(list).size() == 23);

		// The item is withdrawn: the server refuses comments on it.
		server.store.data.getAsJsonObject("school_info").getAsJsonArray("news").remove(2);
		text.setText("第三条");
		comments.findViewById(R.id.teach_comment_btn).performClick();
		waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused post must leave the list as it was.
		assertEquals(23, items(list).size());
	}

	@Test
	public void aRotatedNewsScreenStillShowsItsCategoryNews() throws Exception {
		home("13900000001");
		ActivityController<TeachInfoActivity> screen = Robolectric.buildActivity(TeachInfoActivity.class).setup();
		waitFor(() -> ((ViewPager) screen.get().findViewById(R.id.activity_teach_viewpager)).getAdapter() != null);
		// Waits for the first page's view before the turn so the fragment exists when the activity
		// is recreated.
		fragment(screen.get(), 0);
		TeachInfoActivity news = screen.recreate().get();
		waitFor(() -> ((ViewPager) news.findViewById(R.id.activity_teach_viewpager)).getAdapter() != null);
		ListView list = (ListView) fragment(news, 0).getView().findViewById(R.id.teach_fragment_listview);
		waitFor(() -> rows(list).size() == 3);
		// After recreation the first category's items must load again into the new fragment's
		// list.
		assertEquals("食堂新菜单公布 本月新增三道菜 0条评论", rows(list).get(1));
	}

	/** The category page's fragment, once the pager has created its view. */
	private static TeachFragment fragment(TeachInfoActivity news, int index) throws Exception {
		// The pager's adapter is cast to a FragmentPagerAdapter, so this helper works only while
		// the screen uses one; it then waits, up to waitFor's limit, for the fragment's view.
		ViewPager pager = (ViewPager) news.findViewById(R.id.activity_teach_viewpager);
		TeachFragment fragment = (TeachFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
				.getItem(index);
		waitFor(() -> fragment.getView() != null);
		return fragment;
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView list) {
		// The last adapter position is the footer; for a footer the wrapping adapter hands back
		// the footer view itself, so the click reaches its listener, and the text check fails
		// early if the last row is something else.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("查看更多", text(footer));
		footer.performClick();
	}

	/** The rows of an XListView without its pull header and "more" footer. */
	private static List<String> items(XListView list) {
		List<String> rows = rows(list);
		// An empty list is returned as is, since cutting off header and footer rows from it would
		// give invalid sublist bounds; with one header and one footer, four rows give the two
		// items in the middle.
		return rows.isEmpty() ? rows : rows.subList(list.getHeaderViewsCount(), rows.size() - list.getFooterViewsCount());
	}

	/**
	 * Reads the server's stored comment at that index, as the tests both copy and check it.
	 */
	private JsonObject comment(int index) {
		return server.store.data.getAsJsonObject("school_info").getAsJsonArray("comments").get(index).getAsJsonObject();
	}

	/** A new list item of the first category (a copy of its item 3). */
	private JsonObject news(int id, String time) {
		// Copies the third stored news item so the new item keeps its category and other fields;
		// only id, title and time change, and the title 消息 plus id is what the list tests look
		// for.
		JsonObject n = server.store.data.getAsJsonObject("school_info").getAsJsonArray("news").get(2).getAsJsonObject()
				.deepCopy();
		n.addProperty("Newsid", String.valueOf(id));
		n.addProperty("Title", "消息" + id);
		n.addProperty("Createtime", time);
		return n;
	}

	/** A news item as the list hands it on (only its Newsid matters to the comments). */
	private static NewsList storedNews(String id) {
		// Only Newsid is set, since the comment screen is checked here just for loading and
		// posting comments on that id.
		NewsList n = new NewsList();
		n.Newsid = id;
		return n;
	}
}
