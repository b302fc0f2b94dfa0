/*
 * Collapses and restores a top bar by animating this layout's own vertical scroll with a Scroller.
 * scrollUp scrolls by the bar height, scrollDown scrolls back to 0, and computeScroll applies each
 * animation step. isReadyForPull lets PullToRefreshView allow a pull only when the bar is fully
 * shown and the list is at its top.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 竖直布局：顶部的搜索栏可随列表滚动收起（scrollUp）和拉出（scrollDown）。
 * <p>
 * The last child (the list) is measured as tall as the whole layout, so it fills the space the bar
 * leaves when scrolled away.
 */
public class ScrollLayout extends LinearLayout {

	private static final int DURATION = 300;

	private final Scroller mScroller;
	private AbsListView mListView;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
	}

	/**
	 * Pulls the top bar back into view. The list is the one that reached its top.
	 */
	public void scrollDown(int height, AbsListView listView) {
		this.mListView = listView;
		smoothScrollTo(0);
	}

	/**
	 * Scrolls the top bar of the given height out of view.
	 */
	public void scrollUp(int height) {
		smoothScrollTo(height);
	}

	/**
	 * True when the bar is fully shown and the list is at its top, so a pull down may refresh.
	 */
	boolean isReadyForPull() {
		// Any scroll offset or running animation means the bar is not fully shown, so no pull is
		// allowed.
		if (getScrollY() > 0 || !mScroller.isFinished()) {
			return false;
		}
		AbsListView list = mListView;
		// Without a list from scrollDown, the first AbsListView child is used; the loop ends as
		// soon as one is found.
		for (int i = 0; list == null && i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AbsListView) {
				list = (AbsListView) getChildAt(i);
			}
		}
		return list == null || list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private void smoothScrollTo(int y) {
		// Skips a restart when already heading to y or already resting there, so repeated calls
		// during list scrolling don't restart the 300ms animation.
		if (!mScroller.isFinished() && mScroller.getFinalY() == y) {
			return;
		}
		if (mScroller.isFinished() && getScrollY() == y) {
			return;
		}
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Keeps frames coming until the Scroller reports it is done.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		if (count > 1) {
			View last = getChildAt(count - 1);
			if (last.getVisibility() != GONE) {
				// Example: a layout 800 tall with a 100 bar. The list is forced to 800, laid out
				// from 100 to 900, and after scrollUp(100) it fills the whole view.
				last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		}
	}
}
