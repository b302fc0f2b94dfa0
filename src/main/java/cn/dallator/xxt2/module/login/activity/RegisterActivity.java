/*
 * Collects a phone number, asks the user to confirm it and then requests an SMS verification code
 * through LoginBiz. A press on the next button checks the length of the number; showDialogEx then
 * checks connectivity and, once the user confirms, calls GetVerifyCode with this activity as the
 * callback. The server's answer comes back in resolveResultData. A success passes the number and
 * the send time to VerifyActivity and closes this screen, and error codes show dialogs. Missing
 * network is handled by dialogs, and the mDialog field is used so that a second dialog does not
 * open over one that is still showing.
 */
package cn.dallator.xxt2.module.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.module.login.pojo.result.GetVerifyCodeResult;
import cn.dallator.xxt2.module.schedule.loader.ApiRequest;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.convert.StringUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.view.view.NotiDialog;
import cn.dallator.xxt2.view.widget.LoginDialog;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	private Button mNextStep;
	private EditText mPhoneNumEt;
	/**
	 * Set only by onNoNet. showCheckNetDialog and resetUI read it, and they clear it when that
	 * dialog goes away, so the next no-network event can show a dialog again.
	 */
	private NotiDialog mDialog;
	private boolean mIsWaitLogin = false;
	private ApiRequest request;
	private int mTimeLoadState = 0;
	private AsyncTaskLoader serTimeTask = null;
	private AsyncTaskLoader loginTask = null;
	private LoginBiz loginBiz;
	private int type, flag;
	private TextView mWarnTv;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initData();
	}

	private void initData() {
		loginBiz = new LoginBiz(this);
		setTopTitle(getString(R.string.get_login_number));
	}

	private void initView() {
		mNextStep = (Button) findViewById(R.id.register_next);
		mNextStep.setOnClickListener(this);
		mPhoneNumEt = (EditText) findViewById(R.id.register_phone_number);// 手机号码
		mWarnTv = (TextView) findViewById(R.id.activity_register_warn);// 注册界面提醒
	}

	private void showDialogEx() {
		// Hides the keyboard first so it does not cover the dialog that follows.
		CommonUtils.hideInputMethod(this);
		// When the device is offline, only the network dialog is shown and no request is sent.
		if (!ActivityTools.isMobileConnected(this)) {
			this.showCheckNetDialog();
		} else {
			// Trimmed here only for display; cutPhoneNumber formats it for the confirmation text.
			String mobile_number = mPhoneNumEt.getText().toString().trim();
			final NotiDialog dialog = new LoginDialog(this).showDialog(
					getString(R.string.confirm_number),
					getString(R.string.send_code_number)
							+ StringUtil.cutPhoneNumber(mobile_number),
					getString(R.string.comm_cancel),
					getString(R.string.comm_comfirm));
			dialog.setPositiveListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The field is read again at confirm time, untrimmed, and passed with this
					// activity as callback, so the answer arrives in resolveResultData.
					loginBiz.GetVerifyCode(mPhoneNumEt.getText().toString(),RegisterActivity.this);
				}
			});
			dialog.setNegativeListener(null);

		}
	}

	private void toLogin() {
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.register_next:
			// Any input shorter than 11 characters, including an empty one, shows the reminder
			// dialog. For example, 10 digits stops here and 11 or more goes on to showDialogEx.
			// The length counts untrimmed text, so spaces count toward it.
			if (mPhoneNumEt.length() == 0 || mPhoneNumEt.length() < 11) {
				NotiDialog dialog = new LoginDialog(RegisterActivity.this).showDialog_onebtn("", getString(R.string.phone_number_resume_load), getString(R.string.i_know));
				dialog.setKnowListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Clears the field and puts focus back on it so the user can type the
						// number again.
						mPhoneNumEt.requestFocus();
						mPhoneNumEt.setText("");
						CommonUtils.hintKb(RegisterActivity.this);
					}
				});

			} else {
				showDialogEx();
			}
			break;
		}
	}

	@Override
	public void onTimeout(Object tag, int request) {
		ToastUtil
				.showMessage(RegisterActivity.this, R.string.unable_connect_serve);
	}

	@Override
	public void onNetError(Object tag) {
		super.onNetError(tag);
	}

	@Override
	public void onNoNet(Object tag) {
		// True when an earlier dialog is still visible, despite the name; in that case, or while
		// finishing, nothing new is shown.
		boolean isNotDialogShow = (mDialog != null && mDialog.isShowing());
		if (isNotDialogShow || isFinishing()) {
			return;
		}
		mDialog = new NotiDialog(this);
		mDialog.show();

		mDialog.setContentStr(this.getResources().getString(R.string.no_net_msg));
		mDialog.setOkButtonText(this.getResources().getString(R.string.check_setting));
		mDialog.setCancelButtonText(this.getResources().getString(R.string.cancel));
		mDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the system network settings; this dialog is not dismissed first.
				startActivity(CommonUtils.openNetSetting());
			}
		}).setNegativeListener(null);
	}

	private void showCheckNetDialog() {
		// Uses the same guard as onNoNet, but the dialog built below is local and is not stored in
		// mDialog.
		boolean isNotDialogShow = (mDialog != null && mDialog.isShowing());
		if (isNotDialogShow || isFinishing()) {
			return;
		}
		final NotiDialog dialog = new NotiDialog(this);
		dialog.show();
		dialog.setContentStr(this.getString(R.string.network_connection_unavailable));
		dialog.setOkButtonText(this.getString(R.string.test_set));
		dialog.setCancelButtonText(this.getString(R.string.comm_cancel));
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses the dialog and clears mDialog before leaving for settings, so the
				// guard does not block a later dialog.
				dialog.dismiss();
				mDialog = null;
				startActivity(CommonUtils.openNetSetting());
			}
		}).setNegativeListener(null);
	}

	@Override
	protected void onDestroy() {
		serTimeTask = null;
		loginTask = null;

		super.onDestroy();
	}

	private void resetUI() {
		// Dismisses the stored dialog only if it is showing, then drops the reference so the
		// guards allow a new one.
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public boolean onParseException(Object arg1) {
		// A response that cannot be parsed is handled like a lost connection and shows the
		// network-check dialog.
		this.showCheckNetDialog();
		return true;
	}

	@Override
	public void resolveResultData(IResult result) {
		if (result instanceof GetVerifyCodeResult) {
			GetVerifyCodeResult codeResult = (GetVerifyCodeResult) result;
			// Result 0 means the code was sent. The send time in milliseconds and the raw field
			// text go to VerifyActivity as TIME and PHONE_NUMBER. finish() removes this screen so
			// Back does not return to it.
			if (codeResult.Result == 0) {
				System.out.println("验证码发送成功");
				String mobile_phone = mPhoneNumEt.getText().toString();
				Bundle bundle = new Bundle();
				bundle.putLong("TIME", System.currentTimeMillis());
				bundle.putString("PHONE_NUMBER", mobile_phone);
				Intent intent = new Intent(RegisterActivity.this,
						VerifyActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else if (codeResult.Result == -27) {
				// For -27 the server's own message is shown and the field is left unchanged.
				NotiDialog dialog = new LoginDialog(RegisterActivity.this).showDialog_onebtn("", codeResult.Message, getString(R.string.i_know));
				dialog.setKnowListener(null);
			} else if (codeResult.Result == -26) {
				// For -26 a fixed local message is shown. Tapping the button clears the field and
				// refocuses it, as the length check does.
				NotiDialog dialog = new LoginDialog(RegisterActivity.this).showDialog_onebtn("", getString(R.string.phone_not_login_text), getString(R.string.i_know));
				dialog.setKnowListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mPhoneNumEt.requestFocus();
						mPhoneNumEt.setText("");
						CommonUtils.hintKb(RegisterActivity.this);
					}
				});
			}

			else {
				// Any other code shows the server's message with no further action.
				NotiDialog dialog = new LoginDialog(RegisterActivity.this).showDialog_onebtn("", codeResult.Message,getString(R.string.i_know));
				dialog.setKnowListener(null);
			}
		}
	}
}
