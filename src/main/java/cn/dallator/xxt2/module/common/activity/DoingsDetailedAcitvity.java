package cn.dallator.xxt2.module.common.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.pojo.result.DoingsResult;

/**
 * Shows the web page of one activity, passed as a Serializable "activitys" extra, with back,
 * forward and refresh buttons. The doings_progressbar spinner and the refresh button swap
 * visibility: each navigation shows the spinner and hides refresh, and onPageFinished or
 * onReceivedError swaps them back. A separate progressBar shows the load percentage from the
 * WebChromeClient. initView must run before initData, because the clients and loadData use the
 * views it finds.
 */
public class DoingsDetailedAcitvity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleTv;
	private WebView doings_Webview;
	private Button leftButton;//标题栏返回键
	private Button web_back;
	private Button web_go ;
	private Button refresh_img;
	private ProgressBar doings_progressbar,progressBar;
	private DoingsResult.ActivitysInfo activitys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doings_detailed);
		initView();
		initData();
	}
	private void initView(){
		leftButton = (Button) findViewById(R.id.top_bar_left_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		web_back = (Button) findViewById(R.id.web_back);
		web_back.setOnClickListener(this);
		web_go = (Button) findViewById(R.id.web_go);
		web_go.setOnClickListener(this);
		refresh_img = (Button) findViewById(R.id.refresh_img);
		refresh_img.setOnClickListener(this);
		doings_progressbar = (ProgressBar) findViewById(R.id.doings_progressbar);
		progressBar = (ProgressBar) findViewById(R.id.browseImage_progress);
		// Set to 100 so the value from onProgressChanged can be used directly as a percentage.
		progressBar.setMax(100);
		doings_Webview = (WebView) findViewById(R.id.doings_Webview);
	}
	
	private void initData(){
		activitys = (DoingsResult.ActivitysInfo) getIntent().getExtras().getSerializable("activitys");
		titleTv.setText(getResources().getString(R.string.plug_hot));
		doings_Webview.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loadUrl keeps link navigation inside this WebView and shows
				// the spinner for it.
				doings_progressbar.setVisibility(View.VISIBLE);
				refresh_img.setVisibility(View.GONE);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				doings_progressbar.setVisibility(View.GONE);
				refresh_img.setVisibility(View.VISIBLE);  
				// Only a failed host lookup swaps in the bundled network warning page. Other
				// errors just restore the refresh button.
				if(errorCode==WebViewClient.ERROR_HOST_LOOKUP){
					doings_Webview.loadUrl("file:///android_asset/network_warning.htm");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				doings_progressbar.setVisibility(View.GONE);
				refresh_img.setVisibility(View.VISIBLE);  
			}

			
			
		});
		doings_Webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				
				// At 100 the bar is hidden. Any lower value shows it again if hidden and sets it,
				// so each new load brings the bar back.
				if(progress==100){
					progressBar.setVisibility(View.GONE);
				}else{
					if(progressBar.getVisibility()==View.GONE){
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
			}
			
		});
		loadData();
	}
	
	@Override
	public void loadData(){
		System.out.println("url===="+activitys.Url);
		// Assumes the extra was present. A missing "activitys" extra would make activitys null
		// here.
		doings_Webview.loadUrl(activitys.Url);
		doings_progressbar.setVisibility(View.VISIBLE);
		refresh_img.setVisibility(View.GONE);  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			// The spinner only shows when there is history to move through, so a click with no
			// history changes nothing.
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
		}
	}

}
