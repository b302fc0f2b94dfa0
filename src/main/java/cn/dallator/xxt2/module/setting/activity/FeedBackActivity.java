/*
 * Lets the user type feedback and submit it. afterTextChanged keeps a live character count and
 * warns once when the limit is passed. sendFeelBack checks the network and the length, then
 * doAsyncFeedBack sends the text together with the selected identity id. The activity itself
 * receives the server reply in resolveResultData, which closes the screen on success. mSmsMaxCount
 * (200) is the upper bound both while typing and at submit time.
 */
package cn.dallator.xxt2.module.setting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.FeedBackParams;
import cn.dallator.xxt2.module.common.pojo.result.EmptyResult;
import cn.dallator.xxt2.utils.ActivityTools;
import cn.dallator.xxt2.utils.CommUtils;
import cn.dallator.xxt2.utils.debug.ToastUtil;

/**
 * 提交意见反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private EditText mFeedBackEt;
	private Button mTopLeftBtn, mTopRightBtn, top_bar_left_btn;
	private TextView mTitleTv, mNumTv;
	private int mSmsMaxCount = 200;
	private PreferencesHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		helper = new PreferencesHelper(this);
		ActivityTools.showKeyboard(this);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mFeedBackEt = (EditText) findViewById(R.id.feed_back_et);
		top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTitleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		mNumTv = (TextView) findViewById(R.id.feed_back_et_num);
		mTopRightBtn.setVisibility(View.VISIBLE);
		mTitleTv.setText("用户反馈");
		mTopRightBtn.setText("提 交");
		mTopRightBtn.setOnClickListener(this);
		mTopLeftBtn.setOnClickListener(this);
		mFeedBackEt.addTextChangedListener(this);
		top_bar_left_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左返回键
		case R.id.top_bar_left_btn:
			CommUtils.hintKb(FeedBackActivity.this, mFeedBackEt);
			finish();
			break;
		// 右提交键
		case R.id.top_bar_right_btn:
			sendFeelBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交意见反馈
	 */
	private void sendFeelBack() {
		CommUtils.hintKb(FeedBackActivity.this, mFeedBackEt);
		String content = mFeedBackEt.getText().toString().trim();
		// Checks run in this order: network, empty text, fewer than 5 counted characters, more
		// than mSmsMaxCount. Only the first failing check shows its message, and the request goes
		// out only when all of them pass; the length comes from CommUtils.getWordCount on the
		// trimmed text.
		int length = CommUtils.getWordCount(content);
		if (ActivityTools.isMobileConnected(this)) {
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showMessage(FeedBackActivity.this, "请填写内容后再提交");
			} else if (length < 5) {
				ToastUtil.showMessage(this, "内容必须超过五个字符");
			} else if (length > mSmsMaxCount) {
				ToastUtil.showMessage(this, "您发送的内容字数超过了最大允许的个数");
			} else {
				doAsyncFeedBack(content);
			}
		} else {
			ToastUtil.showMessage(FeedBackActivity.this,
					getResources().getString(R.string.comm_noNetwork_available));
		}
	}

	/**
	 * 异步提交意见反馈
	 */
	private void doAsyncFeedBack(String content) {
		// The identity id is read from preferences at send time, under the same key ScoreLineBiz
		// uses, so an empty string is sent when none is selected.
		String mIdentityId = helper.getString("select_identityId", "");
		FeedBackParams params = new FeedBackParams();
		params.content = content;
		params.id = mIdentityId;
		// Passing this makes the activity the receiver of the reply, which arrives in
		// resolveResultData below.
		AsyncTaskLoader task = new AsyncTaskLoader(this);
		task.setPriorityHostName("http://app.schoolapp.example:9999/HttpHandler.ashx?");
		task.setLoadingMessage("发送中...");
		task.execute(params);
	}

	/**
	 * True while the last count was within the limit, so the over-limit toast fires once per
	 * crossing instead of on every keystroke.
	 */
	private boolean isupdatetext = true;

	@Override
	public void afterTextChanged(Editable s) {
		int length = CommUtils.getWordCount(s.toString());
		if (length <= mSmsMaxCount) {
			isupdatetext = true;
		} else if (isupdatetext && length > mSmsMaxCount) {
			isupdatetext = false;
			ToastUtil.showToast(this, "您输入的字符数已经超过了" + mSmsMaxCount + "个");
		}
		mNumTv.setText("已输入" + length + "/200字符");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void resolveResultData(IResult result) {
		// A null reply is ignored. Otherwise it is cast to EmptyResult: Result 0 means success,
		// which shows a thank-you message and closes the screen, while any other value shows the
		// generic error text.
		if (result != null) {
			EmptyResult emptyResult = (EmptyResult) result;
			if (emptyResult.Result == 0) {
				ToastUtil.showMessage(this, "提交成功，谢谢您的建议和支持");
				this.finish();
			} else {
				ToastUtil.showMessage(this, getString(R.string.comm_exception_text));
			}
		}
	}

}
