/*
 * Shows a web page in a WebView inside an activity, with back, forward and refresh buttons and two
 * progress indicators. onCreate reads the url, type and webtype extras, initView configures the
 * views and WebView settings, and initData builds the login parameters, sets the title, installs
 * the page clients and calls loadData. The WebViewClient keeps navigation in this view and, once a
 * page finishes, enables the back and forward buttons from the WebView history. PayHelper is
 * registered under the JavaScript name "PayHelper", so page scripts can run a phone check and show
 * toasts.
 */
package cn.dallator.xxt2.module.common.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.encrypt.DESUtil;
import cn.dallator.xxt2.utils.encrypt.MD5Util;

public class WebViewAcitvity extends BaseActivity implements OnClickListener {

	private TextView titleTv;
	private WebView doings_Webview;
	private ProgressBar doings_progressbar; // 进度条
	private Button web_back; // 后退
	private Button web_go; // 前进
	private Button refresh_img; // 刷新
	private String URL = "";
	private int type = 0; // 1、2 使用固定标题，其他取 name
	private int webtype = 0; // 3、4 直接加载 URL，其他附加登录参数

	/**
	 * Mobile, Time and crc are filled in by initData and appended to the URL by loadData, but only
	 * when webtype is neither 3 nor 4.
	 */
	private String Mobile;
	private String Time;
	private String crc;
	
	/**
	 *加载webview进度progressBar 
	 * */
	private ProgressBar progressBar;
	

	/**
	 * The extras are read before initView and initData because initData branches on type and
	 * loadData uses URL and webtype; the intent is expected to carry extras, since getExtras is
	 * used without a null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doings_detailed);

		Bundle bundle = getIntent().getExtras();
		URL = bundle.getString("url");
		type = bundle.getInt("type");
		webtype = bundle.getInt("webtype");

		// initView must run first, because initData writes to titleTv and installs clients on the
		// WebView it looks up.
		initView();
		initData();
	}

	private void initView() {

		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		web_back = (Button) findViewById(R.id.web_back);
		web_back.setOnClickListener(this);
		// Back and forward start disabled; onPageFinished enables them once the WebView has
		// history in that direction.
		web_back.setEnabled(false);

		web_go = (Button) findViewById(R.id.web_go);
		web_go.setOnClickListener(this);
		web_go.setEnabled(false);

		refresh_img = (Button) findViewById(R.id.refresh_img);
		refresh_img.setOnClickListener(this);

		doings_progressbar = (ProgressBar) findViewById(R.id.doings_progressbar);

		progressBar=(ProgressBar) findViewById(R.id.browseImage_progress);
		// A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
		progressBar.setMax(100);
		doings_Webview = (WebView) findViewById(R.id.doings_Webview);
		doings_Webview.getSettings().setSupportZoom(false);
		doings_Webview.getSettings().setBuiltInZoomControls(false);
		// 滚动条风格
		doings_Webview.setScrollbarFadingEnabled(true);
		doings_Webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 支持js
		doings_Webview.getSettings().setJavaScriptEnabled(true);

		// 支持HTML5缓存
		doings_Webview.getSettings().setDatabaseEnabled(true);
		doings_Webview.getSettings().setDomStorageEnabled(true);
		// 设置可以访问文件
		doings_Webview.getSettings().setAllowFileAccess(true);
		// 设置支持中文编码
		doings_Webview.getSettings().setDefaultTextEncodingName("UTF-8");
		doings_Webview.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT); //默认缓存模式
		hideLeftIconButton();
		showLeftTextButton();

	}
		/**
		 * 左侧文字按钮：收起软键盘并关闭页面
		 */
		@Override
		protected void onLeftTextButtonClick(Button v) {
			super.onLeftTextButtonClick(v);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = this.getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
		}
	private void initData() {
		PreferencesHelper helper = new PreferencesHelper(this);
		Mobile = new DESUtil().getDES2013(helper.getString("login_mobile", ""));
		// '+' and '/' are percent-encoded because the value goes into a query string, where a raw
		// '+' would be read as a space.
		Mobile = Mobile.replace("+", "%2B").replace("/", "%2F");
		System.out.println("Mobile="+Mobile);
		TimeUtil timeUtil = new TimeUtil(this);
		// The same Time value is hashed here and also sent in the URL, so crc and Time always
		// belong to one moment: crc is the MD5 of "shop" followed by Time and a fixed suffix.
		Time = String.valueOf(timeUtil.getTime());
		StringBuffer sb = new StringBuffer().append("shop").append(Time).append(
				"CRC_SALT_PLACEHOLDER");
		crc = MD5Util.getMD5(sb.toString());

		if (type == 1) {
			titleTv.setText(R.string.Point_release_info);
		} else if (type == 2) {
			titleTv.setText(R.string.onlie_learn);
		} else {
			// Any type other than 1 or 2 requires a "name" extra for the title.
			titleTv.setText(getIntent().getStringExtra("name").toString());
		}

		doings_Webview.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL itself keeps every link inside this WebView,
			// shows the spinner and re-registers PayHelper for the new page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				doings_progressbar.setVisibility(View.VISIBLE);
				refresh_img.setVisibility(View.GONE);
				
				// 在当前 WebView 中加载，不调用系统浏览器打开
				view.loadUrl(url);

				// 设定支持JavaScript的URL
				view.addJavascriptInterface(new PayHelper(
						WebViewAcitvity.this), "PayHelper");
				
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				doings_progressbar.setVisibility(View.INVISIBLE);
				refresh_img.setVisibility(View.VISIBLE);
				
				// -2 is WebViewClient.ERROR_HOST_LOOKUP, so when the host cannot be resolved a
				// bundled warning page replaces the failed page.
				if(errorCode==-2){//3G网络或者wifi未开启的情况
					doings_Webview.loadUrl("file:///android_asset/network_warning.htm");
					doings_Webview.addJavascriptInterface(new PayHelper(
							WebViewAcitvity.this), "PayHelper");
					}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				doings_progressbar.setVisibility(View.INVISIBLE);
				refresh_img.setVisibility(View.VISIBLE);
				// Each finished page re-syncs both buttons with the history, swapping enabled and
				// disabled drawables.
				if (doings_Webview.canGoBack()) {
					web_back
							.setBackgroundResource(R.drawable.btn_web_back_selector);
					web_back.setEnabled(true);
				} else {
					web_back.setBackgroundResource(R.drawable.web_back_no);
					web_back.setEnabled(false);
				}

				if (doings_Webview.canGoForward()) {
					web_go.setBackgroundResource(R.drawable.btn_web_go_selector);
					web_go.setEnabled(true);
				} else {
					web_go.setBackgroundResource(R.drawable.web_go_no);
					web_go.setEnabled(false);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

		});
		
