/*
 * Drives the conduct-comment screens end to end under Robolectric, against the server and helpers
 * that Screens provides. A teacher logs in and reaches CommentActivity through the daily-work grid
 * and the class and student pickers (commentOn). The teacher fills the editor from the template
 * screens or by typing, and sends. A parent then logs in, the started services fetch the message,
 * and the parent reads it in PreReceviceActivity. Assertions read back server.store and the app's
 * own records through CommentBiz, BoxBiz and PreferencesHelper, and waitFor is used wherever the
 * screens fill in asynchronously.
 */
package cn.dallator.xxt2.module.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.module.comment.activity.CommentActivity;
import cn.dallator.xxt2.module.comment.activity.CreateCommentActivity;
import cn.dallator.xxt2.module.comment.activity.PreReceviceActivity;
import cn.dallator.xxt2.module.comment.biz.CommentBiz;
import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.activity.SelectClassActivity;
import cn.dallator.xxt2.module.common.activity.SelectStudentActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.contact.Screens;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.message.activity.other.SendBoxActivity;
import cn.dallator.xxt2.module.message.activity.other.XXTActivity;
import cn.dallator.xxt2.module.message.biz.BoxBiz;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.message.entity.XXTEntity;
import cn.dallator.xxt2.module.template.activity.TemplateDetailActivity;
import cn.dallator.xxt2.module.template.activity.TemplateListActivity;
import cn.dallator.xxt2.server.Messages;

/** Conduct comments: a teacher writes one to a student's parents, the parents read the comments received. */
public class CommentTest extends Screens {

