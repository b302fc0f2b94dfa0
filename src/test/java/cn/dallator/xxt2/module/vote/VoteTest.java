/*
 * Drives the vote screens under Robolectric against the test server's stored data, checking both
 * what the screens show and the JSON that ends up in server.store.data. A teacher composes a vote
 * on VotePublishActivity, and each screen it starts (voter picker, advanced settings, question
 * preview) is built from the recorded intent. Once that screen finishes, its result is passed back
 * with handBack. A parent then opens the vote from VoteThemeListActivity and answers it on
 * VoteQuestionListActivity. The helpers find question and option views by their position, so forms
 * must be filled in the order the screens add those views.
 */
package cn.dallator.xxt2.module.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.message.OfficeTest;
import cn.dallator.xxt2.module.vote.activity.VoteAdvanceSettingActivity;
import cn.dallator.xxt2.module.vote.activity.VotePublishActivity;
import cn.dallator.xxt2.module.vote.activity.VoteQuestionListActivity;
import cn.dallator.xxt2.module.vote.activity.VoteThemeListActivity;
import cn.dallator.xxt2.module.vote.activity.VoterAddActivity;

public class VoteTest extends ServerTest {

	@Test
	public void teacherPublishesATwoQuestionVoteThatAParentAnswersFromTheHomeList() throws Exception {
		home("13800000001");
		VotePublishActivity publish = openPublish();
		// the vote types from the server: take the second one
		waitFor(() -> {
			// The click is repeated inside the wait until a dialog is showing, so a tap made
			// before the types have arrived does not fail the test.
			click(publish, R.id.add_vote_type);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.seting_dialog_listview)).performItemClick(null, 1, 1);
		// With the teacher included, the stored voters hold both the class (type 2, id 101) and
		// the teacher (type 1, id t2).
		pickVoters(publish, true);
		click(publish, R.id.vote_advance_setting);
		// The advanced-settings screen is not launched on its own here; it is built from the
		// intent publish recorded and must finish before handBack, which asserts that.
		Intent request = nextStarted(publish);
		VoteAdvanceSettingActivity advance = build(VoteAdvanceSettingActivity.class, request);
		((EditText) advance.findViewById(R.id.content)).setText("请按时投票");
		((RadioButton) ((RadioGroup) advance.findViewById(R.id.anonymous_mode)).getChildAt(1)).setChecked(true);
		advance.finish();
		handBack(publish, request, advance);
		((EditText) publish.findViewById(R.id.vote_title)).setText("运动会");
		// Question 0 is filled as single choice (stored isSingle true) and question 1, after
		// add_question creates its view, as multiple choice (isSingle false).
		question(publish, 0, "报什么项目", false, "跑步", "跳远");
		click(publish, R.id.add_question);
		question(publish, 1, "哪天方便", true, "周六", "周日");

		// The top-right button opens the preview instead of sending; the theme is only stored
		// after the preview confirms and its result is handed back.
		click(publish, R.id.top_bar_right_btn);
		request = nextStarted(publish);
		VoteQuestionListActivity preview = build(VoteQuestionListActivity.class, request);
		assertEquals(2, ((ListView) preview.findViewById(R.id.list)).getAdapter().getCount());
		click(preview, R.id.top_bar_right_btn);
		handBack(publish, request, preview);

		// Waiting for the size to reach 2 shows the publish request has reached the store, and
		// index 1 holds the new theme.
		waitFor(() -> themes().size() == 2);
		JsonObject theme = themes().get(1).getAsJsonObject();
		assertEquals("运动会", theme.get("title").getAsString());
		assertEquals("请按时投票", theme.get("desc").getAsString());
		assertEquals("1", theme.get("Hiddenmodule").getAsString());
		assertEquals("2", theme.get("typeId").getAsString());
		assertEquals("[{\"id\":\"101\",\"name\":\"一年级(1)班\",\"type\":2},{\"id\":\"t2\",\"name\":\"李强\",\"type\":1}]",
				theme.get("voters").toString());
		// Question ids count from 1 and option ids add a letter to them, so the second option of
		// question 1 is "1B".
		assertEquals("[{\"id\":\"1\",\"title\":\"报什么项目\",\"isSingle\":true,\"items\":[{\"ItemId\":\"1A\",\"Itemtitle\":\"跑步\"},"
				+ "{\"ItemId\":\"1B\",\"Itemtitle\":\"跳远\"}]},{\"id\":\"2\",\"title\":\"哪天方便\",\"isSingle\":false,"
				+ "\"items\":[{\"ItemId\":\"2A\",\"Itemtitle\":\"周六\"},{\"ItemId\":\"2B\",\"Itemtitle\":\"周日\"}]}]",
				theme.get("questions").toString());
		// the publish screen starts a new vote
		waitFor(() -> ((EditText) publish.findViewById(R.id.vote_title)).length() == 0);

		// a parent of 一年级(1)班 opens it from the home list's row, answers every question, and sees it answered
		ActivityController<VoteThemeListActivity> votes = Robolectric.buildActivity(VoteThemeListActivity.class,
				nextStarted(OfficeTest.tapHomeRow("13900000001", "问卷调查"))).setup();
		ListView rows = (ListView) votes.get().findViewById(R.id.list);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// The row reads title, publisher, days left and state, joined by spaces through row().
		assertEquals("运动会 王芳 老师 剩余5天 未投票", row(rows, 0));
		VoteQuestionListActivity answer = answer(votes.get(), rows);
		ListView list = (ListView) answer.findViewById(R.id.list);
		// Option 1 of question 0 is 跳远, answered as "1B".
		option(list, 0, 1).performClick();
		// the second question is still open: nothing is sent
		Dialog before = ShadowDialog.getLatestDialog();
		click(answer, R.id.top_bar_right_btn);
		assertSame(before, ShadowDialog.getLatestDialog());
		// Both options of the multiple-choice question are ticked, giving "2A" and "2B" after
		// "1B".
		option(list, 1, 0).performClick();
		option(list, 1, 1).performClick();
		click(answer, R.id.top_bar_right_btn);
		waitFor(answer::isFinishing);
		assertEquals("投票已提交", ShadowToast.getTextOfLatestToast());
		// The answers are kept on the stored theme under the answering identity, in the order the
		// options were chosen.
		assertEquals("[\"1B\",\"2A\",\"2B\"]", theme.getAsJsonObject("answers").get("p1").toString());
		// Pausing and resuming the list makes it show the voted state, which the wait below picks
		// up.
		votes.pause().resume();
		waitFor(() -> row(rows, 0).endsWith("已投票"));

		// answered again, the server refuses and the screen stays
		VoteQuestionListActivity again = answer(votes.get(), rows);
		// Every question gets an answer, so the screen's own completeness check passes and the
		// refusal can only come from the server.
		option((ListView) again.findViewById(R.id.list), 0, 0).performClick();
		option((ListView) again.findViewById(R.id.list), 1, 0).performClick();
		click(again, R.id.top_bar_right_btn);
		waitFor(() -> "您已投过票".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aQuestionIsDeletedWhileComposingOnceTheDialogIsConfirmed() throws Exception {
		home("13800000001");
		VotePublishActivity publish = openPublish();
		question(publish, 0, "报什么项目", false);
		click(publish, R.id.add_question);
		question(publish, 1, "哪天方便", false);
		ViewGroup questions = (ViewGroup) publish.findViewById(R.id.container);
		questions.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals(2, questions.getChildCount()); // asked first
		// Confirming the dialog starts the removal; the view only leaves the container after the
		// fade-out below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the fade-out
		assertEquals(1, questions.getChildCount());
		// The remaining question is the first one, so the one tapped was the one removed.
		assertEquals("报什么项目", ((EditText) questions.getChildAt(0).findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void previewWantsVotersTitleAndWholeQuestionsAndBackAsksFirst() throws Exception {
		home("13800000001");
		VotePublishActivity publish = openPublish();
		// The checks run in a fixed order: voters first, then the title, then whole questions;
		// each tap shows only the first missing one.
		click(publish, R.id.top_bar_right_btn);
		assertEquals("请添加投票人", ShadowToast.getTextOfLatestToast());
		pickVoters(publish, false);
		click(publish, R.id.top_bar_right_btn);
		assertEquals("请输入投票主题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.vote_title)).setText("运动会");
		// A question without options is not whole, so the preview is not started.
		question(publish, 0, "报什么项目", false);
		click(publish, R.id.top_bar_right_btn);
		assertNull(shadowOf(publish).getNextStartedActivity());

		// Back does not close the form at once but asks first; only the positive button finishes
		// it.
		publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(publish.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(publish::isFinishing);
	}

	@Test
	public void withoutVoteTypesThePublishScreenOffersToGoBack() throws Exception {
		// The types are emptied before anything loads, so the publish screen's type request
		// returns an empty list.
		server.store.data.getAsJsonObject("votes").add("types", new JsonArray());
		home("13800000001");
		VotePublishActivity publish = openPublish();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null // not the progress dialog of the request
				&& "暂无可用的投票类型，是否返回?".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(publish::isFinishing);
	}

	/** The publish screen as the daily-work grid's vote tile starts it. */
	private static VotePublishActivity openPublish() {
		// The entity extra mirrors the daily-work tile, with its name taken from
		// R.string.launch_vote.
		CommonWkListEntity entity = new CommonWkListEntity();
		entity.name = RuntimeEnvironment.getApplication().getString(R.string.launch_vote);
		entity.type = Integer.MAX_VALUE;
		return build(VotePublishActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VotePublishActivity.class).putExtra("entity", entity));
	}

	/** Picks the class 一年级(1)班 and, if asked, the teacher 李强 in the voter picker. */
	private static void pickVoters(VotePublishActivity publish, boolean teacher) throws Exception {
		click(publish, R.id.add_voters);
		Intent request = nextStarted(publish);
		VoterAddActivity add = build(VoterAddActivity.class, request);
		ExpandableListView classes = (ExpandableListView) add.findViewById(R.id.all_class);
		waitFor(() -> classes.getExpandableListAdapter() != null);
		// getChildView inflates the first class of the first group, and its check box is tapped
		// through the listener that view carries.
		classes.getExpandableListAdapter().getChildView(0, 0, false, null, classes).findViewById(R.id.check).performClick();
		if (teacher) {
			click(add, R.id.teacher);
			ListView teachers = (ListView) add.findViewById(R.id.list);
			waitFor(() -> teachers.getAdapter() != null);
			// Row 1 of the teacher list is 李强.
			teachers.getAdapter().getView(1, null, teachers).findViewById(R.id.check).performClick();
		}
		// The confirm button finishes the picker with its result, which handBack passes to
		// publish.
		click(add, R.id.certain);
		handBack(publish, request, add);
	}

	/** Fills question n (0-based) of the publish form: its text, single or multiple choice, its options. */
	private static void question(VotePublishActivity publish, int n, String text, boolean multi, String... options) {
		// Question n must already exist in the container; for n > 0 the caller taps add_question
		// first.
		View question = ((ViewGroup) publish.findViewById(R.id.container)).getChildAt(n);
		((EditText) question.findViewById(R.id.content)).setText(text);
		((RadioButton) ((RadioGroup) question.findViewById(R.id.single_choice).getParent()).getChildAt(multi ? 1 : 0))
				.setChecked(true);
		ViewGroup rows = (ViewGroup) question.findViewById(R.id.question_item_container);
		for (int i = 0; i < options.length; i++) {
			// Only the first option row exists at first; each later row is added by tapping add on
			// the row before it. For two options, row 0 is filled, its add button is tapped, then
			// row 1 is filled.
			if (i > 0) {
				rows.getChildAt(i - 1).findViewById(R.id.add_question_item).performClick();
			}
			((EditText) rows.getChildAt(i).findViewById(R.id.question_content)).setText(options[i]);
		}
	}

	/** Taps the first vote of the list and opens its questions once they have come. */
	private static VoteQuestionListActivity answer(VoteThemeListActivity votes, ListView rows) throws Exception {
		// The tap on position 0 starts the question screen for the first vote in the list.
		rows.performItemClick(null, 0, 0);
		VoteQuestionListActivity answer = build(VoteQuestionListActivity.class, nextStarted(votes));
		// The adapter is only set once the questions have come, so the returned screen can be read
		// at once.
		waitFor(() -> ((ListView) answer.findViewById(R.id.list)).getAdapter() != null);
		return answer;
	}

	/** A row of the vote list: title, publisher, days left and state. */
	private static String row(ListView rows, int position) {
		// A null convertView makes the adapter inflate a fresh row each time, so repeated calls
		// show the current data, as the wait on the voted state needs.
		View row = rows.getAdapter().getView(position, null, rows);
		return text(row, R.id.title) + " " + text(row, R.id.originator) + " " + text(row, R.id.days) + " "
				+ text(row, R.id.state);
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** Option i of question q in an answer list. */
	private static View option(ListView list, int q, int i) {
		// Single-choice options sit inside a RadioGroup that is the first child of items, while
		// multiple-choice options are its direct children. For example, option(list, 1, 0) reaches
		// the first box of question 1 directly.
		ViewGroup items = (ViewGroup) list.getAdapter().getView(q, null, list).findViewById(R.id.items);
		return items.getChildAt(0) instanceof RadioGroup ? ((ViewGroup) items.getChildAt(0)).getChildAt(i)
				: items.getChildAt(i);
	}

	/** Gives the screen that started another for a result what that one finished with. */
	private static void handBack(Activity from, Intent request, Activity started) {
		assertTrue(started.isFinishing());
		// The result code and intent are read from the started screen's shadow, so they are
		// whatever it set before finishing.
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private JsonArray themes() {
		return server.store.data.getAsJsonObject("votes").getAsJsonArray("themes");
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views and first
		// requests are in place when it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
