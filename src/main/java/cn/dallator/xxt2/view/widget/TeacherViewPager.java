/*
 * Adds single-tap reporting to a ViewPager through a GestureDetector that the pager never feeds
 * itself; only events the owner passes to getGestureDetector() reach it.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 广告图片的ViewPager，单击当前页时回调。
 * <p>
 * The owner feeds the touch events to {@link #getGestureDetector()} (from its OnTouchListener);
 * a single tap then reports the current page.
 */
public class TeacherViewPager extends ViewPager {

	/**
	 * 单击回调（名称保持调用方的拼写）
	 */
	public interface onSimpleClickListener {
		void setOnSimpleClickListenr(int position);
	}

	private final GestureDetector mGestureDetector;
	private onSimpleClickListener mListener;

	public TeacherViewPager(Context context) {
		this(context, null);
	}

	public TeacherViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap reports the item shown at that moment. With no listener set, the tap is
				// ignored.
				if (mListener != null) {
					mListener.setOnSimpleClickListenr(getCurrentItem());
				}
				// Returning true marks the tap as handled by the detector.
				return true;
			}
		});
	}

	public void setOnSimpleClickListener(onSimpleClickListener listener) {
		this.mListener = listener;
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}
}
