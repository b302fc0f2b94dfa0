/*
 * Shows a small popup with a SeekBar's current progress value just above its thumb. move() creates
 * the popup when needed, sets the text, then places it at the bar's window position plus the thumb
 * offset, one bar height higher, either updating a visible popup or showing a new one. hide()
 * dismisses the popup and drops it, so the next move builds a new one. The bubble and thumb widths
 * are read once from their drawables in the constructor.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dallator.xxt2.R;

/**
 * SeekBar的数值显示泡泡控件
 */
public class SeekBarPop {

	private final int THUMB_WIDTH;
	private final int POP_HALF_WIDTH;

	private PopupWindow mPopup;
	private TextView mTextView;
	private final Context mContext;

	public SeekBarPop(Context context) {
		mContext = context;

		Resources res = context.getResources();
		int temp = res.getDrawable(R.drawable.seek_bar_pop).getIntrinsicWidth();
		// Half the bubble width is used to center the bubble over the thumb.
		POP_HALF_WIDTH = temp / 2;
		THUMB_WIDTH = res.getDrawable(R.drawable.seek_thumb).getIntrinsicWidth();
	}

	/**
	 * 显示泡泡
	 * 
	 * @param seekView
	 */
	public void show(SeekBar seekView) {
		// Showing is the same as moving: the first call creates the popup and displays it.
		move(seekView);
	}

	private void initPop() {
		Context context = mContext;
		TextView view = new TextView(context);
		mTextView = view;
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setTextSize(18);
		view.setBackgroundResource(R.drawable.seek_bar_pop);
		mPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopup.setFocusable(false);
		// Not focusable, so the SeekBar keeps receiving the drag.
		mPopup.setOutsideTouchable(true);
	}

	/**
	 * 移动泡泡
	 * 
	 * @param seekView
	 */
	public void move(SeekBar seekView) {
		if (mPopup == null) {
			initPop();
		}
		// 设置文本
		int progress = seekView.getProgress();
		mTextView.setText(String.valueOf(progress));

		// 获取在窗口中的位置
		int[] loc = new int[2];
		seekView.getLocationInWindow(loc);
		float percent = progress * 1.0f / seekView.getMax();
		// 当前thumb显得有点向左偏移了
		int offset = getThumbOffset(seekView, percent) - POP_HALF_WIDTH + THUMB_WIDTH / 4;
		int x = loc[0] + offset;
		int y = loc[1] - seekView.getHeight();//向上偏移高度
		if (mPopup.isShowing()) {
			mPopup.update(x, y, mPopup.getWidth(), mPopup.getHeight());
		} else {
			mPopup.showAtLocation(seekView, Gravity.LEFT | Gravity.TOP, x, y);
		}
	}

	private int getThumbOffset(SeekBar seekView, float percent) {
		int available = seekView.getWidth() - seekView.getPaddingLeft()
				- seekView.getPaddingRight();
		available -= THUMB_WIDTH;
		// The track width minus the thumb, plus twice the thumb offset, is scaled by the progress
		// fraction.
		return (int) ((available + seekView.getThumbOffset() * 2) * percent);
	}

	public void hide() {
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}
}
