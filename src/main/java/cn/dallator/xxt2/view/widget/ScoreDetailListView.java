/*
 * An ExpandableListView with no group indicator, fill-parent layout params, and the ling_fg
 * drawable as the divider between child rows; each constructor sets these the same way.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import cn.dallator.xxt2.R;

/**
 * 
 * 成绩查询公用listview
 * 
 *
 */
public class ScoreDetailListView extends ExpandableListView {

	public ScoreDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWidget();
	}

	public ScoreDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWidget();
	}

	public ScoreDetailListView(Context context) {
		super(context);
		initWidget();
	}

	private void initWidget() {
	    // Passing null removes the expand and collapse arrow from group rows.
	    setGroupIndicator(null);
	    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
	    setLayoutParams(params);
	    Drawable childDrawable = getResources().getDrawable(R.drawable.ling_fg);
	    setChildDivider(childDrawable);
	}
}
