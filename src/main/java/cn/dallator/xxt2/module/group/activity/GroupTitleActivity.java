/*
 * Collects the name for a new group, checks it, and then passes it to SelectStudentActivity
 * together with the GroupResult received from the caller. A name that matches an existing group
 * shows a red notice for one second. A length outside 2 to 16 shows a toast, and an empty name
 * asks the user to enter one. When the selection screen returns RESULT_OK, its updated GroupResult
 * is handed back to the caller under the same key and this screen finishes.
 */
package cn.dallator.xxt2.module.group.activity;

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
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 新建分组
 */
public class GroupTitleActivity extends BaseActivity implements OnClickListener, TextWatcher{

	/**
	 * The request code for SelectStudentActivity, matched again in onActivityResult.
	 */
	private static final int STUDENT_GROUPS_BTN = 0;
	
	//新建分组名称
	public static final String GROUP_NAME = "group_name";
	
	//返回键
	private Button back = null;
	
	private EditText titleEditText = null;
	
	//标题
	private TextView titleTv;
	
	//右侧按钮
	private Button mTopRightBtn;
	
	private Button nextLayout;
	
	private GroupResult groupResult;

	private TextView mRedTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouptitle);
		// The screen must be started with extras holding GROUP_RESULT, as
		// GroupManagerActivity.doNewGroup does; its list is used for the duplicate-name check.
		groupResult = (GroupResult) getIntent().getExtras().getParcelable(
				GroupManagerActivity.GROUP_RESULT);
		initView();
	}

	private void initView() {
		titleTv=(TextView)findViewById(R.id.top_bar_titleTv);
		titleTv.setText("新建分组");
		back = (Button)findViewById(R.id.top_bar_left_btn);
		back.setOnClickListener(this);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopRightBtn.setVisibility(View.GONE);
		nextLayout =(Button) findViewById(R.id.next_btn);
		nextLayout.setOnClickListener(this);
		titleEditText = (EditText)findViewById(R.id.title_ed);
		titleEditText.addTextChangedListener(this);
		mRedTv = (TextView) findViewById(R.id.red_tv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(data != null && resultCode == RESULT_OK){
			switch (requestCode) {
			case STUDENT_GROUPS_BTN:
				GroupResult groupResult = (GroupResult)data.getExtras().getParcelable(GroupManagerActivity.GROUP_RESULT);
				ArrayList<Customgroup> list = groupResult.Customgroup;
				Bundle bundle = new Bundle();
				Intent intent= new Intent();
				bundle.putParcelable(GroupManagerActivity.GROUP_RESULT, groupResult); 
				intent.putExtras(bundle);
				// Relays the result as received, so GroupManagerActivity gets it as request 0 and
				// replaces its own list with it.
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.top_bar_left_btn:
			CommUtils.hintKb(this, titleEditText);
			finish();
			break;
		case R.id.next_btn:
			nextEvent();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created on the main thread, so messages run on the UI thread; the TimerTask runs on the
	 * Timer's own thread and posts here instead of touching the view.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mRedTv.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	private Timer timer;
	private TimerTask timerTask;
	
	private void nextEvent(){
		CommUtils.hintKb(this, titleEditText);
		String titleString = titleEditText.getText().toString().trim();
		if(!TextUtils.isEmpty(titleString)){
			int length = CommUtils.getWordCount(titleString);
			// The duplicate check comes before the length check, so a duplicate name of invalid
			// length gets only the red notice.
			if(StringUtil.judgeNewName(titleString, groupResult.Customgroup)){
				mRedTv.setVisibility(View.VISIBLE);
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(0);
					}
				};
				// Hides the notice after 1000 ms by posting message 0 to the handler.
				timer.schedule(timerTask, 1000);
			}else if(length < 2 || length >16){
				ToastUtil.showMessage(this, "群组名需在2-16个字符之内");
			}else{
				Bundle bundle = new Bundle();
				bundle.putString(GroupTitleActivity.GROUP_NAME, titleString); 
				bundle.putParcelable(GroupManagerActivity.GROUP_RESULT, groupResult); 
				Intent intent = new Intent(this, SelectStudentActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,STUDENT_GROUPS_BTN);
			}
		}else{
			ToastUtil.showMessage(this, "请输入分组名称");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Uses the raw length, so a field holding only spaces turns the button blue, although
		// nextEvent trims the text and then rejects it as empty.
		int size = s.length();
		if(size == 0){
			nextLayout.setBackgroundResource(R.drawable.crowd_bg2_selector);
		}else{
			nextLayout.setBackgroundResource(R.drawable.blue_btn_selector);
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
	protected void onDestroy() {
		// Cancelling stops a pending hide message from being posted after the activity has been
		// destroyed.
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
