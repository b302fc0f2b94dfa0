/*
 * Shows one vote's header and its questions, either as a preview of a vote being published or as a
 * vote the user answers. onCreate picks the mode from the "flag_data" extra: preview mode builds
 * the list from the params' own questions, and answer mode requests them with an AsyncLoadTask.
 * resolveResultData takes the loaded VoteExamListResult, keeps it in mExams and fills the list.
 * The right text button either hands the preview back to its caller or collects the checked item
 * ids from mExams and sends them with an AsyncCommitTask. resolveResultData then handles the
 * CommitVoteResult.
 */
package cn.dallator.xxt2.module.vote.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncCommitTask;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.vote.adapter.VoteQuestionListAdapter;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionItemBean;
import cn.dallator.xxt2.module.vote.pojo.VoteQuestionSetBean;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;
import cn.dallator.xxt2.module.vote.pojo.param.CommitVoteParams;
import cn.dallator.xxt2.module.vote.pojo.param.PublishThemeParams;
import cn.dallator.xxt2.module.vote.pojo.param.VoteExamParams;
import cn.dallator.xxt2.module.vote.pojo.result.CommitVoteResult;
import cn.dallator.xxt2.module.vote.pojo.result.VoteExamListResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;

public class VoteQuestionListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private VoteExamListResult mExams;
	private VoteThemeBean mQuestionInfo;
	private String mThemeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_question_list);

		// onRightTextButtonClick reads this same extra again to tell preview from answer mode, so
		// both places must use the same key; VoteThemeListActivity puts a VoteThemeBean under it.
		Parcelable data = getIntent().getParcelableExtra("flag_data");

		if (data == null) {
			finish();
			return;
		}

		VoteThemeBean question = null;
		// A PublishThemeParams is turned into a theme locally and lists its own questions. A
		// VoteThemeBean starts loading the questions for its id. Any other type closes the screen.
		if (data instanceof PublishThemeParams) {
			PublishThemeParams params = (PublishThemeParams) data;
			question = params.makeVoteTheme();
			initList(params.votes);
		} else if (data instanceof VoteThemeBean) {
			question = (VoteThemeBean) data;
			loadExams(question.id);
		} else {
			finish();
			return;
		}
		// Kept for both modes, including a theme built from publish params.
		mQuestionInfo = question;
		initQuestionInfo(question);

		Button btnOk = (Button) findViewById(R.id.certain);

		// The button is looked up by id and may be absent from the layout, in which case there is
		// nothing to wire.
		if (btnOk != null) {
			/** 设置按钮显示 **/
			btnOk.setText(R.string.see_result1);
			btnOk.setOnClickListener(this);
		}
	}

	private void initQuestionInfo(VoteThemeBean question) {
		// 初始化投票问题相关信息
		TextView title = (TextView) findViewById(R.id.title);
		TextView content = (TextView) findViewById(R.id.content);
		TextView date = (TextView) findViewById(R.id.date);
		TextView days = (TextView) findViewById(R.id.days);
		TextView originator = (TextView) findViewById(R.id.originator);
		ImageView state = (ImageView) findViewById(R.id.state);
		title.setText(question.title);
		content.setText(question.content);
		// Only a privilege of 0 inflates the see-result stub; a ViewStub can inflate once, and
		// this runs once per onCreate.
		if (question.privilege == 0) {
			ViewStub stubResult = (ViewStub) findViewById(R.id.see_result_stub);
			stubResult.inflate();
		}
	}

	private void loadExams(String id) {
		// Kept so the later commit can name the theme; only answer mode sets it.
		mThemeId = id;
		VoteExamParams params = new VoteExamParams();
		params.themeId = id;
		new AsyncLoadTask(this).execute(params);
	}

	private void initList(ArrayList<VoteQuestionSetBean> exams) {
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(new VoteQuestionListAdapter(this, exams));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof VoteExamListResult) {
			VoteExamListResult examResult = (VoteExamListResult) result;
			// Stored before the empty check, so mExams is set even when the screen then closes.
			mExams = examResult;
			if (CommonUtils.isEmpty(examResult.exams)) {
				finish();
				return;
			}
			initList(examResult.exams);
		} else if (result instanceof CommitVoteResult) {
			// On failure the screen stays open with the returned message, so the user can submit
			// again.
			if (result.Result == CommitVoteResult.FLAG_SUCCESS) {
				ToastUtil.showMessage(this, "投票已提交");
				finish();
			} else {
				ToastUtil.showMessage(this, result.Message);
			}
		}
	}

	@Override
	protected void onRightTextButtonClick(Button btn) {
		// A preview is confirmed: its params go back to the publish screen, which sends them.
		if (getIntent().getParcelableExtra("flag_data") instanceof PublishThemeParams) {
			// The untouched launching intent goes back with RESULT_OK, so the caller gets its own
			// params returned.
			setResult(RESULT_OK, getIntent());
			finish();
			return;
		}
		VoteExamListResult r = mExams;
		// Nothing has loaded yet, or there are no questions, so the tap is ignored.
		if (r == null || CommonUtils.isEmpty(r.exams)) {
			return;
		}

		ArrayList<VoteQuestionSetBean> exams = r.exams;
		ArrayList<String> items = new ArrayList<String>();
		int size = exams.size();
		VoteQuestionSetBean exam = null;
		boolean chk;
		// Every question needs at least one checked item. With three questions where only the
		// first and third have a check, i reaches 1 with chk false, the list scrolls to that
		// question and nothing is sent. Ids from all questions collect in one flat list, in
		// question order.
		for (int i = 0; i < size; i++) {
			chk = false;
			exam = exams.get(i);
			for (VoteQuestionItemBean item : exam.items) {
				if (item.isCheck) {
					chk = true;
					items.add(item.id);
				}
			}
			if (!chk) {
				mListView.setSelection(i);
				return;
			}
		}
		// 提交操作
		CommitVoteParams params = new CommitVoteParams();
		params.themeId = mThemeId;
		params.items = items;
		new AsyncCommitTask(this, true).execute(params);
	}
}
