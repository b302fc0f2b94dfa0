/*
 * Builds a fresh popup with one button per picture source on every show and reports the clicked
 * type to a single listener. mPopup holds the current window: show and dismiss replace or clear
 * it, and a delayed show only goes ahead while its window is still the current one. Each button's
 * tag carries its TYPE_ value, which onClick passes on after closing the window.
 */
package cn.dallator.xxt2.view.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 选择图片来源的浮动窗口，显示在参照控件上方：拍照、相册，已有图片时还有预览。
 * <p>
 * The anchor's tag is the path of the picture already chosen (the publish screens set it); when
 * it is set, the preview entry is offered too.
 */
public class PhotoTypeSelectPop implements View.OnClickListener {

	/** Values passed to OnPhotoSelectListener.onPhotoSelected. */
	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_GALLERY = 2;
	public static final int TYPE_PREVIEW = 3;

	public interface OnPhotoSelectListener {
		/**
		 * @param type 1 拍照，2 相册，3 预览当前图片
		 */
		void onPhotoSelected(int type);
	}

	private final Activity mActivity;
	/**
	 * The Handler is bound to the looper of the thread that creates this object, and that thread
	 * runs the delayed show.
	 */
	private final Handler mHandler = new Handler();
	private PopupWindow mPopup;
	private OnPhotoSelectListener mListener;

	public PhotoTypeSelectPop(Activity activity) {
		this.mActivity = activity;
	}

	public void setOnPhotoSelectListener(OnPhotoSelectListener listener) {
		this.mListener = listener;
	}

	/**
	 * @param anchor 参照控件
	 * @param delay  true when the soft keyboard was just hidden: the popup then shows 500 ms later,
	 *               once the screen has settled
	 */
	public void show(final View anchor, boolean delay) {
		// Any earlier window is closed first, so at most one is ever showing.
		dismiss();
		LinearLayout content = new LinearLayout(mActivity);
		content.setOrientation(LinearLayout.VERTICAL);
		addButton(content, "拍照", TYPE_CAMERA);
		addButton(content, "相册", TYPE_GALLERY);
		if (anchor.getTag() != null) {
			addButton(content, "预览", TYPE_PREVIEW);
		}
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// showAsDropDown places the window below the anchor. Moving it up by the anchor height
		// plus the content height puts it just above: an anchor of 120 and content of 300 give y =
		// -420.
		final int y = -(anchor.getHeight() + content.getMeasuredHeight());

		final PopupWindow popup = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background together with focusable lets the back key and outside taps close it.
		popup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		mPopup = popup;
		if (delay) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// A dismiss or another show in the meantime changes mPopup, so a stale delayed
					// show does nothing.
					if (mPopup == popup && !mActivity.isFinishing()) {
						popup.showAsDropDown(anchor, 0, y);
					}
				}
			}, 500);
		} else {
			popup.showAsDropDown(anchor, 0, y);
		}
	}

	public void dismiss() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		// Cleared even when not showing, which also cancels a delayed show that is still waiting.
		mPopup = null;
	}

	private void addButton(LinearLayout parent, String text, int type) {
		Button button = new Button(mActivity);
		button.setText(text);
		button.setTag(type);
		button.setOnClickListener(this);
		parent.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mListener != null) {
			mListener.onPhotoSelected((Integer) v.getTag());
		}
	}
}
