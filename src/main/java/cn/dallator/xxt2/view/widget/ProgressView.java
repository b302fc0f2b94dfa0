/*
 * Draws a fixed background image with a circular progress ring near its bottom and the percentage
 * as two or three digits inside the ring. init sizes everything from the drawable and the screen
 * density. onMeasure reports the drawable's own size whatever the parent offers. setLength and
 * setProgress set the fraction and the text colour, and onDraw paints the image, gray ring,
 * progress arc and text in that order.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.dallator.xxt2.R;

/**
 * 实现一个进度条控件，背景是一张图片
 * 中间显示进度
 */
public class ProgressView extends View {
	private static final String ZERO = "0";
	private static final float START_ARC = 270;
	private static final int ROUND = 360;
	private int mStrokeWidth;
	private int mCenterX;
	private int mCenterY;
	private int mWidth;
	private int mHeight;
	private int mTxtColor;
	private int mProgressColor;
	private Rect mTxtPos;
	private long mLength = 100;
	private float mProgress = 0f;
	private RectF mOval;
	private Drawable mTopDrawable;
	private Paint mTxtPaint;
	private Paint mUnProgressPaint;
	private Paint mProgressPaint;
	private StringBuilder mCache;

	public ProgressView(Context context) {
		super(context);
		mTxtColor = Color.WHITE;
		mCache = new StringBuilder(3);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTxtColor = Color.WHITE;
		mCache = new StringBuilder(3);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mStrokeWidth = Math.round(density * 2.6f);
		// tmp is the ring's outer size and r its diameter between stroke centres; at density 2 the
		// stroke is 5, tmp 53 and r 48.
		int tmp = Math.round(density * 26.6f);
		int r = tmp - mStrokeWidth;
		Drawable drawable = getResources().getDrawable(R.drawable.notice_old_pic1);
		mTopDrawable = drawable;
		mWidth = drawable.getIntrinsicWidth();
		mHeight = drawable.getIntrinsicHeight();
		// The oval is centred horizontally and set against the bottom edge; a 100 x 120 image at
		// density 2 gives left 26, top 69, right 74 and bottom 117.
		int l = mWidth - r >> 1;
		int t = mHeight - tmp + (mStrokeWidth / 2);
		int b = l + r;
		int ro = t + r;
		mOval = new RectF(l, t, b, ro);
		mCenterX = mWidth >> 1;
		mCenterY = t + (tmp >> 1);
		mTxtPaint = new Paint();
		Rect rect = new Rect();
		mTxtPaint.setColor(Color.WHITE);
		mTxtPaint.setTextSize(14);
		mTxtPaint.getTextBounds("00", 0, 2, rect);
		// The text top is a baseline: half the spare height inside the ring plus the height of
		// "00", so two digits sit vertically centred.
		t = (r - rect.height() >> 1) + rect.height() + t;
		l = (mWidth - rect.width() >> 1);
		b = l + rect.width();
		r = t + rect.height();
		mTxtPos = new Rect(l, t, b, r);
		mUnProgressPaint = initPaint(getResources().getColor(R.color.loading_circle_bg_stroke));
		mProgressColor = getResources().getColor(R.color.loading_circle_progress);
		mProgressPaint = initPaint(mProgressColor);
	}

	private Paint initPaint(int color) {
		Paint paint = new Paint();
		paint.setStrokeWidth(mStrokeWidth);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);// 空心圆
		return paint;
	}

	public void setLength(long length) {
		// Non-positive lengths are ignored, so setProgress never divides by zero.
		if (length > 0) {
			this.mLength = length;
		}
	}

	public void setProgress(long progress) {
		mProgress = progress * 1.0f / mLength;
		// Passing any colour other than white to setTextColor turns off this switch between white
		// at zero and the progress colour.
		if (mTxtColor == Color.WHITE) {// 如果上层没有设置文字颜色，自动适配
			if (progress == 0) {
				mTxtPaint.setColor(Color.WHITE);
			} else {
				mTxtPaint.setColor(mProgressColor);
			}
		}
		invalidate();
	}

	public void setTextColor(int color) {
		mTxtColor = color;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawable must be a BitmapDrawable for this cast.
		canvas.drawBitmap(((BitmapDrawable) mTopDrawable).getBitmap(), 0, 0, null);
		canvas.drawArc(mOval, 0, ROUND, false, mUnProgressPaint);// 绘制背景
		float endAngle = ROUND * mProgress;
		// 270 degrees is twelve o'clock, and a positive sweep runs clockwise.
		canvas.drawArc(mOval, START_ARC, endAngle, false, mProgressPaint);// 绘制progress
		mCache.delete(0, mCache.length());
		int progress = Math.round(mProgress * 100);
		// Single digits get a leading zero, so 0.05 draws "05"; a full ring draws "100".
		if (progress < 10) {
			mCache.append(ZERO);
		}
		mCache.append(progress);
		canvas.drawText(mCache.toString(), mTxtPos.left, mTxtPos.top, mTxtPaint);
	}
}
