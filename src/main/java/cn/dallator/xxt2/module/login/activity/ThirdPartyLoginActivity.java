/*
 * Sets no layout; on creation toLogin only assigns blank values to its number and password fields.
 */
package cn.dallator.xxt2.module.login.activity;

import android.os.Bundle;

import cn.dallator.xxt2.framework.activity.BaseActivity;

public class ThirdPartyLoginActivity extends BaseActivity {

	String mobile_Number, passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toLogin();
	}

	private void toLogin() {
		mobile_Number = "";// 手机号
		passWord = "";// 密码
	}
}
