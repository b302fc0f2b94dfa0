/*
 * Shows a large centered text popup over the activity's window, such as the tag name currently
 * being passed over. show() dismisses any previous popup and builds a new view and popup each
 * time; setText changes the text only once a view exists. Pressing on the text notifies
 * OnStopScrollListener. The context must be an Activity, since show() casts it to get the decor
 * view.
 */
package cn.dallator.xxt2.view.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;

/**
 * 显示标签名称的弹窗，类似字母导航
 */
public class ShowTagNamePop implements OnTouchListener {
	
	private final Context mContext;
	private final float mDensity;
	private TextView mShowTextView;

	private PopupWindow mPopup;
	private OnStopScrollListener mScrollListener;

	public ShowTagNamePop(Context context) {
		mContext = context;
		// Density comes from the App instance and is used to size the text box in pixels.
		mDensity = App.getInstance().PIXEL_DENSITY;
	}

	private View initView() {
		Context context = mContext;
		
		TextView text = new TextView(context);
		text.setOnTouchListener(this);
		text.setTextColor(context.getResources().getColor(R.color.item_pressed));
		text.setTextSize(50);
		text.setGravity(Gravity.CENTER);
		mShowTextView = text;
		
		float density = mDensity;
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (density * 100),
				(int) (density * 100));
		layout.addView(text, lp);
		return layout;
	}

	/** 显示弹窗 */
	public void show() {
		dismiss();

		View v = initView();
		mPopup = new PopupWindow(mContext);
		mPopup.setWidth(LayoutParams.WRAP_CONTENT);
		mPopup.setHeight(LayoutParams.WRAP_CONTENT);
		mPopup.setContentView(v);
		mPopup.setOutsideTouchable(true);
		mPopup.setFocusable(false);
		// With a null background only the text shows.
		mPopup.setBackgroundDrawable(null);
		mPopup.setAnimationStyle(R.style.show_name_tag_pop);
		mPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** 设置文本 */
	public void setText(String tag) {
		if (mShowTextView != null) {
			mShowTextView.setText(tag);
		}
	}

	/** 判断是否显示 */
	public boolean isShowing() {
		return mPopup != null && mPopup.isShowing();
	}

	/** 关闭弹窗 */
	public void dismiss() {
		// mPopup is cleared only when it was showing; isShowing() checks both conditions.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
			mPopup = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask drops the pointer index bits; only ACTION_DOWN triggers the listener, and
		// returning false leaves the touch unconsumed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (mScrollListener != null) {
				mScrollListener.onStopScroll();
			}
			break;
		}
		return false;
	}

	/** 设置停止滚动监听 */
	public void setOnStopScrollListener(OnStopScrollListener l) {
		mScrollListener = l;
	}

	/**
	 * Called when the text popup is pressed down.
	 */
	public interface OnStopScrollListener {
		public void onStopScroll();
	}
}
