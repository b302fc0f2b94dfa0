/*
 * Displays a drawable through one Matrix that holds the whole transform. layoutToCenter resets it
 * to a fitted, centred scale, pinch gestures scale it around the focus point, and one-finger moves
 * translate it. The fitted scale is kept in mFitScale and bounds every pinch. onSizeChanged
 * recentres the image, which also drops any zoom and drag.
 */
package cn.dallator.xxt2.view.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的图片控件。
 * <p>
 * {@link #layoutToCenter()} fits the image into the view (never enlarging it) and centres it.
 * Before the view has a size, the screen less the status bar height (see
 * {@link #setStatusHeight(int)}) is used, and the image is centred again once the size is known.
 */
public class ZoomImageView extends ImageView {

	/**
	 * Upper zoom limit, as a multiple of the fitted scale.
	 */
	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private int mStatusHeight;
	private float mFitScale = 1f;
	private float mLastX;
	private float mLastY;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float current = getCurrentScale();
				// Clamped to [mFitScale, 4 * mFitScale]: with fit 0.5, current 1.8 and gesture
				// factor 1.5, the 2.7 is cut to 2.0, and the matrix is scaled by 2.0 / 1.8.
				float target = Math.max(mFitScale, Math.min(current * detector.getScaleFactor(), mFitScale * MAX_SCALE));
				float factor = target / current;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	public void setStatusHeight(int statusHeight) {
		this.mStatusHeight = statusHeight;
	}

	public void layoutToCenter() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth == 0 || viewHeight == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			viewWidth = dm.widthPixels;
			viewHeight = dm.heightPixels - mStatusHeight;
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		// Example: a 2160x1440 drawable in a 1080x1800 view gets min(1, 0.5, 1.25) = 0.5 and an
		// offset of (0, 540). A 500x400 drawable stays at 1 with an offset of (290, 700).
		mFitScale = Math.min(1f, Math.min((float) viewWidth / dw, (float) viewHeight / dh));
		mMatrix.setScale(mFitScale, mFitScale);
		mMatrix.postTranslate((viewWidth - dw * mFitScale) / 2f, (viewHeight - dh * mFitScale) / 2f);
		setImageMatrix(mMatrix);
	}

	private float getCurrentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Reading only the x scale works because this matrix is only ever scaled uniformly and
		// translated, never rotated.
		return values[Matrix.MSCALE_X];
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutToCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The drag restarts from where the first remaining pointer now is.
			int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			// The last point is updated even during a pinch, so a drag that continues afterwards
			// starts without a jump.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}
}
