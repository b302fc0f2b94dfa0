package cn.dallator.xxt2.module.common.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;

/**
 * Picks a page from the intent's "type" extra and shows it in a WebView under the given "title".
 * Types 1, 2, 10 and 11 open bundled asset pages, and 20 and 21 open fixed remote pages. Type 22
 * opens the "url" extra. Any other value shows NotOpen.html.
 */
public class LocalWebViewActivity extends BaseActivity {
	private int type = 0;
	private String title = "";
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localweb);
		hideRightIconButton();
		WebView web = (WebView) findViewById(R.id.localweb);
		Bundle bd = this.getIntent().getExtras();
		type = bd.getInt("type");
		title = bd.getString("title");
		try{
			url = bd.getString("url");
		}catch(Exception ex){
			url = "";
		}
		
		setTopTitle(title);
		// A type with no case, including a missing extra read as 0, falls to the default NotOpen
		// page.
		switch(type){
			case 1:
				web.loadUrl("file:///android_asset/help.html");
				break;
			case 2:
				web.loadUrl("file:///android_asset/privilege_protocol.html");
				break;
			
			case 10:
				web.loadUrl("file:///android_asset/map_car.html");
				break;
			case 11:
				web.loadUrl("file:///android_asset/map_man.html");
				break;
			case 20:{
				web.loadUrl("http://www.homework.example/Mobile/Parent/HomeWorkState.aspx?agent=xa&logName=100000&isPay=1");
				break;
			}
			case 21:{
				web.loadUrl("http://www.homework.example/Mobile/Parent/TestState.aspx?agent=xa&logName=100000");
				break;
			}
			case 22:{
				web.loadUrl(url);
				break;
			}
			
			default:
				web.loadUrl("file:///android_asset/NotOpen.html");
		}
		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Returning false lets this WebView load clicked links itself, rather than handing them to
		// another app.
		web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
				}
			});
		
	}
	
}
