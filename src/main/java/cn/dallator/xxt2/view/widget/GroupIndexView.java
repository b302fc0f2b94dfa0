/*
 * Draws one dot per contact group in a vertical column and lets the user drag over the column to
 * pick a group. setData supplies the beans. onDraw fits the dots to the view height and records
 * each dot's full-width row rectangle in mCycles, and onTouch hit-tests against those rectangles,
 * so touches only find rows that the last draw produced. setSelection, onDraw and onTouch share
 * the selected index. The listener hears the group's aname on each hit, and onCancel when the
 * finger lifts, the gesture is cancelled, or the finger leaves the view.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.contact.pojo.CommonContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人索引分组控件，每个分组以一个圆点表示
 */
public class GroupIndexView extends View implements View.OnTouchListener {
	private int mRadius;
	private Paint mWhitePaint;
	private Paint mBlackPaint;
	private int mLightGrayColor;
	private int mCommonColor;
	private int mSelectColor;
	private int mSelectIdx;
	private int mFlexibleMargin; // 可拉伸间距
	private List<CommonContactBean> mComms;
	private List<ItemHolder> mCycles;
	private OnGroupIndexTouchListener mListener;

	public GroupIndexView(Context context) {
		super(context);
		init();
	}

	public GroupIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnTouchListener(this);
		float pix = App.getInstance().PIXEL_DENSITY;
		// With a density of 2 this gives a dot radius of 14 px and a starting gap of 40 px, which
		// is twice the 10 dp maximum margin.
		int maxMargin = (int) (10f * pix);
		int staticMargin = (int) (7f * pix);
		mRadius = staticMargin;
		mFlexibleMargin = maxMargin << 1;
		Resources res = getResources();
		mLightGrayColor = res.getColor(R.color.group_idx_bg);
		mCommonColor = res.getColor(R.color.group_idx_normal);
		mSelectColor = res.getColor(R.color.group_idx_select);
		mWhitePaint = initPaint(Color.WHITE);
		mBlackPaint = initPaint(getResources().getColor(
				R.color.group_idx_select_bg));
	}

	private Paint initPaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}

	public void setData(List<CommonContactBean> data) {
		mComms = data;
		// A fresh empty list means touches hit nothing until the next onDraw rebuilds the rows.
		mCycles = new ArrayList<ItemHolder>();
		invalidate();
	}

	public void setOnGroupIndexTouchListener(OnGroupIndexTouchListener lis) {
		mListener = lis;
	}

	/**
	 * 根据data中的联系人名称设定选中的分组
	 * 
	 * @param name
	 */
	public void setSelection(String name) {
		if (mComms == null || TextUtils.isEmpty(name)) {
			return;
		}
		// Falls back to the first group when no bean's aname equals the name.
		mSelectIdx = 0;
		int len = mComms.size();
		for (int i = 0; i < len; i++) {
			CommonContactBean ccb = mComms.get(i);
			if (name.equals(ccb.aname)) {
				mSelectIdx = i;
				break;
			}
		}
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		if (CommonUtils.isEmpty(mComms)) {
			return;
		}
		mCycles.clear();
		int width = getWidth();
		int height = getHeight();
		int length = mComms.size();
		Paint cpaint = new Paint();
		int radius = mRadius;
		int margin = mFlexibleMargin;
		cpaint.setAntiAlias(true);
		cpaint.setColor(mCommonColor);
		Paint spaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		spaint.setColor(mSelectColor);
		int maxH = radius * length;
		int unitH;
		int minY;
		// There are three layouts: if the dots alone overflow, the radius shrinks to height /
		// length with no gap; if dots plus full gaps fit, they are centred; otherwise the gaps
		// shrink. For example, radius 14, gap 40, 10 groups and height 600 give mayH = 140 + 360 =
		// 500, so rows are 54 px apart.
		if (maxH > height) {
			radius = height / length;
			unitH = radius;
			minY = 0;
		} else {
			int mayH = maxH + (length - 1) * margin;
			if (mayH < height) {
				unitH = radius + margin;
				// Subtraction binds tighter than the shift, so this is (height - mayH) / 2, which
				// is 50 in the example above.
				minY = height - mayH >> 1;
			} else {
				// 逐步缩小间距，直到所有圆点能放下
				while ((mayH = maxH + (length - 1) * (margin -= 2)) > height)
					;
				// With height 400 the gap drops from 40 by 2 until 140 + 9 * gap fits, stopping at
				// 28 (total 392), so rows are 42 px apart starting at y 4.
				unitH = radius + margin;
				minY = height - mayH >> 1;
			}
		}
		int x = width >> 1;
		int midY = unitH >> 1;
		for (int i = 0; i < length; i++) {
			CommonContactBean ccb = mComms.get(i);
			ItemHolder ih = new ItemHolder();
			ih.s = ccb.aname;
			int y = minY + i * unitH;
			RectF rectF = new RectF(0, y, width, y + unitH);
			ih.r = rectF;
			// The selected dot is a select-colour fill inside a one-pixel white ring; the others
			// use the common colour inside a group_idx_select_bg ring.
			if (mSelectIdx == i) {
				canvas.drawCircle(x, y + midY, radius, mWhitePaint);
				canvas.drawCircle(x, y + midY, radius - 1, spaint);
			} else {
				canvas.drawCircle(x, y + midY, radius, mBlackPaint);
				canvas.drawCircle(x, y + midY, radius - 1, cpaint);
			}
			mCycles.add(ih);
		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		View parent = (View) getParent();
		int action = event.getAction();
		// Returning true for down and move inside the view keeps the gesture coming here, and the
		// parent is tinted light gray while pressed.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			parent.setBackgroundColor(mLightGrayColor);
			float x = event.getX();
			float y = event.getY();
			Rect r = new Rect(0, 0, getWidth(), getHeight());
			// Leaving the view's bounds ends the drag the same way as lifting the finger.
			if (!r.contains((int) x, (int) y)) {
				cancel(parent);
				break;
			}
			if (mCycles != null) {
				int len = mCycles.size();
				for (int i = 0; i < len; i++) {
					ItemHolder ih = mCycles.get(i);
					RectF rf = ih.r;
					if (rf.contains(x, y)) {
						mSelectIdx = i;
						if (mListener != null) {
							mListener.onIndexTouch(ih.s);
						}
						invalidate();
						break;
					}
				}
			}
			result = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel(parent);
			break;
		}

		return result;
	}

	private void cancel(View parent) {
		parent.setBackgroundColor(Color.TRANSPARENT);
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	public interface OnGroupIndexTouchListener {
		void onIndexTouch(String s);

		void onCancel();
	}

	private static class ItemHolder {
		RectF r;
		String s;
	}
}
