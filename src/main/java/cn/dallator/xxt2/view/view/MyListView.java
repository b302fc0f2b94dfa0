/*
 * A ListView with its two standard constructors and a nested refresh callback type; the class adds
 * no behavior of its own.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件。Callers use only its refresh callback.
 */
public class MyListView extends ListView {

	/**
	 * 刷新回调
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
