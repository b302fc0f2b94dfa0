/*
 * Collects the old password, a new one and its confirmation, validates them locally, and passes
 * the new and old pair to SetBiz.doModifyPassword together with this activity. Server replies come
 * back through resolveResultData for success or failure, through onSpecifyStatusCode for specific
 * status codes, and through onNoNet when there is no connection. The confirm button is the only
 * path that sends anything; cancel only clears the three fields and stays on the screen.
 */
package cn.dallator.xxt2.module.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.setting.biz.SetBiz;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * mModifyPasswordEt holds the new password, mOldPwdEt the old one, and mNewPwdEt the repeated
	 * new password used as confirmation.
	 */
	private EditText mModifyPasswordEt, mOldPwdEt, mNewPwdEt;
	private Button mBtnConfirm, mBtnCancel, mTopLeftBtn;
	private SetBiz biz;
	private String mNewPwd, mOldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		setTopTitle("修改密码");
		mModifyPasswordEt = (EditText) findViewById(R.id.modify_password_et);
		mBtnConfirm = (Button) findViewById(R.id.modify_password_confirm);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.modify_password_cancel);
		mBtnCancel.setOnClickListener(this);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopLeftBtn.setOnClickListener(this);
		mOldPwdEt = (EditText) findViewById(R.id.old_password_et);
		mNewPwdEt = (EditText) findViewById(R.id.modify_password_et_l);
	}

	private void initData() {
		biz = new SetBiz(this);
		// Code points 33 to 126 give every printable ASCII character except space, in ascending
		// order, e.g. "...0123456789:;...ABC...abc..."; isOrder looks for runs inside this string.
		for (int i = 33; i < 127; i++) {
			orderStr = orderStr + Character.toChars(i)[0];
		}
	}

	private String orderStr = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.top_bar_left_btn:
			CommUtils.hintKb(ModifyPasswordActivity.this, mTopLeftBtn);
			finish();
			break;
		// 取消
		case R.id.modify_password_cancel:
			mModifyPasswordEt.setText("");
			mOldPwdEt.setText("");
			mNewPwdEt.setText("");
			break;
		// 确认
		case R.id.modify_password_confirm:
			toModifyPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交新密码
	 */
	private void toModifyPassword() {
		// All fields are trimmed first. Checks stop at the first failure, in this order: both main
		// fields filled, new differs from old, only ASCII letters and digits, length 6 to 16,
		// confirmation filled, confirmation equal to the new password. E.g. "abc12" passes the
		// character check but is rejected as shorter than 6.
		mNewPwd = mModifyPasswordEt.getText().toString().trim();
		mOldPwd = mOldPwdEt.getText().toString().trim();
		String mNewPwdL = mNewPwdEt.getText().toString().trim();
		// 两项输入框都不能为空
		if (TextUtils.isEmpty(mNewPwd) || TextUtils.isEmpty(mOldPwd)) {
			ToastUtil.showMessage(this, "密码不能为空");
		} else {
			// 判断新密码和旧密码是否一样
			if (mNewPwd.equals(mOldPwd)) {
				ToastUtil.showMessage(this, "密码和原始密码一样");
				// 判断是否为字母或者数字
			} else if (!isABC(mNewPwd)) {
				ToastUtil.showMessage(this, "密码只能输入数字与字母");
				// 判断是否过短或者过长
			} else if (mNewPwd.length() < 6) {
				ToastUtil.showMessage(this, "密码位数不能少于6位");
			} else if (mNewPwd.length() > 16) {
				ToastUtil.showMessage(this, "密码位数不能超过16位");
				// 判断两次的密码是否一样
			} else if (TextUtils.isEmpty(mNewPwdL)) {
				ToastUtil.showMessage(this, "确定新密码不能为空");
			} else if (!mNewPwdL.equals(mNewPwd)) {
				ToastUtil.showMessage(this, "前后输入的密码不一致");
			} else {
				biz.doModifyPassword(mNewPwd, mOldPwd, this);
			}
		}
	}

	/**
	 * 验证大小写字母数字组合
	 */
	private boolean isABC(String str) {
		String all = "^[A-Za-z0-9]+$";
		Pattern p = Pattern.compile(all);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 验证顺数/逆数
	 */
	private boolean isOrder(String str) {
		// Only strings made entirely of digits or letters qualify; such a string counts as an
		// ascending run when it appears in orderStr, e.g. "3456" and "defg" return true, while
		// "3465" and "gfed" return false.
		if (!str.matches("((\\d)|([a-z])|([A-Z]))+")) {
			return false;
		}
		return orderStr.contains(str);
	}

	/**
	 * 验证相同数字/字母
	 */
	private boolean isSame(String str) {
		// Builds a regex from the first character and the length, e.g. "aaaa" gives "a{4}" and
		// matches, while "aaab" gives "a{4}" and does not.
		String regex = str.subSequence(0, 1) + "{" + str.length() + "}";
		return str.matches(regex);
	}

	@Override
	public void resolveResultData(IResult result) {
		// The instanceof test also skips a null reply. Result 0 means success, which hides the
		// keyboard and closes the screen; any other value shows a failure toast.
		if (result instanceof BaseResult) {
			BaseResult baseResult = (BaseResult) result;
			if (baseResult.Result == 0) {
				ToastUtil.showToast(this, "修改成功");
				CommUtils.hintKb(ModifyPasswordActivity.this, mNewPwdEt);
				finish();
			} else {
				ToastUtil.showToast(this, "修改失败");
			}
		}
	}

	@Override
	protected boolean onSpecifyStatusCode(int statusCode, String resultText) {
		// CODE_HAS_LIMIT_WORD is taken with no message and CODE_INVALID_OLD_PWD shows a toast.
		// Both return true, and any other code returns false.
		switch (statusCode) {
		case Constant.CODE_HAS_LIMIT_WORD:
			break;
		case Constant.CODE_INVALID_OLD_PWD:
			ToastUtil.showToast(this, "旧密码有误!");
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onNoNet(Object params) {
		ToastUtil.showToast(this, "网络连接异常,请检查您的网络设置");
	}
}