		doings_Webview.setWebChromeClient(new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
		// At 100 the bar is hidden; any lower value makes it visible again and shows the current
		// percentage.
		if (progress == 100) {
				progressBar.setVisibility(View.INVISIBLE);
		}else {
				if (progressBar.getVisibility() == View.INVISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
		}
				progressBar.setProgress(progress);
		}
		};
		});
		loadData(this);
	}

	public class PayHelper {
		private Context context;

		public PayHelper(Context ctx) {
			context = ctx;
		}

		@JavascriptInterface
		public void callEx(final String phone) {
			// The stored login mobile is DES-encoded and compared, trimmed, with the phone passed
			// in from the page; a match sends the DES-encoded current time to the page's
			// CallResult, otherwise '0'.
			String mPhone = mPreHelper.getString("login_mobile", "-1");
			DESUtil desUtil = new DESUtil();
			final String desPhone = desUtil.getDES2013(mPhone);

			TimeUtil timeUtil = new TimeUtil(WebViewAcitvity.this);
			String time = new StringBuilder(String.valueOf(timeUtil.getTime()))
					.toString();
			final String enCodeTime = desUtil.getDES2013(time);

			// The bridge runs on the JavaScript thread; the web view is only called on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (desPhone.trim().equals(phone.trim())) {
						doings_Webview.loadUrl("javascript:CallResult('"
								+ enCodeTime.trim() + "')");
					} else {
						doings_Webview.loadUrl("javascript:CallResult('" + "0" + "')");
					}
				}
			});
		}

		@JavascriptInterface
		public void alert(String msg) {
			// Lets page script show msg as a toast through ToastUtil.
			ToastUtil.showMessage(context, msg);
		}

	}

	/**
	 * Webtypes 3 and 4 load URL unchanged; any other webtype appends parameters that begin with
	 * '&', so URL must already hold a query, e.g. "p?a=1" becomes
	 * "p?a=1&mobile=...&Time=...&crc=...".
	 */
	public void loadData(Context ctx) {
		if (webtype == 3) {
			doings_Webview.loadUrl(URL);
		}else if (webtype == 4) {
			doings_Webview.loadUrl(URL);
			System.out.println("学习报告+++"+URL);			
		}else{
			doings_Webview.loadUrl(URL + "&mobile=" + Mobile + "&Time=" + Time+ "&crc=" + crc);
		}
		
		doings_Webview.addJavascriptInterface(new PayHelper(ctx), "PayHelper");
		// The spinner stays visible and refresh hidden until onPageFinished or onReceivedError
		// reverses them.
		doings_progressbar.setVisibility(View.VISIBLE);
		refresh_img.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each navigation shows the spinner and hides refresh before acting, matching the
		// page-finished handler that restores them; back and forward do nothing when there is no
		// history.
		switch (v.getId()) {
		case R.id.web_back:

			if (doings_Webview.canGoBack()) {
				doings_progressbar.setVisibility(View.VISIBLE);
				refresh_img.setVisibility(View.GONE);
				doings_Webview.goBack();
			}
			break;

		case R.id.web_go:

			if (doings_Webview.canGoForward()) {
				doings_progressbar.setVisibility(View.VISIBLE);
				refresh_img.setVisibility(View.GONE);
				doings_Webview.goForward();
			}
			break;

		case R.id.refresh_img:
			doings_progressbar.setVisibility(View.VISIBLE);
			refresh_img.setVisibility(View.GONE);
			doings_Webview.reload();
			break;
		default:
			break;
		}
	}
}
