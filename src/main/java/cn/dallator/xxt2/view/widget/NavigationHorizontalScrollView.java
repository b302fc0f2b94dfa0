/*
 * A HorizontalScrollView that adds only a click callback type for navigation items; both
 * constructors pass straight to the platform view, so scrolling and layout are the platform's.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的导航栏。Callers use only its item click callback.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	/**
	 * 导航项点击回调
	 */
	public interface OnNavigationItemClickListener {
		/**
		 * @param position 被点击的导航项
		 */
		void click(int position);
	}

	public NavigationHorizontalScrollView(Context context) {
		super(context);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
