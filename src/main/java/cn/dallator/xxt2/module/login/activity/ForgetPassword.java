/*
 * Requests a password reset by texting "pwd:" plus the new password to a fixed number through
 * SmsManager. Submit checks the stored request count and the 6–16 length rule, sets mSmsPending
 * and sends. The send result comes back as an ACTION_SEND broadcast to SMSReceiver. On success it
 * opens PwdSendResultDialog for a result; otherwise it re-enables the button after two seconds. A
 * ContentObserver on the SMS outbox uses up mSmsPending once, bumps the "login_num" count in
 * PreferencesHelper and posts to myHandler, which shows the confirmation dialog. A RESULT_OK from
 * the dialog closes this activity.
 */
package cn.dallator.xxt2.module.login.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.widget.LoginDialog;

/**
 * @ClassName: ForgetPassword
 * @Description: 忘记密码 修改密码
 */
public class ForgetPassword extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared by the PendingIntent built in sendSMS and the IntentFilter registered in onCreate, so
	 * the send result reaches SMSReceiver.
	 */
	private final String ACTION_SEND = "youteach_xxt2_action_send";
	// TitleBar 的 View
	private Button left_btn, right_btn;
	private TextView mTitleTv;
	private EditText newPass_et;// 新密码
	private Button submit_bt;// 提交

	/**
	 * Count of reset requests kept in preferences under "login_num"; loaded in initData and raised
	 * by SmsObserver.
	 */
	private int mLoginNum;
	/**
	 * Set just before sending and cleared by the first outbox change afterwards, so one request is
	 * counted once even if the outbox changes several times; also cleared when sending throws.
	 */
	private boolean mSmsPending;
	private PreferencesHelper mHelper;
	private SmsObserver mSmsObserver;
	private SMSReceiver mSMSReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpass);
		// 动态注册短信发送结果监听
		mSMSReceiver = new SMSReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SEND);
		// onDestroy unregisters this receiver and ignores the IllegalArgumentException thrown if
		// it is no longer registered.
		registerReceiver(mSMSReceiver, filter);

		initView();
		initData();
	}

	private void initView() {
		newPass_et = (EditText) findViewById(R.id.forget_password);
		submit_bt = (Button) findViewById(R.id.forget_submit);

		right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		right_btn.setVisibility(View.GONE);

		mTitleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		mTitleTv.setText("忘记密码");

		submit_bt.setOnClickListener(this);
		left_btn.setOnClickListener(this);
	}

	private void initData() {
		mSmsObserver = new SmsObserver(this, new Handler());
		// true also reports changes under descendant URIs of the outbox.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/outbox"), true, mSmsObserver);

		mHelper = new PreferencesHelper(this);
		mLoginNum = mHelper.getInt("login_num", 0);
	}

	@Override
	public void onClick(View v) {
		if (v == submit_bt) {
			// The check is strictly greater than 3, so at a count of 3 one more request is sent;
			// the observer then raises the count to 4 and later clicks are refused.
			if (mLoginNum > 3) {
				showMessage("已超过每日重新设定密码的上限");
				submit_bt.setEnabled(false);
				return;
			}
			sendMsg();
		} else if (v == left_btn) {
			toBack();
		}
	}

	// 当短信发送成功时 的返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked: any RESULT_OK, such as the one PwdSendResultDialog sets,
		// closes this screen.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mSMSReceiver);
		} catch (IllegalArgumentException e) {
		}
		getContentResolver().unregisterContentObserver(mSmsObserver);
	}

	// 2S 后发送按钮变为可点击状态
	private void enableSendButton() {
		// Re-enables submit 2000 ms later on myHandler's thread, after a send that failed or
		// threw.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				submit_bt.setEnabled(true);
			}
		}, 2000);
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message reaching handleMessage shows the submitted notice whatever its what
			// value; runnables from postDelayed run without passing through here.
			showMessage("修改密码申请已提交,请留意系统确认短信.");
		};
	};

	public class SmsObserver extends ContentObserver {
		private final String[] SMS_PROJECTION = { "address", "person", "date", "type", "body" };

		private Context context;

		public SmsObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Outbox changes not caused by a pending reset request are ignored.
			if (!mSmsPending) {
				return;
			}
			mSmsPending = false;
			mLoginNum++;
			// Writing at once keeps the count across restarts of the activity, since initData
			// reads it back.
			mHelper.setInt("login_num", mLoginNum);
			myHandler.sendEmptyMessage(0);
		}
	}

	private void toBack() {
		finish();
	}

	/**
	 * @Description:用于检查密码是否符合格式
	 */

	private boolean checkPassword() {
		String newPass = newPass_et.getText().toString().trim();

		if (TextUtils.isEmpty(newPass)) {
			ToastUtil.showMessage(this, "密码不能为空，请重新输入.");
			return false;
		}

		// The trimmed length must be 6 to 16 inclusive; "abc12" (5) and any 17-character entry get
		// a toast and no SMS.
		if (newPass.length() < 6 || newPass.length() > 16) {
			ToastUtil.showMessage(this, "密码位数必须在6-16之间.");
			return false;
		}

		return true;
	}

	private void sendMsg() {

		if (checkPassword()) {
			try {
				// Set before sending so the outbox change caused by this message is counted; the
				// catch resets it if sendSMS throws.
				mSmsPending = true;
				sendSMS("1069000000000000", "pwd:" + newPass_et.getText().toString().trim());
			} catch (Exception e) {
				mSmsPending = false;
				enableSendButton();
				e.printStackTrace();
			}
		}
	}

	private void showMessage(String message) {
		if (!isFinishing()) {
			try {
				LoginDialog dialog = new LoginDialog(ForgetPassword.this);
				dialog.show();
				dialog.setText(message);
				dialog.setButtonText("我知道了");
				dialog.setOnClickListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendSMS(String phonenumber, String msg) {
		Intent intent = new Intent();
		intent.setAction(ACTION_SEND);

		// The broadcast carries only ACTION_SEND; SmsManager fills in the result code that
		// SMSReceiver reads with getResultCode.
		PendingIntent pi = PendingIntent.getBroadcast(ForgetPassword.this, 0, intent, 0);
		SmsManager sms = SmsManager.getDefault();
		// A null service centre uses the default one, and a null delivery intent means only the
		// sent result is reported.
		sms.sendTextMessage(phonenumber, null, msg, pi, null);
	}

	static class SMSReceiver extends BroadcastReceiver {
		private ForgetPassword mActivity;

		public SMSReceiver(ForgetPassword activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// RESULT_OK means the message was sent; every other code re-enables the submit button
			// after the delay.
			switch (getResultCode()) {
			case Activity.RESULT_OK: {
				// The dialog's RESULT_OK comes back to onActivityResult with request code 1.
				Intent in = new Intent(context, PwdSendResultDialog.class);
				((Activity) context).startActivityForResult(in, 1);
			}
			break;
			default:
				mActivity.enableSendButton();
				break;
			}
		}
	}

}
