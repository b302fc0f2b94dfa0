/*
 * Displays the user agreement from a bundled HTML asset in a WebView, under a custom top bar. The
 * left bar button closes the screen, and the right one is hidden.
 */
package cn.dallator.xxt2.module.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;

public class PotrolActivity extends BaseActivity implements View.OnClickListener {
	private Button mBtnTopLeft,mBtnTopRight;
	private TextView mBtnTopTv;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_potrol);
		initView();
	}

	private void initView() {
		// Bound here rather than through setTopTitle, so this layout's own bar views are wired by
		// hand.
		mBtnTopLeft=(Button) findViewById(R.id.top_bar_left_btn);
		mBtnTopLeft.setOnClickListener(this);
		mBtnTopRight=(Button) findViewById(R.id.top_bar_right_btn);
		mBtnTopRight.setVisibility(View.GONE) ;
		mBtnTopTv=(TextView) findViewById(R.id.top_bar_titleTv);
		mBtnTopTv.setText(R.string.user_agreement);
		mWebView=(WebView) findViewById(R.id.potrol_webview);
		mWebView.loadUrl("file:///android_asset/privilege_protocol.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			// Leaving the activity returns to whichever screen started it.
			finish();
			
			break;

		default:
			break;
		}
	}

}