	/** Native graphics: as on a phone, the send box's missing loading image (-1) decodes to null. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void teacherSendsAPraiseWithATemplateAndTheParentReadsIt() throws Exception {
		// Student 0 of the first class; the title bar carries that student's name.
		CommentActivity comment = commentOn("13800000001", 0);
		assertEquals("王小明", text(comment.findViewById(R.id.top_bar_titleTv)));
		// Page 1 holds the praise templates; waiting for it first means page 0 has loaded too by
		// the time it is read. Each row reads "position text".
		waitFor(() -> rows(list(comment, 1)).size() == 1);
		assertEquals(Arrays.asList("1 作业书写工整，继续保持。"), rows(list(comment, 1)));
		assertEquals(Arrays.asList("1 今天忘带作业本了。"), rows(list(comment, 0)));

		// The template screens stack three deep, so results are handed back innermost first:
		// details to groups, then groups to the comment screen.
		comment.findViewById(R.id.template_lib).performClick();
		TemplateListActivity groups = open(comment, TemplateListActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.template_list);
		assertEquals(Arrays.asList("已存评价", "在校表现：好评", "在校表现：星级"), rows(groupList));
		tapRow(groupList, 1);
		TemplateDetailActivity templates = open(groups, TemplateDetailActivity.class);
		ListView templateList = (ListView) templates.findViewById(R.id.template_detail_list);
		waitFor(() -> rows(templateList).contains("2 主动帮助同学打扫教室，热爱集体。"));
		// The position equals the header count, so the first data row is tapped whatever headers
		// the list adds; that row's template lands in the editor.
		templateList.performItemClick(null, templateList.getHeaderViewsCount(), 0);
		result(groups, templates);
		result(comment, groups);
		assertEquals("今天上课积极举手发言，值得表扬！", editor(comment).getText().toString());

		// The send goes out through the send box. The server then holds a single message of
		// function 106 from t1, whose fetched keys are its receivers, here only p1. Its JSON
		// content carries the comment and Result 1.
		comment.findViewById(R.id.top_bar_right_btn).performClick();
		SendBoxActivity box = open(comment, SendBoxActivity.class);
		waitFor(() -> server.store.messages.all().size() == 1);
		Messages.Message sent = server.store.messages.all().get(0);
		assertEquals("t1 106 [p1]", sent.senderId + " " + sent.functionId + " " + sent.fetched.keySet());
		assertEquals("{\"Comment\":\"今天上课积极举手发言，值得表扬！\",\"Result\":1}", sent.content);
		// Status 2 on the locally stored sent message is the state the other tests also wait for
		// once a send is done.
		waitFor(() -> new BoxBiz(box).getSendedMessagesOfType("106").get(0).status == 2);

		// Parent side: runServices starts the services of this login, so the 106 message is
		// fetched into the parent's local box.
		MainTabActivity main = home("13900000001");
		runServices();
		waitFor(() -> new BoxBiz(main).getRecevieMessagesOfType("106", "p1").size() == 1);
		// Home tab 0 lists one row per message kind, labelled with the kind's name and its latest
		// content.
		XXTActivity home = Robolectric.buildActivity(XXTActivity.class, tab(main, 0)).setup().get();
		ListView homeList = (ListView) home.findViewById(R.id.xxt_listview);
		waitFor(() -> "在校表现 今天上课积极举手发言，值得表扬！".equals(((XXTEntity) homeList.getAdapter().getItem(0))
				.getClassName() + " " + ((XXTEntity) homeList.getAdapter().getItem(0)).getContent()));
		homeList.performItemClick(null, 0, 0);
		PreReceviceActivity read = open(home, PreReceviceActivity.class);
		View row = row(read, "今天上课积极举手发言，值得表扬！", null);
		assertEquals("今天上课积极举手发言，值得表扬！", text(row.findViewById(R.id.pre_content)));
		assertEquals("来自  王芳 老师老师  的表扬", text(row.findViewById(R.id.pre_name)));
	}

	/**
	 * The same template is inserted twice through CommentBiz, once with select_identityId set to
	 * t2 and once with it set to t1. The final read happens while t1 is selected, and it finds
	 * exactly one row.
	 */
	@Test
	public void aTemplateKeptForAnotherIdentityIsKeptForTheIdentityWhoseListBringsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Comment template = new Comment();
		template.Templateid = "11";
		template.Content = "今天忘带作业本了。";
		// The order matters: t1 goes last, so the preference the final CommentBiz reads still
		// names t1.
		for (String identity : Arrays.asList("t2", "t1")) {
			new PreferencesHelper(app).setString("select_identityId", identity);
			new CommentBiz(app).insertNewDatas(Arrays.asList(template));
		}
		assertEquals(1, new CommentBiz(app).getCriticiseComment().size());
	}

	@Test
	public void theStarRowOfTheTemplateLibraryOpensTheStarTemplates() throws Exception {
		CommentActivity comment = commentOn("13800000001", 0);
		comment.findViewById(R.id.template_lib).performClick();
		TemplateListActivity groups = open(comment, TemplateListActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.template_list);
		// All three groups must be in before the third one, the star group, is tapped.
		waitFor(() -> rows(groupList).size() == 3);
		assertEquals("在校表现：星级", rows(groupList).get(2));
		tapRow(groupList, 2);
		TemplateDetailActivity templates = open(groups, TemplateDetailActivity.class);
		ListView templateList = (ListView) templates.findViewById(R.id.template_detail_list);
		// The expected list has four entries: two blank rows, the one star template, and the 查看更多
		// row.
		waitFor(() -> rows(templateList).size() > 3);
		assertEquals(Arrays.asList("", "", "1 本周综合表现", "查看更多"), rows(templateList));
	}

	@Test
	public void aParentOpensTheCommentsReceivedFromTheNotificationWithTheirStars() throws Exception {
		// Queued at the server before the parent logs in, so this first message reaches p1 through
		// the push and fetch that follow login.
		server.store.messages.add(null, "t1", "106", "{\"Comment\":\"积极发言\",\"Result\":1}", Arrays.asList("p1"));
		MainTabActivity main = home("13900000001");
		List<Service> services = runServices();
		BoxBiz box = new BoxBiz(main);
		// server.push.lastUids naming p1 shows the push went to this parent, and the local count
		// shows the fetch finished.
		waitFor(() -> "p1".equals(server.push.lastUids) && box.getRecevieMessagesOfType("106", "p1").size() == 1);
		// Each later message is added only after the previous one is stored locally. That gives
		// each its own push and fetch.
		server.store.messages.add(null, "t2", "106", "{\"Comment\":\"本周表现 : 3颗星\",\"Result\":2}", Arrays.asList("p1"));
		waitFor(() -> box.getRecevieMessagesOfType("106", "p1").size() == 2); // one push, one fetch at a time
		server.store.messages.add(null, "t2", "106", "{\"Comment\":\"继续努力 : 1颗星\",\"Result\":2}", Arrays.asList("p1"));
		// Only the NotificationManager is needed from the first service run, so the shadow can
		// count its notifications.
		NotificationManager nm = (NotificationManager) services.get(0).getSystemService(Context.NOTIFICATION_SERVICE);
		// Three messages have arrived but only one notification is posted, and that notification
		// is the one opened below.
		waitFor(() -> box.getRecevieMessagesOfType("106", "p1").size() == 3 && shadowOf(nm).size() == 1);
		settled();
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("在校表现", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification's content intent is replayed to build the read screen, just as tapping
		// the notification would.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		PreReceviceActivity read = Robolectric.buildActivity(PreReceviceActivity.class, intent).setup().get();

		View praise = row(read, "积极发言", null);
		assertEquals("来自  王芳 老师老师  的表扬", text(praise.findViewById(R.id.pre_name)));
		// pre_flag is visible on the praise row (Result 1).
		assertEquals(View.VISIBLE, praise.findViewById(R.id.pre_flag).getVisibility());
		View three = row(read, "本周表现 : 3颗星", null);
		// "3颗星" with Result 2 lights the first three of the five stars: "***..".
		assertEquals("来自  李强 老师老师  的评价 ***..", text(three.findViewById(R.id.pre_name)) + " " + stars(three));
		// A recycled row shows only its own stars.
		assertEquals("*....", stars(row(read, "继续努力 : 1颗星", three)));
		// The screen records t2's photo under the key t2_photo. The test waits for the value "0"
		// before ending.
		waitFor(() -> "0".equals(read.getPreferencesHelper().getString("t2_photo", null)));
	}

	@Test
	public void templatesAreSavedCheckedDeletedAndAStarCommentCarriesItsRating() throws Exception {
		CommentActivity comment = commentOn("13800000001", 1);
		waitFor(() -> rows(list(comment, 1)).size() == 1);
		EditText editor = editor(comment);
		// Each pair is the text typed and the toast expected. The cases are: empty, 71 characters,
		// a template that already exists, and a new one.
		String[][] saves = {{"", "评语不能为空."}, {repeat("好", 71), "评语长度超过了最大限制"},
				{"作业书写工整，继续保持。", "该模板已经存在"}, {"字迹工整", "添加评语成功"}};
		for (String[] save : saves) {
			editor.setText(save[0]);
			comment.findViewById(R.id.save_template).performClick();
			settled();
			// The typed text serves as the assertion message, so a failure names the case that
			// broke.
			assertEquals(save[0], save[1], ShadowToast.getTextOfLatestToast());
		}
		// The newly saved template is listed first, ahead of the one that was already there.
		assertEquals(Arrays.asList("1 字迹工整", "2 作业书写工整，继续保持。"), rows(list(comment, 1)));

		// A long press on row 1 and the first dialog entry delete the older template. The server's
		// templates array loses it too.
		tapRowLong(list(comment, 1), 1);
		tapDialogRow(0);
		settled();
		assertEquals(Arrays.asList("1 字迹工整"), rows(list(comment, 1)));
		assertFalse(server.store.data.getAsJsonObject("messages").getAsJsonArray("templates").toString()
				.contains("作业书写"));

		// The send button checks the same two cases with its own wording. No send box opens, so
		// the toast can be read at once.
		String[][] sends = {{"", "评论不能为空."}, {repeat("好", 71), "您发送的内容字数超过了最大允许的个数"}};
		for (String[] send : sends) {
			editor.setText(send[0]);
			comment.findViewById(R.id.top_bar_right_btn).performClick();
			assertEquals(send[1], ShadowToast.getTextOfLatestToast());
		}

		// The star layout switches to page 2, which holds the star templates.
		comment.findViewById(R.id.comment_star_layout).performClick();
		assertEquals(Arrays.asList("1 本周综合表现良好"), rows(list(comment, 2)));
		editor.setText("本周综合表现良好");
		// Tapping the third star gives a rating of 3. The sent comment gets " : 3颗星" appended and
		// carries Result 2.
		comment.findViewById(R.id.star_iv_03).performClick();
		comment.findViewById(R.id.top_bar_right_btn).performClick();
		assertEquals(Arrays.asList("本周综合表现良好 : 3颗星 2"), sent(nextStarted(comment)));

		// A tap on a template confirms it in CreateCommentActivity, which sends it as it is.
		CommentActivity again = commentOn("13800000001", 1);
		waitFor(() -> rows(list(again, 1)).size() == 1);
		tapRow(list(again, 1), 0);
		CreateCommentActivity confirm = open(again, CreateCommentActivity.class);
		assertEquals("字迹工整", ((EditText) confirm.findViewById(R.id.creteComment_content)).getText().toString());
		confirm.findViewById(R.id.top_bar_right_btn).performClick();
		// A praise template sent unchanged carries Result 1, hence "字迹工整 1".
		assertTrue(sent(nextStarted(confirm)).contains("字迹工整 1"));
	}

	/** Logs in, taps 在校表现 on the daily-work grid and picks the first class and the student at that row. */
	private CommentActivity commentOn(String mobile, int student) throws Exception {
		// Tab 1's activity class differs by identity, so it is resolved from the intent's
		// component name and built with that intent.
		Intent tab = tab(home(mobile), 1);
		Activity grid = Robolectric.buildActivity(Class.forName(tab.getComponent().getClassName())
				.asSubclass(Activity.class), tab).setup().get();
		// The hidden loading bar shows the grid's tiles have come, so tapGridItem can find "在校表现".
		waitFor(() -> grid.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
		tapGridItem(grid, "在校表现");
		SelectClassActivity classes = open(grid, SelectClassActivity.class);
		ListView classList = (ListView) classes.findViewById(R.id.class_listView);
		// Both lists are waited on until they hold their two rows, because they load
		// asynchronously.
		waitFor(() -> rows(classList).size() == 2);
		tapRow(classList, 0);
		SelectStudentActivity students = open(classes, SelectStudentActivity.class);
		ListView studentList = (ListView) students.findViewById(R.id.list);
		waitFor(() -> rows(studentList).size() == 2);
		tapRow(studentList, student);
		return open(students, CommentActivity.class);
	}

	/** The template list of the comment type (0 reminder, 1 praise, 2 star): the pager's page of that index. */
	private static ListView list(CommentActivity comment, int type) {
		// The page for a type is the child at that index of add_centerLayout. Index 0, 1 or 2 maps
		// onto the reminder, praise or star lists.
		return (ListView) ((ViewGroup) comment.findViewById(R.id.add_centerLayout)).getChildAt(type);
	}

	private static EditText editor(CommentActivity comment) {
		return (EditText) comment.findViewById(R.id.activity_comment_et);
	}

	private static void tapRowLong(ListView list, int position) {
		// Calls the list's long-click listener directly, with a null view and the position as id,
		// so no touch events are needed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** The comment and its Result of each message the send box opens with. */
	private static List<String> sent(Intent box) {
		// Checks that the started intent targets the send box. Its messageDatas extra is read as a
		// serializable list of MessageData.
		assertEquals(SendBoxActivity.class.getName(), box.getComponent().getClassName());
		List<String> sent = new ArrayList<String>();
		for (Object data : (List<?>) box.getSerializableExtra("messageDatas")) {
			SchoolContent content = ((MessageData) data).getSchoolContent();
			sent.add(content.getComment() + " " + content.getResult());
		}
		return sent;
	}

	/** The row of the received comment with this text, drawn into the view given (a recycled row) or a new one. */
	private static View row(PreReceviceActivity read, String comment, View recycled) {
		ListView list = (ListView) read.findViewById(R.id.box_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageData && comment.equals(((MessageData) item).getSchoolContent().getComment())) {
				// Passing a recycled view makes the adapter rebind it, so star images left over
				// from an earlier comment would show up in stars().
				return list.getAdapter().getView(i, recycled, list);
			}
		}
		// Fails with the comment text when no MessageData row carries it.
		throw new AssertionError(comment);
	}

	/** The row's stars: "*" lit, "." unlit. */
	private static String stars(View row) {
		StringBuilder sb = new StringBuilder();
		int[] ids = {R.id.star_iv_Pre_01, R.id.star_iv_Pre_02, R.id.star_iv_Pre_03, R.id.star_iv_Pre_04, R.id.star_iv_Pre_05};
		for (int id : ids) {
			// A star counts as lit only if its drawable came from mark_icon_star. Any other
			// resource, or none, gives ".".
			int res = shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
			sb.append(res == R.drawable.mark_icon_star ? "*" : ".");
		}
		return sb.toString();
	}

	private static String repeat(String s, int n) {
		// n NUL characters, each replaced by s. For example, repeat("好", 71) yields 71 characters,
		// one more than the editor's 70-character cases accept.
		return new String(new char[n]).replace("\0", s);
	}

	/** Runs the two services the last login started (GetMsgService, HeartbeatService), as the system would. */
	@SuppressWarnings("unchecked")
	private static List<Service> runServices() throws Exception {
		// Drains every service intent started so far in this test, across all logins, so none
		// stays queued.
		LinkedList<Intent> intents = new LinkedList<Intent>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			intents.add(i);
		}
		List<Service> services = new ArrayList<Service>();
		// Only the last two intents are run, the ones the most recent login started. subList
		// throws if fewer than two were started.
		for (Intent i : intents.subList(intents.size() - 2, intents.size())) {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			// Creates the service and delivers one start command (flags 0, startId 1), as the
			// system does on startService.
			services.add(Robolectric.buildService(c, i).create().startCommand(0, 1).get());
		}
		return services;
	}
}
