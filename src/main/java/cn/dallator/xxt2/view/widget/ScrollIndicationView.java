/*
 * Draws a bitmap marker along the bottom edge, centred in one of pager equal cells and shifted by
 * the scroll offset divided by pager. pager must be set to a non-zero value before drawing. For
 * example, width 300, pager 3, a 40 px bitmap and scroll 600 put the marker at x 230.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScrollIndicationView extends View {
	private Bitmap mDrawable;
	private int mWidth;
	private int mHeight;
	private int mScrollX;
	public int pager;

	public ScrollIndicationView(Context context) {
		super(context);
	}

	public void setDrawable(Bitmap bitmap) {
		mDrawable = bitmap;
		if (mDrawable != null) {
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
		}
	}
	
	public void scroll(int x) {
		mScrollX = x;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		int width = getWidth();
		int sx = mScrollX / pager;
		int unit = width / pager;
		int offset = unit - mWidth;
		int halfO = offset / 2;
		canvas.drawBitmap(mDrawable, sx + halfO, getHeight() - mHeight, null);
	}

}
