package cn.dallator.xxt2.module.common.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;

/**
 * Shows the bundled map.html page in a WebView titled "校车定位", with the right icon button hidden.
 * JavaScript and script-opened windows are turned on, because the page depends on script.
 */
public class GuideActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		setTopTitle("校车定位");
		hideRightIconButton();
		WebView web = (WebView) findViewById(R.id.web);
		web.loadUrl("file:///android_asset/map.html");
		//如果访问的页面中有Javascript，则webview必须设置支持Javascript
		web.getSettings().setJavaScriptEnabled(true);
	    web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}
}
