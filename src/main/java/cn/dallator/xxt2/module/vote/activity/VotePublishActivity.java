/*
 * Builds and publishes a vote. Vote types are requested when a mobile connection exists and arrive
 * in resolveResultData. Voters and advanced settings come back from other screens through
 * onActivityResult. The preview button checks the form and the exam items, then starts the preview
 * for result. When the preview is confirmed, the returned params are sent with AsyncCommitTask,
 * and a success result clears the form through reset. Closing with unsaved input is guarded by a
 * confirmation dialog.
 */
package cn.dallator.xxt2.module.vote.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncCommitTask;
import cn.dallator.framework.ui.DefaultActivity;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;
import cn.dallator.xxt2.module.vote.pojo.VotersInfoBean;
import cn.dallator.xxt2.module.vote.pojo.param.PublishThemeParams;
import cn.dallator.xxt2.module.vote.pojo.param.VoteTypeParams;
import cn.dallator.xxt2.module.vote.pojo.result.PublishVoteResult;
import cn.dallator.xxt2.module.vote.pojo.result.VoteExamListResult;
import cn.dallator.xxt2.module.vote.pojo.result.VoteTypeResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.VoteAddExamView;
import cn.dallator.xxt2.view.widget.SettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布投票界面
 *
 */
public class VotePublishActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes for startActivityForResult, handled in onActivityResult.
	 */
	public static final int FLAG_ADD_VOTERS = 1;
	public static final int FLAG_ADVANCE_SETTING = 2;
	public static final int FLAG_PREVIEW = 3;
	
	private VoteAddExamView mAddExamView;
	private TextView mVoterNames;
	private EditText mVoteTitleView;
	/**
	 * The default duration, which reset restores.
	 */
	private int mLastDays = 5;
	private int mPrivilege;
	private int mIsAnonymous;
	private int mTypeId;
	private String mVoteExplain;
	/**
	 * voters stays null until the first pick; each later pick is appended without checking for
	 * repeats.
	 */
	private VotersInfoBean mVoters = new VotersInfoBean();
	/**
	 * Labels in the same order as mTypeResult.types, so a dialog position indexes both.
	 */
	private String[] mThemeTypes;
	private SettingDialog mThemeTypeListDialog;
	
	private VoteTypeResult mTypeResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_vote);
		setTopTitle(R.string.publish_vote);
		setLeftTextButton(R.string.cancel_middle_blank);
		setRightTextButton(R.string.preview);
		showTextButton();
		initView();
	}

	private void initView(){
		mAddExamView = new VoteAddExamView(this, findViewById(R.id.vote_add_item));
		mAddExamView.setScroller((ScrollView)findViewById(R.id.scroller));
		mVoteTitleView = (EditText) findViewById(R.id.vote_title);
		mVoterNames = (TextView) findViewById(R.id.voter_names);
		findViewById(R.id.add_voters).setOnClickListener(this);
		findViewById(R.id.vote_advance_setting).setOnClickListener(this);
		findViewById(R.id.add_vote_type).setOnClickListener(this);

		if(ActivityTools.isMobileConnected(this)){
			loadThemesTypesFromNet();
		} else{
			loadThemesTypesFromLocal();
		}
	}

	@Override
	public void resolveResultData(IResult data) {
		if(data instanceof PublishVoteResult) {
			PublishVoteResult result = (PublishVoteResult) data;
			// Only success clears the form; any other value leaves the input in place.
			switch (result.Result) {
				case PublishVoteResult.FLAG_SUCCESS:
					reset();
					break;
			}
		} else if(data instanceof  VoteTypeResult){
			// Kept because reset and onItemClick read the type list later.
			mTypeResult = (VoteTypeResult)data;

			List<VoteTypeResult.Type> types = mTypeResult.types;

			// With no types, a dialog offers to leave. Cancelling keeps the screen, but
			// mThemeTypes stays null and the type button then does nothing.
			if(CommonUtils.isEmpty(types)){
				final DefaultActivity context = (DefaultActivity)getContext();
				DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.finish();
					}
				};
				new AlertDialog.Builder(context).setMessage("暂无可用的投票类型，是否返回?").setNegativeButton(R.string.cancel, null)
						.setPositiveButton(R.string.certain, backListener).show();
			} else {
				// The first type is the default until one is picked from the dialog.
				mTypeId = types.get(0).id;
				int size = types.size();
				mThemeTypes = new String[size];

				for(int i=0;i<size;i++){
					mThemeTypes[i] = types.get(i).type;
				}
			}
		}
	}
	
	@Override
	protected void onLeftTextButtonClick(Button v) {
		// When there is input, hasInputFullEdit has already shown the confirm dialog, and the
		// screen stays open.
		if (!hasInputFullEdit()) {
			finish();
		}
	}
	
	private VoteExamListResult checkExam() {
		return mAddExamView.checkResult();
	}
	
	@Override
	protected void onRightTextButtonClick(Button v) {
		// Preview opens only if both the form and the exam items pass; a null from either keeps
		// the user on this screen. Confirming the preview hands the params back for publishing.
		PublishThemeParams param = checkResult();
		if (param != null) {
			VoteExamListResult examResult = checkExam();
			if (examResult != null) {
				param.votes = examResult.exams;
				Intent intent = new Intent(this, VoteQuestionListActivity.class);
				intent.putExtra("flag_data", param);
				startActivityForResult(intent, FLAG_PREVIEW);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While anything has been entered, the back key is consumed and a dialog asks before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasInputFullEdit()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 已有输入内容时拦截返回键
	 */
	private boolean hasInputFullEdit() {
		// Input means a title, an explanation set in advanced settings, or input in the exam view;
		// voters alone do not count. Calling this also shows the dialog when it returns true.
		boolean hasInputFull = (mVoteTitleView.getText().length() > 0 || !CommonUtils.isEmpty(mVoteExplain)) || mAddExamView.hasInputFullEdit();
		if (hasInputFull) {
			interceptBack();
		}
		return hasInputFull;
	}
	
	private void reset() {
		// Requires the type list to be loaded; the type goes back to the first entry.
		mTypeId = mTypeResult.types.get(0).id;
		mLastDays = 5;
		mPrivilege = 0;
		mIsAnonymous = 0;
		mVoteTitleView.setText("");
		mVoteExplain = null;
		mVoters.voters.clear();
		mVoters.voters = null;
		// A null list makes the label show the placeholder text.
		mVoterNames.setText(getVoteRangeText(null));
		mAddExamView.reset();
	}
	
	private void interceptBack() {
		new AlertDialog.Builder(this).setMessage("是否放弃本次编辑?").setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.certain, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private void loadThemesTypesFromNet()
	{
		PreferencesHelper helper = new PreferencesHelper(this);
		VoteTypeParams params = new VoteTypeParams();
		params.id = helper.getId();
		// The school id falls back to an empty string when none has been stored.
		params.schoolId = helper.getString("select_school", "");

		AsyncTaskLoader task = new AsyncTaskLoader(this);
		task.execute(new IParams[]{params});
	}

	private void loadThemesTypesFromLocal()
	{

	}
	
	private VoteThemeBean getThemeFormData() {
		// Voters are checked first, then the title; each failure shows its own toast and returns
		// null.
		if (mVoters == null || CommonUtils.isEmpty(mVoters.voters)) {
			ToastUtil.showToast(this, R.string.add_voter);
			return null;
		}
		String title = mVoteTitleView.getText().toString();
		if (CommonUtils.isEmpty(title)) {
			ToastUtil.showToast(this, R.string.input_vote_title);
			return null;
		}
		String explain = mVoteExplain;
		VoteThemeBean theme = new VoteThemeBean();
		theme.title = title;
		theme.content = explain;
		theme.typeId = mTypeId;
		theme.lastDays = mLastDays;
		theme.privilege = mPrivilege;
		theme.isAnonymous = mIsAnonymous;
		return theme;
	}
	
	public PublishThemeParams checkResult() {
		VoteThemeBean theme = getThemeFormData();
		// theme为空说明没有通过检查，返回null
		if (theme == null) {
			return null;
		}
		VotersInfoBean votersInfo = mVoters;
		// votersInfo没有设置，没有通过检查
		if (votersInfo == null || CommonUtils.isEmpty(votersInfo.voters)) {
			return null;
		}
		PublishThemeParams param = new PublishThemeParams();
		param.users = votersInfo.voters;
		param.copyOf(theme);
		return param;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or data-less returns are ignored, so the current settings stay as they are.
		if (resultCode != RESULT_OK || data == null) {
			return ;
		}
		switch (requestCode) {
		case FLAG_ADD_VOTERS:// 选择投票人
			ArrayList<VotersInfoBean.Voter> voters = data.getParcelableArrayListExtra("flag_data");
			if (mVoters.voters == null) {
				mVoters.voters = voters;
			} else {
				// For example, picking A, B and then C gives the list A, B, C, and the label is
				// rebuilt from that whole list.
				mVoters.voters.addAll(voters);
			}
			mVoterNames.setText(getVoteRangeText(mVoters.voters));
			break;
		case FLAG_PREVIEW:// 预览确认后发布
			// The result of this commit arrives later in resolveResultData as a PublishVoteResult.
			new AsyncCommitTask(this, true).execute((PublishThemeParams) data.getParcelableExtra("flag_data"));
			break;
		case FLAG_ADVANCE_SETTING:// 高级设置
			VoteThemeBean theme = (VoteThemeBean) data.getParcelableExtra("flag_data");
			// Copies back all four advanced fields; the title and the type are not touched.
			mIsAnonymous = theme.isAnonymous;
			mLastDays = theme.lastDays;
			mPrivilege = theme.privilege;
			mVoteExplain = theme.content;
			break;
		default:
			break;
		}
	}

	private String getVoteRangeText(ArrayList<VotersInfoBean.Voter> list) {
		String voteRangeText = null;
		if (!CommonUtils.isEmpty(list)) {
			// 13 is only the starting capacity. Each name is followed by two spaces, so A and B
			// give "A  B  ".
			StringBuilder sb = new StringBuilder(13);
			for (VotersInfoBean.Voter voter : list) {
				sb.append(voter.name).append("  ");
			}
			voteRangeText = sb.toString();
		} else {
			voteRangeText = getResources().getString(R.string.add_vote_range);
		}
		return voteRangeText;
	}
	
	@Override
	public void onDestroy() {
		if (mVoters != null && mVoters.voters != null) {
			mVoters.voters.clear();
			mVoters = null;
		}
		if(mTypeResult != null && mTypeResult.types != null){
			mTypeResult.types.clear();
			mTypeResult = null;
		}

		// mAddExamView is created in initView, so it exists here only if onCreate reached
		// initView.
		mAddExamView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		DefaultActivity context = (DefaultActivity) getContext();
		Intent intent = null;
		int actionCode = -1;
		switch (v.getId()) {
		case R.id.add_voters:// 添加投票范围
			intent = new Intent(context, VoterAddActivity.class);
			actionCode = FLAG_ADD_VOTERS;
			break;
		case R.id.add_vote_type:// 添加投票类型
		{
			// Until the types have loaded, this button does nothing.
			if (mThemeTypes == null) {
				break;
			}
			mThemeTypeListDialog = new SettingDialog(this, getResources().getString(R.string.vote_theme_type), mThemeTypes, this);
			mThemeTypeListDialog.show();
		}
		// The type dialog opens no activity, so this returns before the startActivityForResult
		// below.
		return;// 提前返回
		case R.id.vote_advance_setting:// 高级设置
			intent = new Intent(context, VoteAdvanceSettingActivity.class);
			VoteThemeBean theme = new VoteThemeBean();
			theme.content = mVoteExplain;
			theme.isAnonymous = mIsAnonymous;
			theme.lastDays = mLastDays;
			theme.privilege = mPrivilege;
			// Sends the current settings under "flag_tag", the key VoteAdvanceSettingActivity
			// reads.
			intent.putExtra("flag_tag", theme);
			actionCode = FLAG_ADVANCE_SETTING;
			break;
		default:
			break;
		}
		if (intent != null) {
			context.startActivityForResult(intent, actionCode);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches the types order, because mThemeTypes was built in that same order.
		VoteTypeResult.Type item = mTypeResult.types.get(position);
		mTypeId = item.id;
		mThemeTypeListDialog.dismiss();
		mThemeTypeListDialog = null;
	}
}
