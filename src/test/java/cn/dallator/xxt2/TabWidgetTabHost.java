/*
 * Shadow of TabHost whose addTab lets Robolectric add the tab first, then moves the view that call
 * appended last out of the host and into the host's TabWidget.
 */
package cn.dallator.xxt2;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost puts each tab's indicator into the TabHost itself; Android puts it into the TabWidget,
 * where MainTabActivity looks for it. This host shadow does the same; the tabs' activities stay unstarted, as
 * with Robolectric's own TabHost.
 */
@Implements(TabHost.class)
public class TabWidgetTabHost extends ShadowTabHost {

	@RealObject
	private TabHost realTabHost;

	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec tabSpec) {
		super.addTab(tabSpec);
		// The indicator must be the host's last child here, and it has to leave its parent before
		// addView, which refuses a view that already has one.
		View indicator = realTabHost.getChildAt(realTabHost.getChildCount() - 1);
		realTabHost.removeView(indicator);
		realTabHost.getTabWidget().addView(indicator);
	}
}
