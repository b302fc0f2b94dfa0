/*
 * Shows a one-button notice whose text comes from the "flag_data" extra, or empty text when
 * absent. On every exit path it sets the service stop flag in preferences and calls
 * logoutAndLaunchLoginActivity. The flag is already set at creation. If the screen is destroyed
 * without the button being pressed, onDestroy does the logout and sets the flag.
 */
package cn.dallator.xxt2.module.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;

public class LoginOtherDialog extends BaseActivity implements View.OnClickListener {

	private Button bt;
	private TextView tv;
	private boolean mIsLoginNoticeClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog_view);

		bt = (Button) findViewById(R.id.login_dialog_btn);
		tv = (TextView) findViewById(R.id.login_dialog_tv);

		String s = getIntent().getStringExtra("flag_data");
		tv.setText(s == null ? "" : s);

		bt.setText("我知道了");
		bt.setOnClickListener(this);

		setStopFlag();
	}

	@Override
	public void onClick(View v) {
		// Marking the click first keeps onDestroy from logging out a second time.
		mIsLoginNoticeClick = true;
		logoutAndLaunchLoginActivity();
		setStopFlag();
	}

	// 设置服务的停止标志为true
	private void setStopFlag() {
		PreferencesHelper helper = new PreferencesHelper(this);
		helper.setStopService(true);
	}

	@Override
	protected void onDestroy() {
		// Only the path that skipped the button reaches logout here, because a click already did
		// both steps.
		if (!mIsLoginNoticeClick) {
			// 未点击按钮就关闭时
			logoutAndLaunchLoginActivity();
			setStopFlag();
		}
		super.onDestroy();
	}
}
