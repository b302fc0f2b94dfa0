/*
 * Turns vertical drags over its content into pull-to-refresh and pull-to-load gestures by moving
 * one top margin on the header. onInterceptTouchEvent watches moves and takes the gesture once
 * startsPull sees a mostly vertical move past the touch slop with the content at its top or
 * bottom. onTouchEvent then feeds movePull, and releasePull either starts a refresh or returns the
 * margin to -mHeaderHeight. mPullState holds which pull the current gesture drives, while
 * mRefreshing blocks new pulls until a complete method is called. Header, content and footer are
 * stacked, so a more negative margin lifts everything and reveals the footer.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载的竖直容器。
 * <p>
 * A header sits above the content (hidden by a negative top margin) and a footer below it.
 * Pulling down while the content is at its top shows the header; releasing it fully shown calls
 * {@link OnHeaderRefreshListener#onHeaderRefresh}, and the header stays until
 * {@link #onHeaderRefreshComplete()}. Pulling up at the bottom works the same way with the footer,
 * when a footer listener is set and the footer is enabled.
 * <p>
 * The content checked for "at top / at bottom" is, in this order: the widget.ScrollLayout given by
 * {@link #setScrollLayout}, the AdapterView given by {@link #setAdapterView}, the current page of
 * the pager given by {@link #setScrollPager}, or the first child from the layout XML.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** Share of the finger's move that the header follows. */
	private static final float RESISTANCE = 0.4f;

	/**
	 * Minimum move in pixels before a pull can start.
	 */
	private final int mTouchSlop;
	/**
	 * Heights in pixels from 60dp and 50dp. At density 2 they are 120 and 100, so the header is
	 * hidden at margin -120 and the footer fully shown at -220.
	 */
	private final int mHeaderHeight;
	private final int mFooterHeight;

	private final LinearLayout mHeaderView;
	private final TextView mHeaderTextView;
	private final TextView mHeaderUpdateTextView;
	private final ProgressBar mHeaderProgressBar;
	private final LinearLayout mFooterView;
	private final TextView mFooterTextView;
	private final ProgressBar mFooterProgressBar;

	/**
	 * Reset to PULL_NONE on each down and after every release.
	 */
	private int mPullState = PULL_NONE;
	/**
	 * Set while a refresh or load runs. startsPull refuses new pulls until onHeaderRefreshComplete
	 * or onFooterRefreshComplete clears it.
	 */
	private boolean mRefreshing;
	private boolean mEnableFooterView = true;
	/**
	 * Raw screen coordinates of the last handled event. They stay comparable while the header
	 * margin shifts this view's children, which view-relative coordinates would not.
	 */
	private float mLastMotionX;
	private float mLastMotionY;

	/**
	 * Content sources for isContentAtTop and isContentAtBottom; any of them may be null.
	 */
	private AdapterView<?> mAdapterView;
	private ScrollPager mScrollPager;
	private ScrollLayout mScrollLayout;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);
		mFooterHeight = (int) (50 * density);

		mHeaderView = newBar(context);
		mHeaderProgressBar = newProgressBar(context);
		mHeaderView.addView(mHeaderProgressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderTextView = new TextView(context);
		mHeaderUpdateTextView = new TextView(context);
		mHeaderUpdateTextView.setVisibility(GONE);
		texts.addView(mHeaderTextView);
		texts.addView(mHeaderUpdateTextView);
		mHeaderView.addView(texts);
		LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the height keeps the header just above the visible area.
		// Every pull state is expressed through this one margin.
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, headerParams);

		mFooterView = newBar(context);
		mFooterProgressBar = newProgressBar(context);
		mFooterTextView = new TextView(context);
		mFooterView.addView(mFooterProgressBar);
		mFooterView.addView(mFooterTextView);
		resetHeader();
		resetFooter();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer follows the children of the layout XML.
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private static LinearLayout newBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	private static ProgressBar newProgressBar(Context context) {
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		bar.setPadding(0, 0, 20, 0);
		return bar;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.mOnFooterRefreshListener = listener;
	}

	public void setAdapterView(AdapterView<?> adapterView) {
		this.mAdapterView = adapterView;
	}

	/**
	 * No pull starts while the pager is being swiped or settling.
	 */
	public void setScrollPager(ScrollPager pager) {
		this.mScrollPager = pager;
	}

	public void setScrollLayout(ScrollLayout scrollLayout) {
		this.mScrollLayout = scrollLayout;
	}

	public void setEnableFooterView(boolean enable) {
		this.mEnableFooterView = enable;
		// INVISIBLE hides the footer but keeps its space in the layout. With enable false,
		// startsPull never starts a pull-up.
		mFooterView.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	/**
	 * Shows the time of the last update under the header text; 0 or less hides it.
	 */
	public void setHeaderUpdateTime(long time) {
		if (time <= 0) {
			mHeaderUpdateTextView.setVisibility(GONE);
		} else {
			// SimpleDateFormat uses the default locale and time zone; a new one is built on each
			// call.
			mHeaderUpdateTextView.setText("更新于: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
			mHeaderUpdateTextView.setVisibility(VISIBLE);
		}
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		resetHeader();
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		// The footer is revealed through the header margin too, so the same reset to
		// -mHeaderHeight hides it again.
		setHeaderTopMargin(-mHeaderHeight);
		resetFooter();
	}

	private void resetHeader() {
		mHeaderProgressBar.setVisibility(GONE);
		mHeaderTextView.setText("下拉刷新");
	}

	private void resetFooter() {
		mFooterProgressBar.setVisibility(GONE);
		mFooterTextView.setText("上拉加载更多");
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// Margin 0 shows the whole header, and it stays there until onHeaderRefreshComplete. The
		// listener runs after the state is set, so it may call the complete method at once.
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(VISIBLE);
		mHeaderTextView.setText("正在刷新...");
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Lifting all children by the footer height as well brings the footer fully into view; at
		// density 2 that is -220.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterProgressBar.setVisibility(VISIBLE);
		mFooterTextView.setText("正在加载...");
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again requests a layout, so the new margin shows.
		mHeaderView.setLayoutParams(params);
	}

	/**
	 * Moves the header by a share of the finger's move, within the range of the pull started.
	 */
	private void movePull(float deltaY) {
		// Example at density 2 during a pull down from -120: a 50px finger move adds 20, giving
		// -100. The text switches to release only once the margin reaches 0, after 300px of total
		// move.
		int top = getHeaderTopMargin() + (int) (deltaY * RESISTANCE);
		if (mPullState == PULL_DOWN) {
			// A pull down can't raise the header above its hidden position, and a pull up can't go
			// below -mHeaderHeight, so reversing a pull stops at the idle position.
			top = Math.max(top, -mHeaderHeight);
			mHeaderTextView.setText(top >= 0 ? "松开刷新" : "下拉刷新");
		} else {
			top = Math.min(top, -mHeaderHeight);
			// A pull up reaches the release point once the margin is a full footer height past
			// hidden.
			mFooterTextView.setText(top <= -(mHeaderHeight + mFooterHeight) ? "松开加载更多" : "上拉加载更多");
		}
		setHeaderTopMargin(top);
	}

	private void releasePull() {
		int top = getHeaderTopMargin();
		// Only a fully shown header or footer starts work; anything short of that snaps back and
		// both texts reset.
		if (mPullState == PULL_DOWN && top >= 0) {
			headerRefreshing();
		} else if (mPullState == PULL_UP && top <= -(mHeaderHeight + mFooterHeight)) {
			footerRefreshing();
		} else {
			setHeaderTopMargin(-mHeaderHeight);
			resetHeader();
			resetFooter();
		}
		mPullState = PULL_NONE;
	}

	/**
	 * Decides whether a vertical move of deltaY starts a pull, and which one.
	 */
	private boolean startsPull(float deltaX, float deltaY) {
		// The move must exceed the slop and be more vertical than horizontal. With slop 16, dx 5
		// and dy 20 qualifies, while dx 25 and dy 20 does not.
		if (mRefreshing || Math.abs(deltaY) <= mTouchSlop || Math.abs(deltaY) <= Math.abs(deltaX)) {
			return false;
		}
		// Leaves horizontal paging gestures to the pager.
		if (mScrollPager != null && mScrollPager.isScrolling()) {
			return false;
		}
		// A positive deltaY is a finger moving down. Each pull needs its matching listener, and
		// pull up also needs the footer enabled.
		if (deltaY > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && mEnableFooterView && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private View getContent() {
		// Order here is the adapter view, then the pager's current page, then the XML content. The
		// scroll layout is consulted in isContentAtTop only.
		if (mAdapterView != null) {
			return mAdapterView;
		}
		if (mScrollPager != null) {
			// The current page may be any view. One that is neither an AdapterView nor a
			// ScrollView counts as both at top and at bottom.
			return mScrollPager.getChildAt(mScrollPager.getCurrentPage());
		}
		// Children: header, the XML content, footer.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	private boolean isContentAtTop() {
		if (mScrollLayout != null) {
			return mScrollLayout.isReadyForPull();
		}
		View content = getContent();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at top. Otherwise the first item must be showing with its
			// top not above the padding, so a partly scrolled first row blocks the pull.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		if (content instanceof ScrollView) {
			return content.getScrollY() <= 0;
		}
		return true;
	}

	private boolean isContentAtBottom() {
		View content = getContent();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			// Mirrors the top test: the last item must be showing, with its bottom inside the
			// list's padded area.
			return count == 0
					|| (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) content;
			View child = scrollView.getChildAt(0);
			// A ScrollView without a child counts as at bottom. So does one scrolled until its
			// child's bottom is in view: a child 1000 tall in a view 600 tall qualifies at scrollY
			// 400.
			return child == null || child.getHeight() <= scrollView.getScrollY() + scrollView.getHeight();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Down only records the start and clears any earlier pull; children still receive this
			// event.
			mLastMotionX = e.getRawX();
			mLastMotionY = e.getRawY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child. The y is reset so the
			// header starts moving from this point, without adding the slop distance.
			if (startsPull(e.getRawX() - mLastMotionX, e.getRawY() - mLastMotionY)) {
				mLastMotionY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = e.getRawX();
			mLastMotionY = e.getRawY();
			// Taken so that moves over content that does not handle touches still arrive.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Reached only when no child took the down event; the pull can then start here, as in
			// onInterceptTouchEvent.
			if (mPullState == PULL_NONE) {
				if (startsPull(e.getRawX() - mLastMotionX, e.getRawY() - mLastMotionY)) {
					mLastMotionY = e.getRawY();
				}
			} else {
				// The y is updated after every move, so movePull gets only the step since the
				// previous event.
				movePull(e.getRawY() - mLastMotionY);
				mLastMotionY = e.getRawY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like a release, so an interrupted pull does not leave the header
			// half shown.
			if (mPullState != PULL_NONE) {
				releasePull();
			}
			return true;
		}
		return super.onTouchEvent(e);
	}
}
