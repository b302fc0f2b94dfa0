/*
 * A row of page-indicator images kept in step with a ScrollLayout. Binding reads the child count
 * once, draws the indicators for the current screen, and registers a listener that redraws them on
 * every screen change. Pages are shown in windows of pageNum dots, with arrow images marking
 * hidden pages on either side.
 */
package cn.dallator.xxt2.view.face;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dallator.xxt2.R;

public class PageControlView extends LinearLayout {
	private Context context;
	private int count;
	/**
	 * The number of dots shown per window.
	 */
	private int pageNum = 6;
	/**
	 * Call after the ScrollLayout has its children, because count is read only here and is not
	 * refreshed when screens change.
	 */
	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		this.count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * Rebuilds the row from scratch. With one page or none, only removeAllViews runs, so nothing
	 * is shown.
	 */
	private void generatePageControl(int index) {
		removeAllViews();
		int currentIndex = index + 1;
		int p = count;
		if(count>1){
		// Picks the zero-based window holding the 1-based page. Example with 14 pages: index 6
		// gives page 7, 7/6 = 1, n = 6, so dots for pages 7 to 12 are shown with page 7 focused.
		// Page 6 gives 6%6 == 0, temp 0, n = 0.
		int temp = currentIndex % pageNum == 0 ? (currentIndex / pageNum)-1 : currentIndex / pageNum;
		int n = temp * pageNum;	n=n<0 ? 0 : n;
		// The left arrow appears only outside the first window, meaning some pages come before n.
		if(currentIndex>pageNum){
			ImageView pageControlView = new ImageView(context);
			pageControlView.setImageResource(R.drawable.zuo);
			addView(pageControlView);
			}
		for (int i = 0; i < pageNum; i++) {
			if(n+i+1 <= p && count >= 2){
			ImageView pageControlView = new ImageView(context);
			if (n+i+1  == currentIndex) {
				pageControlView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				pageControlView.setImageResource(R.drawable.page_indicator);
			}
			addView(pageControlView);
			}
		}
		// The right arrow appears when pages remain past this window. In the 14-page example, 14 >
		// 6+6, so it is shown.
		if(p>n+pageNum){
			ImageView pageControlView = new ImageView(context);
			pageControlView.setImageResource(R.drawable.you);
			addView(pageControlView);
			}
		}
	}
}
