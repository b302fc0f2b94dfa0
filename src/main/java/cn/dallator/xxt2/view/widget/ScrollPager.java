/*
 * Runs a horizontal pager on its own scroll position. Drags move scrollX directly, a release picks
 * a page from velocity or the nearest page, and snapToPage animates there with a Scroller that
 * computeScroll steps each frame. onInterceptTouchEvent and onTouchEvent share mDragging, which
 * together with the Scroller feeds isScrolling, so PullToRefreshView can keep vertical pulls out
 * of a paging gesture. mNotifyOnFinish ties an animated move to the single onViewScrollFinished
 * report made when it stops.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页容器：每个子View占一页，拖动或快速滑动后停在整页上。
 * <p>
 * Page i is laid out at pagePadding + i * pageWidth and shown by scrolling to i * pageWidth. The
 * page width is the pager's own width unless {@link #setPageWidth(int)} gives one. Every scroll
 * reports its x through {@link OnScrollListener#onScroll(int)}; an animated move to a page
 * (a swipe, or {@link #setCurrentPage(int)}) reports {@link OnScrollListener#onViewScrollFinished(int)}
 * when it stops. {@link #scrollToPage(int)} jumps without that report.
 */
public class ScrollPager extends ViewGroup {

	public interface OnScrollListener {
		void onScroll(int scrollX);

		void onViewScrollFinished(int currentPage);
	}

	/** dp per second a release must exceed to turn the page. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	/**
	 * SNAP_VELOCITY in pixels per second; at density 2 it is 1200.
	 */
	private final int mSnapVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/**
	 * True from the start of a horizontal drag, or from a down that catches a settling move, until
	 * the finger lifts.
	 */
	private boolean mDragging;
	private boolean mInsensitive;
	/**
	 * Set by snapToPage; cleared by scrollToPage, by a new down and by the report itself.
	 */
	private boolean mNotifyOnFinish;
	private int mCurrentPage;
	private int mPageWidth;
	private int mPagePadding;
	private OnScrollListener mListener;

	public ScrollPager(Context context) {
		this(context, null);
	}

	public ScrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.mListener = listener;
	}

	/**
	 * Makes a horizontal move start paging only past twice the touch slop and when it is at least
	 * twice as wide as it is high, so vertical scrolling of list pages rarely turns the page.
	 */
	public void setInsensitive() {
		mInsensitive = true;
	}

	public void setPageWidth(int pageWidth) {
		this.mPageWidth = pageWidth;
		requestLayout();
	}

	public void setPagePadding(int pagePadding) {
		this.mPagePadding = pagePadding;
		requestLayout();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Scrolls to the page with an animation, then reports onViewScrollFinished.
	 */
	public void setCurrentPage(int page) {
		snapToPage(page);
	}

	/**
	 * Jumps to the page at once, without onViewScrollFinished.
	 */
	public void scrollToPage(int page) {
		mScroller.forceFinished(true);
		mNotifyOnFinish = false;
		// The running animation is stopped first so computeScroll does not move the pager away
		// again. Before the first layout the page width may be 0, and onLayout then scrolls to the
		// page.
		mCurrentPage = clampPage(page);
		scrollTo(mCurrentPage * getPageWidth(), 0);
	}

	/** True while a finger drags the pages or they are still settling. */
	boolean isScrolling() {
		return mDragging || !mScroller.isFinished();
	}

	/** Called when a move starts towards another page. */
	protected void onPageSelected(int page) {
	}

	/** Called when an animated move has stopped on the page. */
	protected void onScrollFinished(int page) {
		if (mListener != null) {
			mListener.onViewScrollFinished(page);
		}
	}

	private int getPageWidth() {
		return mPageWidth > 0 ? mPageWidth : getWidth();
	}

	private int clampPage(int page) {
		// With no children this gives 0, since min(page, -1) is then raised to 0.
		return Math.max(0, Math.min(page, getChildCount() - 1));
	}

	private void snapToPage(int page) {
		page = clampPage(page);
		// onPageSelected fires only when snapToPage changes the page, never from scrollToPage or
		// onLayout.
		if (page != mCurrentPage) {
			mCurrentPage = page;
			onPageSelected(page);
		}
		int dx = page * getPageWidth() - getScrollX();
		// Duration grows with distance and is capped: dx 300 gives 500ms, and dx 720 gives 600ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 200));
		mNotifyOnFinish = true;
		invalidate();
	}

	private void snapToDestination() {
		int width = getPageWidth();
		// Adding half a page rounds to the nearest page: with width 720, scrollX 400 gives page 1
		// and scrollX 300 gives page 0. A zero width keeps the current page.
		snapToPage(width == 0 ? mCurrentPage : (getScrollX() + width / 2) / width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int pageWidth = mPageWidth > 0 ? mPageWidth : width;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
		// Every child gets exactly the page width; its height is exact unless the parent leaves
		// height unspecified.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pageWidth = getPageWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example with page width 720 and padding 20: page 2 spans 1460 to 2180 and is shown
			// by scrolling to 1440, leaving the padding visible on its left.
			int left = mPagePadding + i * pageWidth;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
		// A page chosen before the first layout (or a new page width, or fewer pages) is applied
		// here.
		if (mScroller.isFinished() && !mDragging) {
			mCurrentPage = clampPage(mCurrentPage);
			scrollTo(mCurrentPage * pageWidth, 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Reports every change of scrollX, whether from drags, animations or jumps.
			mListener.onScroll(l);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNotifyOnFinish) {
			mNotifyOnFinish = false;
			onScrollFinished(mCurrentPage);
		}
	}

	private boolean startsDrag(float x, float y) {
		float dx = Math.abs(x - mDownX);
		float dy = Math.abs(y - mDownY);
		if (mInsensitive) {
			// With slop 16, insensitive mode needs dx over 32 and over twice dy; otherwise dx over
			// 16 and greater than dy is enough.
			return dx > mTouchSlop * 2 && dx > dy * 2;
		}
		return dx > mTouchSlop && dx > dy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A pager that is still settling takes the gesture at once, so the finger can stop or
			// reverse the move.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(ev.getX(), ev.getY())) {
				mDragging = true;
				mLastX = ev.getX();
				// Keeps parents such as PullToRefreshView from taking the gesture once paging has
				// begun.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Intercepting only while dragging lets taps and vertical moves reach the pages.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// The tracker collects every event of the gesture so the fling speed can be read at
		// release.
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A settling move caught by the finger ends here; the release snaps and reports again.
			mScroller.forceFinished(true);
			mNotifyOnFinish = false;
			mDownX = mLastX = x;
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && startsDrag(x, ev.getY())) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				int max = Math.max(0, (getChildCount() - 1) * getPageWidth());
				// A finger moving left raises scrollX. The target is clamped; with 3 pages of 720
				// it stays between 0 and 1440.
				int target = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(target, max)), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				// A positive velocity is a finger moving right, which turns to the previous page.
				// A fast fling changes at most one page, and a slower release goes to the nearest
				// page.
				if (velocity > mSnapVelocity && mCurrentPage > 0) {
					snapToPage(mCurrentPage - 1);
				} else if (velocity < -mSnapVelocity && mCurrentPage < getChildCount() - 1) {
					snapToPage(mCurrentPage + 1);
				} else {
					snapToDestination();
				}
			} else if (getScrollX() != mCurrentPage * getPageWidth()) {
				snapToDestination();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			// The tracker goes back to the platform pool, and the next touch obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
