/*
 * Shows the about screen: a title bar with only a back button, a version label built from App's
 * VERSION, and rows that open the help page, the feedback screen, the update screen and the terms
 * page. onCreate inflates the layout and wires every listener in initView. A single onClick then
 * routes each tap by view id, and the back button closes the screen.
 */
package cn.dallator.xxt2.module.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.update.activity.AppUpdateActivity;
import cn.dallator.xxt2.utils.ActivityTools;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements
		View.OnClickListener {
	private Button mBtnTopLeft, mBtnTopRight;
	private TextView mTopTv;
	private String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mBtnTopLeft = (Button) findViewById(R.id.top_bar_left_btn);
		mBtnTopLeft.setOnClickListener(this);
		mBtnTopRight = (Button) findViewById(R.id.top_bar_right_btn);
		mBtnTopRight.setVisibility(View.GONE);
		mTopTv = (TextView) findViewById(R.id.top_bar_titleTv);
		mTopTv.setText("关于");
		mVersionTv = (TextView) findViewById(R.id.about_version_tv);
		// The version is parsed as a float and printed back, then cut to its first three
		// characters with a 0 appended in either branch; e.g. VERSION "2.1" prints as "2.1",
		// becomes "2.10", and shows as "V 2.10.0150".
		String vString = (Float.parseFloat(App.getInstance().VERSION) + "");
		if (vString.endsWith("0")) {
			vString = vString.substring(0, 3) + "0";
		} else {
			vString = vString.substring(0, 3) + "0";
		}
		mVersionTv.setText("V " + vString + ".0150");
		mBtnUseHelp = (RelativeLayout) findViewById(R.id.use_help);
		mBtnUseHelp.setOnClickListener(this);
		mBtnFeedBack = (RelativeLayout) findViewById(R.id.feed_back);
		mBtnFeedBack.setOnClickListener(this);
		findViewById(R.id.user_agreement).setOnClickListener(this);
		mUpdateVersion = (RelativeLayout) findViewById(R.id.update_version);
		mUpdateVersion.setOnClickListener(this);
	}

	private RelativeLayout mBtnUseHelp, mBtnFeedBack, mUpdateVersion;
	private TextView mVersionTv;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 使用帮助
		case R.id.use_help:
			ActivityTools.gotoWebActivity(this, 1, "使用帮助");
			// After the web page is opened, the shared static ActivityTools.isUse flag is set to
			// false; the terms row does the same after opening its page.
			ActivityTools.isUse = false;
			break;
		// 帮助反馈
		case R.id.feed_back:
			ActivityTools.skipActivity(this, FeedBackActivity.class);
			break;
		// 版本升级
		case R.id.update_version:
			ActivityTools.skipActivity(this, AppUpdateActivity.class);
			break;
		// 使用声明
		case R.id.user_agreement:
			ActivityTools.gotoWebActivity(this, 2,
					"平安校园使用条款");
			ActivityTools.isUse = false;
			break;
		case R.id.top_bar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
