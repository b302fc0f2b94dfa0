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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.ServerTest;
import cn.dallator.xxt2.module.commonwork.entity.CommonWkListEntity;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.module.vote.activity.VoteAdvanceSettingActivity;
import cn.dallator.xxt2.module.vote.activity.VotePublishActivity;
import cn.dallator.xxt2.module.vote.activity.VoteQuestionListActivity;
import cn.dallator.xxt2.module.vote.activity.VoterAddActivity;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;

public class VoteTest extends ServerTest {

	@Test
	public void teacherPublishesATwoQuestionVote() throws Exception {
		home("13800000001");
		VotePublishActivity publish = openPublish();
		// the vote types from the server: take the second one
		waitFor(() -> {
			click(publish, R.id.add_vote_type);
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.seting_dialog_listview)).performItemClick(null, 1, 1);
		pickVoters(publish, true);
		click(publish, R.id.vote_advance_setting);
		Intent request = nextStarted(publish);
		VoteAdvanceSettingActivity advance = build(VoteAdvanceSettingActivity.class, request);
		((EditText) advance.findViewById(R.id.content)).setText("请按时投票");
		((RadioButton) ((RadioGroup) advance.findViewById(R.id.anonymous_mode)).getChildAt(1)).setChecked(true);
		advance.finish();
		handBack(publish, request, advance);
		((EditText) publish.findViewById(R.id.vote_title)).setText("运动会");
		question(publish, 0, "报什么项目", false, "跑步", "跳远");
		click(publish, R.id.add_question);
		question(publish, 1, "哪天方便", true, "周六", "周日");

		click(publish, R.id.top_bar_right_btn);
		request = nextStarted(publish);
		VoteQuestionListActivity preview = build(VoteQuestionListActivity.class, request);
		assertEquals(2, ((ListView) preview.findViewById(R.id.list)).getAdapter().getCount());
		click(preview, R.id.top_bar_right_btn);
		handBack(publish, request, preview);

		waitFor(() -> themes().size() == 2);
		JsonObject theme = themes().get(1).getAsJsonObject();
		assertEquals("运动会", theme.get("title").getAsString());
		assertEquals("请按时投票", theme.get("desc").getAsString());
		assertEquals("1", theme.get("Hiddenmodule").getAsString());
		assertEquals("2", theme.get("typeId").getAsString());
		assertEquals("[{\"id\":\"101\",\"name\":\"一年级(1)班\",\"type\":2},{\"id\":\"t2\",\"name\":\"李强\",\"type\":1}]",
				theme.get("voters").toString());
		assertEquals("[{\"id\":\"1\",\"title\":\"报什么项目\",\"isSingle\":true,\"items\":[{\"ItemId\":\"1A\",\"Itemtitle\":\"跑步\"},"
				+ "{\"ItemId\":\"1B\",\"Itemtitle\":\"跳远\"}]},{\"id\":\"2\",\"title\":\"哪天方便\",\"isSingle\":false,"
				+ "\"items\":[{\"ItemId\":\"2A\",\"Itemtitle\":\"周六\"},{\"ItemId\":\"2B\",\"Itemtitle\":\"周日\"}]}]",
				theme.get("questions").toString());
		// the publish screen starts a new vote
		waitFor(() -> ((EditText) publish.findViewById(R.id.vote_title)).length() == 0);
	}

	@Test
	public void previewWantsVotersTitleAndWholeQuestionsAndBackAsksFirst() throws Exception {
		home("13800000001");
		VotePublishActivity publish = openPublish();
		click(publish, R.id.top_bar_right_btn);
		assertEquals("请添加投票人", ShadowToast.getTextOfLatestToast());
		pickVoters(publish, false);
		click(publish, R.id.top_bar_right_btn);
		assertEquals("请输入投票主题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.vote_title)).setText("运动会");
		question(publish, 0, "报什么项目", false);
		click(publish, R.id.top_bar_right_btn);
		assertNull(shadowOf(publish).getNextStartedActivity());

		publish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(publish.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(publish::isFinishing);
	}

	@Test
	public void parentAnswersEveryQuestionOfAVote() throws Exception {
		home("13900000001");
		VoteThemeBean theme = new VoteThemeBean();
		theme.id = "1";
		VoteQuestionListActivity answer = build(VoteQuestionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VoteQuestionListActivity.class).putExtra("flag_data", theme));
		ListView list = (ListView) answer.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		option(list, 0, 1).performClick();
		// the second question is still open: nothing is sent
		Dialog before = ShadowDialog.getLatestDialog();
		click(answer, R.id.top_bar_right_btn);
		assertSame(before, ShadowDialog.getLatestDialog());
		option(list, 1, 0).performClick();
		option(list, 1, 2).performClick();
		click(answer, R.id.top_bar_right_btn);
		JsonObject answers = themes().get(0).getAsJsonObject().getAsJsonObject("answers");
		waitFor(() -> answers.has("p1"));
		assertEquals("[\"1B\",\"2A\",\"2C\"]", answers.get("p1").toString());
	}

	/** The publish screen as the daily-work grid's vote tile starts it. */
	private static VotePublishActivity openPublish() {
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
		classes.getExpandableListAdapter().getChildView(0, 0, false, null, classes).findViewById(R.id.check).performClick();
		if (teacher) {
			click(add, R.id.teacher);
			ListView teachers = (ListView) add.findViewById(R.id.list);
			waitFor(() -> teachers.getAdapter() != null);
			teachers.getAdapter().getView(1, null, teachers).findViewById(R.id.check).performClick();
		}
		click(add, R.id.certain);
		handBack(publish, request, add);
	}

	/** Fills question n (0-based) of the publish form: its text, single or multiple choice, its options. */
	private static void question(VotePublishActivity publish, int n, String text, boolean multi, String... options) {
		View question = ((ViewGroup) publish.findViewById(R.id.container)).getChildAt(n);
		((EditText) question.findViewById(R.id.content)).setText(text);
		((RadioButton) ((RadioGroup) question.findViewById(R.id.single_choice).getParent()).getChildAt(multi ? 1 : 0))
				.setChecked(true);
		ViewGroup rows = (ViewGroup) question.findViewById(R.id.question_item_container);
		for (int i = 0; i < options.length; i++) {
			if (i > 0) {
				rows.getChildAt(i - 1).findViewById(R.id.add_question_item).performClick();
			}
			((EditText) rows.getChildAt(i).findViewById(R.id.question_content)).setText(options[i]);
		}
	}

	/** Option i of question q in an answer list. */
	private static View option(ListView list, int q, int i) {
		ViewGroup items = (ViewGroup) list.getAdapter().getView(q, null, list).findViewById(R.id.items);
		return items.getChildAt(0) instanceof RadioGroup ? ((ViewGroup) items.getChildAt(0)).getChildAt(i)
				: items.getChildAt(i);
	}

	/** Gives the screen that started another for a result what that one finished with. */
	private static void handBack(Activity from, Intent request, Activity started) {
		assertTrue(started.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private JsonArray themes() {
		return server.store.data.getAsJsonObject("votes").getAsJsonArray("themes");
	}

	private static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
