/*
 * Reports the page through one PageListener only once ScrollPager has finished a scroll, after
 * ScrollPager's own finishing step. The setter replaces the listener, and null stops the calls.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.dallator.xxt2.view.widget.ScrollPager;

/**
 * 功能分页容器：每页一个子View，左右滑动翻页，停在某页后回调页码。
 */
public class ScrollLayout extends ScrollPager {

	public interface PageListener {
		void page(int page);
	}

	private PageListener mPageListener;

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageListener(PageListener listener) {
		this.mPageListener = listener;
	}

	@Override
	protected void onScrollFinished(int page) {
		super.onScrollFinished(page);
		if (mPageListener != null) {
			mPageListener.page(page);
		}
	}
}
