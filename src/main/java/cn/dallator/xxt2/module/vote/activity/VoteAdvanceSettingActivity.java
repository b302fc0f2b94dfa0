/*
 * Edits the advanced options of a VoteThemeBean: result visibility, anonymity, explanation text
 * and duration in days. The theme arrives in the "flag_tag" extra, and initView copies its fields
 * into two radio groups, a text field and a seek bar. finish reads the widgets back into the same
 * object and returns it as "flag_data" with RESULT_OK. A SeekBarPop follows the seek bar thumb
 * while it is dragged.
 */
package cn.dallator.xxt2.module.vote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;
import cn.dallator.xxt2.view.view.SeekBarPop;

public class VoteAdvanceSettingActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar mDaysView;
	private SeekBarPop mSeekBarPop;
	private TextView mNumDays;
	private EditText mContentExplainView;
	private RadioGroup mSeeResultMode;
	private RadioGroup mAnonymousMode;
	
	private VoteThemeBean mTheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_advance_setting);
		showIconButton();
		hideRightIconButton();
		setTopTitle(R.string.advance_setting);
		VoteThemeBean theme = (VoteThemeBean) getIntent().getParcelableExtra("flag_tag");
		// Without a theme there is nothing to edit, and finish skips the result because mTheme is
		// still null.
		if (theme == null) {
			finish();
		} else {
			mTheme = theme;
			initView();
		}
	}
	
	private void initView() {
		mSeekBarPop = new SeekBarPop(this);
		mContentExplainView = (EditText) findViewById(R.id.content);
		mSeeResultMode = (RadioGroup) findViewById(R.id.see_result_mode);
		mAnonymousMode = (RadioGroup) findViewById(R.id.anonymous_mode);
		// 查看投票结果
		int seeVoteResult = 0;
		// Each value picks a child by index, so child 0 means 0 and child 1 means 1; any other
		// value falls back to child 0.
		switch (mTheme.privilege) {
		case 0:
			seeVoteResult = 0;
			break;
		case 1:
			seeVoteResult = 1;
			break;
		default:
			seeVoteResult = 0;
			break;
		}
		((RadioButton) mSeeResultMode.getChildAt(seeVoteResult)).setChecked(true);
		// 是否匿名
		int voteAnonymous = 0;
		switch (mTheme.isAnonymous) {
		case 0:
			voteAnonymous = 0;
			break;
		case 1:
			voteAnonymous = 1;
			break;
		default:
			voteAnonymous = 0;
			break;
		}
		((RadioButton) mAnonymousMode.getChildAt(voteAnonymous)).setChecked(true);
		// 说明
		String content = mTheme.content;
		mContentExplainView.setText(content);;
		// Puts the cursor at the end of the text; null content gives position 0.
		mContentExplainView.setSelection(content == null ? 0 : content.length());

		mDaysView = (SeekBar) findViewById(R.id.vote_days);
		// SeekBar clamps the progress to its range, so an out-of-range lastDays is shown and later
		// returned as the clamped value.
		mDaysView.setProgress(mTheme.lastDays);
		mDaysView.setOnSeekBarChangeListener(this);
		mNumDays = (TextView) findViewById(R.id.num_days);
		mNumDays.setText(String.valueOf(mDaysView.getProgress()));
	}
	
	@Override
	protected void onDestroy() {
		if (mSeekBarPop != null) {
			mSeekBarPop.hide();
			mSeekBarPop = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// 未传入投票主题时界面未初始化，直接关闭
		if (mTheme == null) {
			super.finish();
			return;
		}
		// This writes into the theme passed in, so every path that ends in finish returns the
		// current widget state as RESULT_OK.
		VoteThemeBean theme = mTheme;
		theme.content = mContentExplainView.getText().toString();
		// Reading back is the reverse of initView: child 0 checked gives 0, anything else gives 1.
		theme.privilege = ((RadioButton) mSeeResultMode.getChildAt(0)).isChecked() ? 0 : 1;
		theme.isAnonymous = ((RadioButton) mAnonymousMode.getChildAt(0)).isChecked() ? 0 : 1;
		theme.lastDays = mDaysView.getProgress();
		Intent data = new Intent();
		data.putExtra("flag_data", theme);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Moves the popup along with the thumb and keeps the day count label in step with the
		// progress.
		mSeekBarPop.move(seekBar);
		mNumDays.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { /* ignore */}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { mSeekBarPop.hide(); }
}
