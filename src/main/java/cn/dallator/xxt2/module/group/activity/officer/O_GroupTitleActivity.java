/*
 * Takes the name for a new group and checks it against the existing groups passed in under
 * GROUP_RESULT. A valid name is forwarded with that result to O_SelectTeacherActivity. When that
 * screen returns RESULT_OK with an updated GroupResult, this activity passes it back to its caller
 * and finishes. A duplicate name shows a red notice, which a Timer hides after one second by
 * posting to the handler.
 */
package cn.dallator.xxt2.module.group.activity.officer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult;
import cn.dallator.xxt2.module.group.pojo.result.GroupResult.Customgroup;
import cn.dallator.xxt2.module.setting.activity.officer.O_SelectTeacherActivity;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class O_GroupTitleActivity extends BaseActivity implements
		OnClickListener, TextWatcher {
	private Button back = null;
	private Button mTopRightBtn;
	private EditText titleEditText = null;
	private Button nextLayout;
	private TextView titleTv;
	/**
	 * Used both as the request code for the member picker and as the handler message that hides
	 * the red notice.
	 */
	private static final int STUDENT_GROUPS_BTN = 0;
	private TextView mRedTv;

	public static final String GROUP_NAME = "group_name";
	private GroupResult groupResult;

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * TimerTask runs on a background thread, so hiding the view goes through this handler. The
	 * handler is created with the activity on the main thread and runs its messages there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STUDENT_GROUPS_BTN:
				mRedTv.setVisibility(View.GONE);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouptitle);
		// The launching intent must carry a GroupResult under GROUP_RESULT, because nextEvent
		// reads its group list.
		groupResult = getIntent().getExtras().getParcelable(
				O_GroupManagerActivity.GROUP_RESULT);
		initView();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleTv.setText("新建分组");
		back = (Button) findViewById(R.id.top_bar_left_btn);
		back.setOnClickListener(this);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopRightBtn.setVisibility(View.GONE);
		nextLayout = (Button) findViewById(R.id.next_btn);
		nextLayout.setOnClickListener(this);
		titleEditText = (EditText) findViewById(R.id.title_ed);
		titleEditText.addTextChangedListener(this);
		mRedTv = (TextView) findViewById(R.id.red_tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != data && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case STUDENT_GROUPS_BTN:
				// The picker's updated GroupResult is sent back to O_GroupManagerActivity, where
				// request code 0 replaces its whole list.
				GroupResult groupResult = data.getExtras().getParcelable(
						O_GroupManagerActivity.GROUP_RESULT);
				ArrayList<Customgroup> list = groupResult.Customgroup;
				Bundle bundle = new Bundle();

				Intent intent = new Intent();
				bundle.putParcelable(O_GroupManagerActivity.GROUP_RESULT,
						groupResult);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			CommUtils.hintKb(this, titleEditText);
			finish();
			break;
		case R.id.next_btn:
			nextEvent();
			break;
		}
	}

	private void nextEvent() {
		CommUtils.hintKb(this, titleEditText);
		// The name is trimmed before validation, so a name made only of spaces counts as empty.
		String titleString = titleEditText.getText().toString().trim();

		if (!TextUtils.isEmpty(titleString)) {
			/**
			 * 判断汉字 加 字母 的总个数
			 */
			int length = CommUtils.getWordCount(titleString);
			// Duplicates are checked before length, so an existing name shows only the red notice,
			// whatever its length.
			if (StringUtil.judgeNewName(titleString, groupResult.Customgroup)) {
				mRedTv.setVisibility(View.VISIBLE);
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(STUDENT_GROUPS_BTN);
					}
				};
				// The red notice stays visible for 1000 ms before the handler hides it.
				timer.schedule(timerTask, 1000);
			} else if (length < 2 || length > 16) {
				ToastUtil.showMessage(O_GroupTitleActivity.this, "群组名需在2-16个字符之内");
			} else {
				Bundle bundle = new Bundle();
				bundle.putString(GROUP_NAME, titleString);
				bundle.putParcelable(O_GroupManagerActivity.GROUP_RESULT,
						groupResult);
				Intent intent = new Intent(O_GroupTitleActivity.this,
						O_SelectTeacherActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, STUDENT_GROUPS_BTN);
			}
		} else {
			ToastUtil.showMessage(O_GroupTitleActivity.this, "请输入分组名称");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The button's look follows the raw, untrimmed text, so a field holding only spaces still
		// shows the active background.
		int size = s.length();
		if (size == 0) {
			nextLayout.setBackgroundResource(R.drawable.crowd_bg2_selector);
		} else {
			nextLayout.setBackgroundResource(R.drawable.blue_btn_selector);
		}

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer here keeps the pending hide message from being posted after the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		super.onDestroy();
	}

}
