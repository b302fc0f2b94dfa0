/*
 * Base activity for tabbed screens: onCreate hides the title bar, loads the tab layout and keeps
 * the TabHost, and each later populateTabItem call inflates an icon-and-label indicator and adds a
 * tab that starts the given intent.
 */
package cn.dallator.xxt2.framework.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.dallator.xxt2.R;

/**
 * @ClassName BaseTabActivity
 * @Description tab栏基类
 */
public class BaseTabActivity extends TabActivity {
	/**
	 * Set only in onCreate, so populateTabItem must run after super.onCreate has returned.
	 */
	public TabHost tabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before any content is set, so this line must stay
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题栏
		setContentView(R.layout.activity_tab);
		tabHost = getTabHost();
	}
	
	/**
	 * 填充tab
	 */
	public void populateTab(){
		
	}
	
	/**
	 * <填充tab条目>
	 * @param ivTab
	 * @param tvTab
	 * @param intent
	 * @param id
	 */
	public void populateTabItem(int ivTab, String tvTab, Intent intent,int id) {
		View view = View.inflate(this, R.layout.tab_item, null);
		view.setId(id);
		((ImageView) view.findViewById(R.id.tab_item_imageview)).setImageResource(ivTab);
        ((TextView) view.findViewById(R.id.tab_item_textview)).setText(tvTab);
        // The label is also used as the tab's tag, so two tabs with the same text share one tag.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tvTab).setIndicator(view).setContent(intent);
        tabHost.addTab(tabSpec);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
