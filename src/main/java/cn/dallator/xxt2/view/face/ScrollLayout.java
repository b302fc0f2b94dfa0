/*
 * Adapts ScrollPager's page callbacks to two listener types that can both be set at once.
 * onPageSelected feeds onScreenChange of both listeners, and onScrollFinished feeds
 * onScreenComplete of the data-load listener only.
 */
package cn.dallator.xxt2.view.face;

import android.content.Context;
import android.util.AttributeSet;

import cn.dallator.xxt2.view.widget.ScrollPager;

/**
 * 表情分页容器：每屏一个子View（表情GridView），左右滑动翻屏。
 * <p>
 * onScreenChange is reported when a move towards another screen starts, onScreenComplete when it
 * has stopped.
 */
public class ScrollLayout extends ScrollPager {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);

		void onScreenComplete(int currentIndex);
	}

	private OnScreenChangeListener mScreenChangeListener;
	private OnScreenChangeListenerDataLoad mDataLoadListener;

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each setter replaces the previous listener of its type, and null stops those calls.
	 */
	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		this.mScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		this.mDataLoadListener = listener;
	}

	public int getCurrentScreenIndex() {
		return getCurrentPage();
	}

	@Override
	protected void onPageSelected(int page) {
		// Both listeners receive the same page index, the simple listener first.
		if (mScreenChangeListener != null) {
			mScreenChangeListener.onScreenChange(page);
		}
		if (mDataLoadListener != null) {
			mDataLoadListener.onScreenChange(page);
		}
	}

	@Override
	protected void onScrollFinished(int page) {
		// ScrollPager's own finishing step runs before the listener hears of the page.
		super.onScrollFinished(page);
		if (mDataLoadListener != null) {
			mDataLoadListener.onScreenComplete(page);
		}
	}
}
