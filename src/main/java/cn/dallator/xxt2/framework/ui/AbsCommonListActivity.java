/*
 * Binds a ListView to the adapter a subclass supplies and runs the Runnable attached to whichever
 * item is tapped. Every item the adapter returns must be a CommonListItemHolder.
 */
package cn.dallator.xxt2.framework.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.framework.adpater.CommonItemAdpater;
import cn.dallator.xxt2.framework.pojos.holder.CommonListItemHolder;

public abstract class AbsCommonListActivity extends BaseActivity
		implements AdapterView.OnItemClickListener {

	protected abstract CommonItemAdpater getAdapter();

	protected void initListView(ListView listview) {
		listview.setAdapter(getAdapter());
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast throws ClassCastException if the adapter's item is not a CommonListItemHolder.
		// A null action makes the tap do nothing.
		CommonListItemHolder holder = (CommonListItemHolder) parent.getItemAtPosition(position);
		if (holder.action != null) {
			runOnUiThread(holder.action);
		}
	}

}
