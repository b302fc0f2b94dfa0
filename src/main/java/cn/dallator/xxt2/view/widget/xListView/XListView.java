/*
 * Extends ListView with a header whose height grows as the list is pulled down at its top, and a
 * footer whose bottom margin grows as it is pulled up at its end. onTouchEvent turns raw moves
 * into updateHeaderHeight or updateFooterHeight and decides on release whether to start a refresh
 * or a load. resetHeaderHeight or resetFooterHeight then animates back through one shared Scroller
 * that computeScroll applies. mPullRefreshing, mPullLoading and mClick hold the state between a
 * start and its matching stop call, and the list acts as its own scroll listener, forwarding
 * events to the owner's.
 */
package cn.dallator.xxt2.view.widget.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.utils.download.ImageFetcher;

/**
 * 下拉刷新、底部加载更多的ListView。
 * <p>
 * Header mode 1 (the default) is the pull-down header: pulling it past its height and releasing
 * calls {@link IXListViewListener#onRefresh()}, and it stays open until {@link #stopRefresh()}.
 * Header mode 2 replaces pulling by a clickable row (id xlistview_header_exly, with
 * xlistview_header_progressbar_ex and xlistview_header_hint_textview_ex) whose click goes to the
 * context when that is a View.OnClickListener.
 * <p>
 * The footer, once enabled by {@link #setPullLoadEnable(boolean)}, calls
 * {@link IXListViewListener#onLoadMore()} when clicked or pulled up past its threshold. A further
 * load is not started until {@link #setClick(boolean) setClick(false)} or {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLL_DURATION = 400;
	/** Share of the finger's move that header and footer follow. */
	private static final float OFFSET_RATIO = 1.8f;

	private final Scroller mScroller;
	/**
	 * Tells computeScroll whether the Scroller drives the header height or the footer margin;
	 * starting either animation replaces the other.
	 */
	private boolean mScrollBackHeader;
	/**
	 * -1 means no last position. Any event other than down or move resets it, and the next event
	 * sets it again.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private ImageFetcher mImageFetcher;

	// 下拉头
	private final LinearLayout mHeaderView;
	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHintView;
	private final TextView mHeaderTimeView;
	private final ProgressBar mHeaderProgressBar;
	/**
	 * Header height a release must exceed to refresh, and the height the header keeps while
	 * refreshing; 120px at density 2.
	 */
	private final int mHeaderContentHeight;
	private boolean mHeaderAdded;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing;
	private int mHeaderMode = 1;

	// 点击加载的头（模式2）
	private LinearLayout mExHeaderView;
	private View mExHeaderContent;

	// 底部加载更多
	private final LinearLayout mFooterView;
	private final LinearLayout mFooterContent;
	private final TextView mFooterHintView;
	private final ProgressBar mFooterProgressBar;
	/**
	 * Footer bottom margin a pull up must exceed for a release to load; 100px at density 2.
	 */
	private final int mPullLoadDelta;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Blocks another startLoadMore until setClick(false) or stopLoadMore.
	 */
	private volatile boolean mClick;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// super is needed because the override below only stores the owner's listener; the list's
		// own slot must hold this object for the forwarding to work.
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);
		mPullLoadDelta = (int) (50 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderContent = newRow(context);
		mHeaderProgressBar = newProgressBar(context);
		mHeaderContent.addView(mHeaderProgressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderHintView = new TextView(context);
		mHeaderTimeView = new TextView(context);
		texts.addView(mHeaderHintView);
		texts.addView(mHeaderTimeView);
		mHeaderContent.addView(texts);
		// Height 0 keeps the header closed, since its height is the visible pull distance.
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		mHeaderAdded = true;
		setHeaderState(STATE_NORMAL);
		// The click-to-load row is always the second header (hidden outside mode 2), so the
		// first item is row 2, as the lists' onItemClick expect.
		addExHeader();
		mExHeaderContent.setVisibility(GONE);

		mFooterView = new LinearLayout(context);
		mFooterContent = newRow(context);
		mFooterProgressBar = newProgressBar(context);
		mFooterHintView = new TextView(context);
		mFooterContent.addView(mFooterProgressBar);
		mFooterContent.addView(mFooterHintView);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * density)));
		// Tapping the footer loads the same way as a pull past its threshold.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(STATE_NORMAL);
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(GONE);
	}

	private static LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		return row;
	}

	private static ProgressBar newProgressBar(Context context) {
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		bar.setPadding(0, 0, 20, 0);
		return bar;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, after any footer of the owner, before the first adapter.
		if (!mFooterAdded) {
			// Added before super.setAdapter so the list's wrapping adapter includes it; the flag
			// keeps later adapters from adding it twice.
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.mListViewListener = listener;
	}

	/**
	 * Image loading pauses while the list flings.
	 */
	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.mImageFetcher = imageFetcher;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (enable && !mHeaderAdded) {
			addHeaderView(mHeaderView, null, false);
			mHeaderAdded = true;
		}
		// INVISIBLE hides the header row but keeps whatever height it has.
		mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears a running load and its text, but leaves mClick as it is.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(VISIBLE);
		} else {
			mFooterContent.setVisibility(GONE);
		}
	}

	/**
	 * Hides the footer: there is nothing more to load.
	 */
	public void hideFootView() {
		setPullLoadEnable(false);
	}

	/**
	 * Closes the pull-down header and stops pulling; its empty row stays, so the first item is
	 * still row 2, as the lists that call this (SendBoxActivity, M_SendBoxActivity) expect.
	 */
	public void removeHeadView() {
		mEnablePullRefresh = false;
		// Closes the header at once, without animation.
		setHeaderVisibleHeight(0);
	}

	public void hideDivider() {
		setDivider(null);
		setDividerHeight(0);
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("最后更新: " + time);
	}

	/**
	 * Whether a load-more has been started; false allows the next one. May be called from any
	 * thread.
	 */
	public void setClick(boolean click) {
		this.mClick = click;
	}

	/**
	 * 1: the pull-down header; 2: the click-to-load header row.
	 */
	public void setHeaderMode(int mode) {
		mHeaderMode = mode;
		if (mode == 2) {
			if (mExHeaderView == null) {
				addExHeader();
			}
			mExHeaderContent.setVisibility(VISIBLE);
		} else if (mExHeaderView != null) {
			mExHeaderContent.setVisibility(GONE);
		}
	}

	private void addExHeader() {
		Context context = getContext();
		mExHeaderView = new LinearLayout(context);
		// Fixed ids let the click handler in the context find this row, its spinner and its hint.
		mExHeaderView.setId(R.id.xlistview_header_exly);
		LinearLayout content = newRow(context);
		ProgressBar progressBar = newProgressBar(context);
		progressBar.setId(R.id.xlistview_header_progressbar_ex);
		progressBar.setVisibility(INVISIBLE);
		TextView hint = new TextView(context);
		hint.setId(R.id.xlistview_header_hint_textview_ex);
		hint.setText("查看更多消息");
		content.addView(progressBar);
		content.addView(hint);
		mExHeaderView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mHeaderContentHeight));
		mExHeaderContent = content;
		// The context receives the clicks only when it implements View.OnClickListener; otherwise
		// the row has no click handler.
		if (context instanceof OnClickListener) {
			mExHeaderView.setOnClickListener((OnClickListener) context);
		}
		addHeaderView(mExHeaderView, null, false);
	}

	public void stopRefresh() {
		// Only a running refresh is closed; resetHeaderHeight then sees mPullRefreshing false and
		// animates to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
		// Cleared even when no load ran, so the next load can start.
		mClick = false;
	}

	private void startLoadMore() {
		// Skipped when loading is off or a load has already started, so a click and a pull
		// together start only one load.
		if (!mEnablePullLoad || mClick) {
			return;
		}
		mClick = true;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean canPullRefresh() {
		// Mode 2 uses the click row instead, so pulling is off there.
		return mEnablePullRefresh && mHeaderAdded && mHeaderMode != 2;
	}

	private void setHeaderState(int state) {
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		mHeaderHintView.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		mFooterHintView.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开载入更多" : "查看更多");
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(params);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		params.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(params);
	}

	private void updateHeaderHeight(float delta) {
		// Example at density 2: a 270px finger move down adds 150 after the 1.8 ratio. A header at
		// 0 reaches 150 and shows the release text, because 150 is over 120.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top, so the growing header pushes items down instead of scrolling
		// them.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// The state uses the unclamped margin; setFooterBottomMargin then clamps negatives to
			// 0.
			setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing moves when the header is closed, or when it is refreshing and already at or
		// below the refresh height, so a smaller header stays as the user left it.
		if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
			return;
		}
		// While refreshing, the header settles at its full height; otherwise it closes.
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScrollBackHeader = true;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			mScrollBackHeader = false;
			// Animates the margin back to 0 over 400ms.
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose down event did not reach this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch takes priority. It also runs for an upward move while the header
			// is open, so pushing up closes the header before the list scrolls.
			if (canPullRefresh() && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// Negated so that an upward move, a negative deltaY, grows the footer margin.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Any other action, including up and cancel, ends the pull.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release with the header past its full height starts a refresh. The listener
				// runs before resetHeaderHeight, so if it stops the refresh at once, the header
				// closes.
				if (canPullRefresh() && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A footer pulled past the threshold starts a load, and the margin springs back in
				// either case.
				if (getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still handles every event, so normal scrolling continues alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				// Each frame sets the height or margin directly from the Scroller's y; its x is
				// unused.
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the owner's listener for forwarding instead of replacing this object as the
		// list's scroll listener.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mImageFetcher != null) {
			// Image work pauses only during a fling and resumes on any other scroll state.
			mImageFetcher.setPauseWork(scrollState == SCROLL_STATE_FLING);
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
