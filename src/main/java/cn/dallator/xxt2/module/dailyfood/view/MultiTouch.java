/*
 * Pans and pinch-zooms a bitmap in an ImageView by editing one Matrix from touch events. The
 * caller fills bitmap and dm, may call minZoom and center to build a starting matrix, then
 * installs the listener. Each move rebuilds matrix from savedMatrix, the snapshot taken when the
 * gesture began. checkView then clamps the zoom and re-centres the picture before the view is
 * updated.
 */
package cn.dallator.xxt2.module.dailyfood.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片的双指缩放与拖动。调用方先填好 bitmap 与 dm（可用的显示区域），再调用 minZoom 与 center，
 * 把 matrix 设给 ImageView。
 */
public class MultiTouch implements View.OnTouchListener {

	public static final int NONE = 0; // 无操作
	public static final int DRAG = 1; // 拖动
	public static final int ZOOM = 2; // 缩放
	/** 当前手势状态，非0时表示正在缩放或拖动图片 */
	public static int image_status = NONE;

	private static final float MAX_SCALE = 4f; // 相对屏幕适配大小的最大放大倍数

	public Bitmap bitmap;
	public DisplayMetrics dm;
	public Matrix matrix = new Matrix();

	private ImageView imageView;
	private Matrix savedMatrix = new Matrix();
	private float minScaleR = 1f; // 最小缩放比例
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

	public MultiTouch(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false without bitmap or dm leaves the touch to other handlers.
		if (bitmap == null || dm == null) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 显示时用的是FIT_CENTER，开始手势时改用矩阵显示：从当前的适配矩阵开始，
			// 显示区域取图片控件的大小
			if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
				matrix.set(imageView.getImageMatrix());
				// The fitted scale the view was showing becomes the lower zoom limit, and the
				// matrix starts from that same picture, so nothing jumps on the first touch.
				minScaleR = getScale();
				// From here on the display area is the view's own size; a view not yet laid out
				// keeps the values already in dm.
				if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
					dm.widthPixels = imageView.getWidth();
					dm.heightPixels = imageView.getHeight();
				}
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
				imageView.setImageMatrix(matrix);
			}
			// Moves apply the total offset since the finger went down, measured from this snapshot
			// and from prev, not from the previous move.
			savedMatrix.set(matrix);
			prev.set(event.getX(), event.getY());
			// The parent may keep the touch only while the picture is at its fitted size, and the
			// 1.01 allows for float rounding: with minScaleR 0.5, a scale of 0.504 still counts as
			// unzoomed, so the parent may keep paging.
			image_status = DRAG;
			// 放大后拖动的是图片，不让外层翻页
			disallowParentIntercept(getScale() > minScaleR * 1.01f);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dist = spacing(event);
			// Spacings under 10 px are ignored so that newDist / dist never divides by a tiny
			// spacing; mid stays the zoom centre for the whole pinch.
			if (dist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				image_status = ZOOM;
				disallowParentIntercept(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting either finger of a pinch ends the gesture; a remaining finger moves nothing
			// until the next ACTION_DOWN.
			image_status = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (image_status == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
			} else if (image_status == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers 100 px apart at the start and 150 px apart now scale the
					// saved matrix by 1.5 about mid.
					float scale = newDist / dist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		imageView.setImageMatrix(matrix);
		checkView();
		return true;
	}

	/**
	 * 计算适配显示区域的最小缩放比例，并把图片缩放到该大小。
	 * 
	 * @param margin 显示区域四周保留的像素
	 */
	public void minZoom(int margin) {
		float width = dm.widthPixels - 2 * margin;
		float height = dm.heightPixels - 2 * margin;
		// Example: a 1080x1920 area, margin 0 and a 2160x1920 bitmap give min(0.5, 1.0) = 0.5; the
		// reset also drops any translation, so call center next.
		minScaleR = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(minScaleR, minScaleR);
	}

	/**
	 * 图片在显示区域内水平和垂直居中
	 */
	public void center() {
		center(true, true);
	}

	private void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;

		// A picture shorter than the area is centred, e.g. height 1000 in 1920 with top 100 gives
		// deltaY = 460 - 100 = 360; a taller one only has a gap at one edge closed, e.g. top 50
		// gives -50.
		if (vertical) {
			int screenHeight = dm.heightPixels;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = screenHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = dm.widthPixels;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 缩放限制在最小与最大比例之间，并保持图片不离开显示区域
	 */
	private void checkView() {
		float scale = getScale();
		if (image_status == ZOOM) {
			if (scale < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			} else if (scale > minScaleR * MAX_SCALE) {
				// Past minScaleR * MAX_SCALE, e.g. 2.0 when minScaleR is 0.5, the zoom reverts to
				// the matrix from the start of the pinch.
				matrix.set(savedMatrix);
			}
		}
		center();
		imageView.setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only scaling and translation are ever applied, so MSCALE_X is the zoom factor for both
		// axes.
		return values[Matrix.MSCALE_X];
	}

	private void disallowParentIntercept(boolean disallow) {
		if (imageView.getParent() != null) {
			imageView.getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
