/*
 * Shadow for TabActivity whose getTabHost looks up android.R.id.tabhost in the real activity's
 * views. It falls back to Robolectric's own host only when that lookup gives null, for example
 * before a content view is set.
 */
package cn.dallator.xxt2;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's TabActivity.getTabHost() answers a new TabHost outside the screen; Android answers the TabHost of
 * the content view, whose views MainTabActivity looks up (the tabs' unread dots). This shadow does the same.
 */
@Implements(TabActivity.class)
public class LayoutTabActivity extends ShadowTabActivity {

	@RealObject
	private TabActivity realActivity;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		TabHost host = realActivity.findViewById(android.R.id.tabhost);
		return host != null ? host : super.getTabHost();
	}
}
