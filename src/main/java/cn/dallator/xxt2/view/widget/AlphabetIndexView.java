/*
 * Draws a vertical strip of the letters A to Z and reports which letter a finger is over. onDraw
 * splits the height into 26 equal slots, fits a font size once and caches it, and stores each
 * letter's slot rectangle, which onTouch then hit-tests. Letters in the available set are sent to
 * the listener and become the highlighted selection; lifting the finger or leaving the view calls
 * cancel, which restores the idle colours.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.App;

import java.util.ArrayList;
import java.util.HashSet;

public class AlphabetIndexView extends View implements View.OnTouchListener {
	
	/**
	 * Screen class chosen in initAlphabet; getFitFontSize shrinks the fitted size by 1, 5 or 15
	 * for these levels.
	 */
	private static final int FLAG_LEVEL_NORAML = 1;
	private static final int FLAG_LEVEL_LARGER = 2;
	private static final int FLAG_LEVEL_LARGEST = 4;

	public interface OnAlphabetTouchListener {
		public void onAlphabetTouch(String s);
		public void onCancel();
	}
	
	private class ItemHolder {
		/**
		 * Stays null until the first onDraw, so touches before drawing match no letter.
		 */
		RectF r;
		String s;
	}
	
	private HashSet<String> mAvailableAlphabet = new HashSet<String>(26);
	private ArrayList<ItemHolder> mAlphabet = new ArrayList<ItemHolder>(26);
	private Paint mBackgroundPaint;
	private Paint mTextPaint;
	private Paint mSelectTextPaint;
	private int mColorBlue;
	private int mNormalColor;
	private int mTouchBackgroundColor;
	private int mTouchAlphabetColor = Color.WHITE;
	private OnAlphabetTouchListener mListener;
	private float mFontSize;
	private int mSelection;
	private int mAdjustSize;
	
	public AlphabetIndexView(Context context) {
		super(context);
		initAlphabet();
	}

	public AlphabetIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAlphabet();
	}
	
	public AlphabetIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initAlphabet() {
		for (int i = 'A'; i <= 'Z'; i++) {
			ItemHolder itemHolder = new ItemHolder();
			itemHolder.s = String.valueOf((char) i);
			mAlphabet.add(itemHolder);
		}
		
		App app = App.getInstance();
		int height = app.HEIGHT;
		float dip = app.PIXEL_DENSITY;
		// E.g. a height of 1280 with density 2.0 gives the largest level; 800 or less always gives
		// the normal level.
		if (height > 800) {
			if (dip > 1.5) {
				mAdjustSize = FLAG_LEVEL_LARGEST;
			} else {
				mAdjustSize = FLAG_LEVEL_LARGER;
			}
		} else {
			mAdjustSize = FLAG_LEVEL_NORAML;
		}
		
		
		setOnTouchListener(this);
		Resources res = getResources();
		mColorBlue = res.getColor(R.color.orange_red);
		mSelectTextPaint = initPaint(mColorBlue);
		int tchBkgC = res.getColor(R.color.light_gray);
		mNormalColor = res.getColor(R.color.alphabet_normal_color);
		mTouchBackgroundColor = tchBkgC;
		// Colour 0 is fully transparent, so the strip has no background until touched.
		mBackgroundPaint = initPaint(0);
		mTextPaint = initPaint(mNormalColor);
	}
	
	private Paint initPaint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}
	
	/**
	 * Copies the set, then selects the first letter in alphabetical order that is present; with no
	 * match the old selection stays.
	 */
	public void setAvailableAphabet(HashSet<String> s) {
		mAvailableAlphabet.clear();
		mAvailableAlphabet.addAll(s);
		int count = mAlphabet.size();
		for (int i = 0; i < count; i++) {
			if (s.contains(mAlphabet.get(i).s)) {
				mSelection = i;
				break;
			}
		}
		invalidate();
	}
	
	/**
	 * An unknown string leaves the selection unchanged but still redraws.
	 */
	public void setSelection(String selection) {
		int count = mAlphabet.size();
		for (int i = 0; i < count; i++) {
			if (mAlphabet.get(i).s.equals(selection)) {
				mSelection = i;
				break;
			}
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int paddingTB = 10;
		if (!mAlphabet.isEmpty()) {
			int width = getWidth();
			int height = getHeight() - 2 * paddingTB;
			Rect recBg = new Rect(0, 0, width, getHeight());
			canvas.drawRect(recBg, mBackgroundPaint);
			int count = mAlphabet.size();
			Paint textPaint = mTextPaint;
			// E.g. getHeight() of 540 gives height 520 and eachHeight 20 with 26 letters, so the
			// font is fitted to a glyph height of 10.
			int eachHeight = height / count;
			float fontSize = mFontSize;
			// Font size is fitted only on the first draw and reused afterwards, even if the view
			// is resized.
			if (mFontSize < 1f) {
				fontSize = getFitFontSize("A", eachHeight - paddingTB, textPaint);
				mFontSize = fontSize;
			}
			textPaint.setTextSize(fontSize);
			Rect textRec = new Rect();
			mSelectTextPaint.setTextSize(textPaint.getTextSize());
			for (int i = 0; i < count; i++) {
				// Each slot is offset by the top padding minus 5, and is saved in the holder so
				// onTouch can hit-test the same area.
				RectF r = new RectF(0, eachHeight * i + paddingTB - 5, width, (i + 1) * eachHeight + paddingTB - 5);
				ItemHolder itemHolder = mAlphabet.get(i);
				String s = itemHolder.s;
				textPaint.getTextBounds(s, 0, 1, textRec);
				float textWidth = textRec.width();
				float textHeight = textRec.height();
				itemHolder.r = r;
				canvas.drawText(s, r.left + (width - textWidth) / 2f, r.top + (eachHeight - textHeight) / 2f + eachHeight, mSelection == i ? mSelectTextPaint : textPaint);
			}
		}
	}
	
	/**
	 * Tries sizes 10 to 69 and takes the first whose glyph bounds reach height, then subtracts the
	 * level's amount, e.g. 25 at the larger level gives 20; if no size reaches, 10 is returned.
	 */
	private float getFitFontSize(String str, int height, Paint paint) {
		float size = 10;
		Rect rect = new Rect();
		int endSize = 70;
		for (int i = 10; i < endSize; i++) {
			paint.setTextSize(i);
			paint.getTextBounds(str, 0, str.length(), rect);
			if (rect.height() < height) {
				continue;
			} else {
				switch (mAdjustSize) {
				case FLAG_LEVEL_NORAML:
					size = i - 1;
					break;
					
				case FLAG_LEVEL_LARGER:
					size = i - 5;
					break;
					
				case FLAG_LEVEL_LARGEST:
					size = i - 15;
					break;
				}
				break;
			}
		}
		return size;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index bits so multi-touch actions compare equal to the plain
		// constants.
		int actionIdx = event.getAction() & MotionEvent.ACTION_MASK;
		switch (actionIdx) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			RectF rectF = new RectF(0, 0, getWidth(), getHeight());
			if (mListener != null) {
				// Moving outside the view ends the touch as if the finger were lifted.
				if (!rectF.contains(x, y)) {
					cancel();
					return false;
				}
				mBackgroundPaint.setColor(mTouchBackgroundColor);
				mTextPaint.setColor(mTouchAlphabetColor);
				invalidate();
				int count = mAlphabet.size();
				for (int i = 0; i < count; i++) {
					ItemHolder itemHolder = mAlphabet.get(i);
					// Letters not in the available set are hit but neither reported nor selected.
					if (itemHolder.r != null && itemHolder.r.contains(x, y)) {
						if (mAvailableAlphabet.contains(itemHolder.s)) {
							mListener.onAlphabetTouch(itemHolder.s);
							mSelection = i;
						}
						break;
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;
		}
		// Returning true keeps move and up events coming for this gesture.
		return true;
	}
	
	private void cancel() {
		if (mListener != null) {
			mListener.onCancel();
		}
		mBackgroundPaint.setColor(0);
		mTextPaint.setColor(mNormalColor);
		invalidate();
	}
	
	public void setOnAlphabetTouchListener(OnAlphabetTouchListener l) {
		mListener = l;
	}

}
