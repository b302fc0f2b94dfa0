/*
 * Shows the modify_pwd_result message with one button that sets RESULT_OK and finishes.
 * ForgetPassword starts it for a result and closes itself on RESULT_OK. Leaving with Back returns
 * the default canceled result.
 */
package cn.dallator.xxt2.module.login.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;

public class PwdSendResultDialog extends BaseActivity {
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog_view);
		initClickAction(R.id.login_dialog_btn, finishAction());

		((TextView) findViewById(R.id.login_dialog_tv)).setText(R.string.modify_pwd_result);
	
		}
	
	private Runnable finishAction() {
	return new Runnable() {
		public void run() {
			setResult(RESULT_OK);
			finish();
		}
	};
}
}
