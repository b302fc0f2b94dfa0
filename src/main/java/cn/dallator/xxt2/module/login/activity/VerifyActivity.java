/*
 * Lets the user enter the SMS verification code sent for the phone number passed in by
 * RegisterActivity, then submits it through LoginBiz. A Timer ticks once per second on a
 * background thread and posts messages to the handler, which updates the resend countdown on the
 * main thread. The shared counter count links the two. When the countdown ends, the timer is
 * cancelled and the resend button is shown; a resend resets count, starts a new timer and requests
 * a fresh code. A successful submit passes the returned Token and the phone number to
 * FixPasswordActivity and closes this screen.
 */
package cn.dallator.xxt2.module.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.net.socket.udp.HeartbeatService;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.info.pojo.result.ClassListResult;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.GetVerifyCodeResult;
import cn.dallator.xxt2.module.login.pojo.result.SubmitVerifyCodeResult;
import cn.dallator.xxt2.service.GetMsgService;
import cn.dallator.xxt2.utils.ActivityManagerCommon;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.LoginDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyActivity extends BaseActivity implements OnClickListener {

	private final static int RESULT_OK = 0;
	/**
	 * The countdown label shows MAX_TIME - count. The first tick makes count 1 and shows 60, and
	 * the label counts down to 1 before the tick that hands over to the resend button.
	 */
	private final static int MAX_TIME = 61;
	private final static int UN_REGISTER = 2;
	private final static int IS_REGISTER = 1;
	/**
	 * Incremented on the Timer thread and read by the handler on the main thread. doSendAgain sets
	 * it back to 0.
	 */
	private int count = 0;
	/**
	 * Counts handler message 2; compared with the size of set to decide when to hide progress.
	 */
	private int threadCount = 0;
	private TextView mPhoneNumTv, mWarnTv;
	private EditText mEditText;
	private LoginBiz mLoginBiz;
	private long mSendTime;
	private AsyncTaskLoader mVerifyTask, mLoginTask;
	private Button mSendAgainBtn, nextbtn;
	private static final String PHONE_NUMBER = "";
	private static final String TAG = "VerifyActivity";
	/**
	 * Its keys are copied into list when handler message 5 arrives.
	 */
	private Map<String, String> classIdMap = new HashMap<String, String>();
	private LinkedList<String> list = new LinkedList<String>();
	private ActivityManagerCommon managerCommon;
	private boolean isLoginning = false;
	private ProgressDialog mProgress;
	private List<ClassListResult.Classes> tempClasses;
	private HashSet<String> set;
	private int flag;
	private String phoneNumber;
	private Timer timer;
	private TimerTask timerTask;
	String Token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		LogUtil.info(getClass().getName(), "VerifyActivity启动");
		initView();
		initData();
	}

	private void initData() {
		mLoginBiz = new LoginBiz(this);
		managerCommon = ActivityManagerCommon.getScreenManager();
	}

	private void initView() {
		setTopTitle("短信验证码");
		// Requires the starting intent to carry extras, since getExtras() is dereferenced
		// directly; RegisterActivity supplies TIME and PHONE_NUMBER.
		mSendTime = getIntent().getExtras().getLong("TIME");
		phoneNumber = getIntent().getExtras().getString("PHONE_NUMBER");
		mPhoneNumTv = (TextView) findViewById(R.id.verify_phone_number);
		mPhoneNumTv.setText(StringUtil.cutPhoneNumber(phoneNumber));
		mSendAgainBtn = (Button) findViewById(R.id.verify_send_again);
		mEditText = (EditText) findViewById(R.id.verify_number);
		mWarnTv = (TextView) findViewById(R.id.sms_accept_warn);
		nextbtn = (Button) findViewById(R.id.verify_next);
		nextbtn.setOnClickListener(this);
		// Starts the countdown as the screen opens, because RegisterActivity sent the first code
		// just before starting it.
		downTime();
	}

	private void downTime() {
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				count++;
				// On the 61st tick, handler message 1 ends the countdown; ticks 1 to 60 send
				// message 0 to refresh the label.
				if (count == 61) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}

			}
		};
		// A delay of 0 makes the first tick, and the first label of 60, happen at once; after that
		// it ticks every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.verify_send_again:
			doSendAgain();
			break;
		case R.id.verify_next:
			String verfystr = mEditText.getText().toString().trim();
			// The trimmed code must have at least 6 characters. Shorter or empty input shows a
			// dialog that clears the field and refocuses it.
			if (verfystr.length() == 0 || verfystr.length() < 6) {
				NotiDialog notiDialog = new LoginDialog(this).showDialog_onebtn(
						getString(R.string.captcha_code),
						getString(R.string.captcha_code_context),
						getString(R.string.i_know));
				notiDialog.setKnowListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mEditText.setText("");
						mEditText.requestFocus();
						CommonUtils.hintKb(VerifyActivity.this);
					}
				});
			} else {
				// The code is trimmed again for the request; the answer arrives in
				// resolveResultData as a SubmitVerifyCodeResult.
				mLoginBiz.SubmitVerifyCode(phoneNumber,mEditText.getText().toString().trim(), VerifyActivity.this);
			}

			break;
		}

	}

	/**
	 * Reached only after handler case 1 has attached the click listener, and that case has already
	 * cancelled the old timer. A new timer therefore never runs beside an old one.
	 */
	private void doSendAgain() {
		mWarnTv.setVisibility(View.VISIBLE);
		mSendAgainBtn.setVisibility(View.INVISIBLE);
		count = 0;
		downTime();
		mLoginBiz.GetVerifyCode(phoneNumber, this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer before teardown so no more ticks post messages to the handler for a
		// finished screen.
		destroyTimer();
		if (mVerifyTask != null) {
			mVerifyTask.dismiss();
			mVerifyTask.cancel(true);
		}
		if (mLoginTask != null) {
			mLoginTask.dismiss();
			mLoginTask.cancel(true);
		}
		super.onDestroy();

	}

	private void destroyTimer() {
		// Nulls each reference after cancelling, so a second call, as in case 1 followed by
		// onDestroy, does nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof SubmitVerifyCodeResult) {
			SubmitVerifyCodeResult vefityResult = (SubmitVerifyCodeResult) result;
			String code = String.valueOf(vefityResult.Result);
			// Compares the string form of Result with "0", which is the same as Result == 0.
			if ("0".equals(code)) {
				Token = vefityResult.Token;
				Intent intent = new Intent(VerifyActivity.this,FixPasswordActivity.class);
				intent.putExtra("Token", Token);
				intent.putExtra("Phone", phoneNumber);
				startActivity(intent);
				finish();
			} else if (vefityResult.Result == -28) {
				NotiDialog dialog = new LoginDialog(VerifyActivity.this)
						.showDialog_onebtn(getString(R.string.captcha_code),
								getString(R.string.captcha_code_context),
								getString(R.string.i_know));
				dialog.setKnowListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mEditText.setText("");
						mEditText.requestFocus();
						CommonUtils.hintKb(VerifyActivity.this);
					}
				});
			} 
			else {
				// Any other failure shows the server's message and also clears the field.
				NotiDialog dialog = new LoginDialog(VerifyActivity.this)
						.showDialog_onebtn(getString(R.string.captcha_code),
								vefityResult.Message,
								getString(R.string.i_know));
				dialog.setKnowListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mEditText.setText("");
						mEditText.requestFocus();
						CommonUtils.hintKb(VerifyActivity.this);
					}
				});
			}
		} else if (result instanceof GetVerifyCodeResult) {
			GetVerifyCodeResult codeResult = (GetVerifyCodeResult) result;
			// For a resend, success only logs; the countdown was already restarted in doSendAgain.
			if (codeResult.Result == 0) {
				System.out.println("验证码发送成功");
			} else if (codeResult.Result == -27) {
				// -27, -28 and -29 each show the server's message in a dialog. The title comes
				// from a fixed string for -27 and from a resource for the other two.
				NotiDialog dialog = new LoginDialog(VerifyActivity.this)
						.showDialog_onebtn("验证码错误", codeResult.Message,
								getString(R.string.i_know));
				dialog.setKnowListener(null);
			} else if (codeResult.Result == -28) {
				NotiDialog dialog = new LoginDialog(VerifyActivity.this)
						.showDialog_onebtn(getString(R.string.captcha_code),codeResult.Message,
								getString(R.string.i_know));
				dialog.setKnowListener(null);
			} else if (codeResult.Result == -29) {
				NotiDialog dialog = new LoginDialog(VerifyActivity.this)
						.showDialog_onebtn(getString(R.string.captcha_code),
								codeResult.Message, getString(R.string.i_know));
				dialog.setKnowListener(null);
			}
			else {
				// Any other code is only logged, and no dialog is shown.
				System.out.println("验证码发送失败");
			}
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so it runs
	 * messages on the main looper where views may be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// Also keeps the label visible and the resend button hidden on every tick, which
				// restores the countdown view after a resend.
				mWarnTv.setVisibility(View.VISIBLE);
				mSendAgainBtn.setVisibility(View.INVISIBLE);
				mWarnTv.setText("重新发送" + "(" + (MAX_TIME - count) + ")");
				break;
			case 1:
				// Ends the countdown: hides the label, shows the resend button, attaches its click
				// listener and stops the timer.
				mWarnTv.setVisibility(View.INVISIBLE);
				mSendAgainBtn.setVisibility(View.VISIBLE);
				mSendAgainBtn.setOnClickListener(VerifyActivity.this);
				destroyTimer();
				break;
			case 2:
				// Each message 2 counts one completion; progress is hidden only when the count
				// equals the size of set.
				threadCount++;
				LogUtil.info("json", "count= " + threadCount);
				if (threadCount == set.size()) {
					ActivityTools.disMissDialog(mProgress);
					hideTopProgressBar();
				}
				break;

			case 3:
				// Starts HeartbeatService and GetMsgService, then hides the progress dialog and
				// the top progress bar.
				VerifyActivity.this.startService(new Intent(
						VerifyActivity.this, HeartbeatService.class));
				VerifyActivity.this.startService(new Intent(
						VerifyActivity.this, GetMsgService.class));
				ActivityTools.disMissDialog(mProgress);
				hideTopProgressBar();
				break;

			case 5:
				LogUtil.info(TAG, "1.6接口请求完成输出所有cid");
				// With no class ids collected, progress is hidden at once; otherwise each key is
				// queued in list while the top bar stays shown.
				if (classIdMap.keySet().isEmpty()) {
					ActivityTools.disMissDialog(mProgress);
					hideTopProgressBar();
					break;
				}
				for (String key : classIdMap.keySet()) {
					list.add(key);
					showTopProgressBar();
				}
				break;
			case 6:
				// Shows the top progress bar and sets isLoginning.
				showTopProgressBar();
				isLoginning = true;
				break;
			}
		}
	};
}
