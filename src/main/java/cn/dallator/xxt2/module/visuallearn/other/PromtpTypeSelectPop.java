/*
 * Shows a two-option popup below an anchor view and reports the chosen option through
 * OnSelectListener as TYPE_SELECTER or TYPE_VIDEO. getView inflates the layout and stores a
 * Runnable as the tag of each option. onClick posts that tagged Runnable to the handler, and the
 * Runnable dismisses the popup and then calls the listener. show always dismisses any current
 * popup first, and builds a new one only when the anchor's tag is null.
 */
package cn.dallator.xxt2.module.visuallearn.other;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;

/**
 * 自定义弹窗，显示在参照控件下方
 *
 */
public class PromtpTypeSelectPop implements View.OnClickListener {

	private PopupWindow mPopup;
	private Handler mHandler = new Handler();
	private final LayoutInflater mInflater;
	
	
	public static final int TYPE_SELECTER = 1;//选择
	public static final int TYPE_VIDEO = 2;//视频
	/**
	 * 选中回调
	 */
	private OnSelectListener mSelectListener;

	/**
	 * Only the inflater is created here; the popup itself is built again on each show.
	 */
	public PromtpTypeSelectPop(Activity context) {
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 加载布局
	 */
	private View getView() {
		View content = mInflater.inflate(R.layout.promtp_type_select_pop, null);
		initListener(content, R.id.publish_selecter, selecterAction());
		initListener(content, R.id.publish_localVideo, VideoAction());
		return content;
	}
	
	/**
	 * 设置监听器
	 */
	private View initListener(View parent, int resId, Runnable action) {
		View v = parent.findViewById(resId);
		// onClick finds the option's action through this tag, so the option views must not use
		// their tags for anything else.
		v.setTag(action);
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * 显示浮动窗口
	 * 
	 * @param view
	 *            被显示的对象，参照对象
	 * @param toingle
	 *            是否延迟500毫秒显示
	 */
	public void show(final View view,boolean toingle) {
		// Dismissing first sets mPopup to null, so a delayed show still pending from an earlier
		// call no longer matches and will not appear.
		dismiss();
		
		if (view.getTag() == null) {
			View content = getView();
			mPopup = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopup.setOutsideTouchable(false);
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setFocusable(true);
			// The vertical offset is -90 scaled by screen density, which lifts the popup over the
			// anchor; at density 2.0 that is -180 px.
			final int y = (int) (-90 * App.getInstance().PIXEL_DENSITY);
			final PopupWindow popup = mPopup;
			
			if (toingle) {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The popup is shown only if it is still the current one after 500 ms, so
						// a dismiss or a newer show in that window cancels it.
						if (popup == mPopup) {
							popup.showAsDropDown(view, 0, y);
						}
					}
				}, 500);
			} else {
				mPopup.showAsDropDown(view, 0, y);
			}
		} 
		}

	/**
	 * 隐藏
	 */
	public void dismiss() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		// mPopup is cleared even when the popup was not showing, which the delayed identity check
		// in show relies on.
		mPopup = null;
	}

	/**
	 * 选择操作
	 */
	private Runnable selecterAction() {
		return new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (mSelectListener != null) {
					mSelectListener.onSelected(TYPE_SELECTER);
				}
			}
		};
	}
	
	/**
	 * 视频操作
	 */
	public Runnable VideoAction() {
		return new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (mSelectListener != null) {
					mSelectListener.onSelected(TYPE_VIDEO);
				}
			}
		};
	}
	
	public void setOnSelectListener(OnSelectListener l) {
		this.mSelectListener = l;
	}

	/**
	 * 点击后执行控件上绑定的操作
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Runnable) {
			// Posting instead of running directly lets the dismiss and the callback run after this
			// click dispatch has returned.
			mHandler.post((Runnable) tag);
		}
	}
	
	/**
	 * 选中监听器
	 *
	 */
	public interface OnSelectListener {
		/**
		 * 选中回调
		 * 
		 * @param type 选中的类型：Type
		 */
		void onSelected(int type);
	}
}
