/*
 * Draws a row of page dots and highlights the current page. The highlight either snaps to a page
 * set by setSelection or follows a scroll offset from setIndicationScrollX. setNums must supply
 * the page count first; with zero pages nothing is drawn.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;

public class PagerIndicationView extends View {
	private int mRadius;
	private int mCommonColor;
	private int mSelectColor;
	private int mSelectIdx;
	private int mFlexibleMargin; // 可拉伸间距
	private int mNum;
	private int mScrollX;
	private int mPos = -1;
	private boolean mScrollFlag;

	public PagerIndicationView(Context context) {
		super(context);
		init();
	}

	public PagerIndicationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float pix = App.getInstance().PIXEL_DENSITY;
		int maxMargin = (int) (10f * pix);
		int staticMargin = (int) (6f * pix);
		mRadius = staticMargin;
		mFlexibleMargin = maxMargin;
		Resources res = getResources();
		mCommonColor = res.getColor(R.color.group_idx_normal);
		mSelectColor = res.getColor(R.color.group_idx_select);
	}

	private Paint initPaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}

	public void setNums(int num) {
		mNum = num;
	}

	/**
	 * Clamps to the page range, so with 5 pages a position of 7 becomes 4, and clears scroll mode
	 * so the chosen dot is drawn in the select colour.
	 */
	public void setSelection(int pos) {
		if (pos < 0) {
			pos = 0;
		} else if (pos >= mNum) {
			pos = mNum - 1;
		}
		mSelectIdx = pos;
		mScrollFlag = false;
		invalidate();
	}

	public void setIndicationScrollX(int x) {
		mScrollX = x;
		mScrollFlag = true;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		int length = mNum;
		if (length == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int radius = mRadius;
		Paint cpaint = new Paint();
		cpaint.setAntiAlias(true);
		cpaint.setColor(mCommonColor);
		Paint spaint = new Paint();
		spaint.setAntiAlias(true);
		spaint.setColor(mSelectColor);
		// Half of height minus radius, plus half the radius, puts the dot centre at about half the
		// view height.
		int midY = height - radius >> 1;
		int midR = radius >> 1;
		int y =  midY + midR;
		int margin = mFlexibleMargin;
		float sumWidth;
		// 总宽度超出时逐步减半间距
		while ((sumWidth = (radius + (margin << 1)) * length) > width && margin != 0) {
			margin >>= 1;
		}
		// Each dot takes a slot of one radius plus two gaps, and the gap halves until the row
		// fits. With radius 12, gap 20, 8 pages and width 300, 416 is too wide and gap 10 gives
		// 256. The row then starts 22 px in, plus gap and half a radius, so the first dot is at x
		// 38.
		float startX = Math.abs((sumWidth - width) / 2);
		// If the gap reached zero and the row still overflows, starting left of zero keeps the row
		// centred with both ends clipped.
		if (margin == 0) {
			startX = -startX;
		}
		Log.d("may", "startX: " + startX + ", sumWidth: " + sumWidth + ", width: " + width);
		startX+= margin + midR;
		for (int i = 0; i < length; i++) {
			float x = startX + (radius + (margin << 1)) * i;
			Log.d("may", "i: " + i + ", sx: " + x);
			if (mSelectIdx == i && !mScrollFlag) {
				canvas.drawCircle(x, y, radius, spaint);
			} else {
				canvas.drawCircle(x, y, radius, cpaint);
			}
		}

		if (mScrollFlag) {
			// The moving dot sits mScrollX / width slots from the first dot; with the numbers
			// above, a scroll of 300 moves it 32 px, which is one slot.
			float scalX = (mScrollX * 1.0f / length);
			scalX = scalX * sumWidth / width;
			canvas.drawCircle(startX + scalX, y, radius, spaint);
		}
	}
}
