/*
 * Shortens text to the first line's characters plus four more, followed by an ellipsis. setText
 * truncates once right away and again after layout through post, since the end of the first line
 * is only known once a Layout exists.
 */
package cn.dallator.xxt2.view.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwoLineTextView extends TextView {
	private static final String SUFFIX = "...";
	/**
	 * Static, so the longest cut seen by any instance is used for all of them while they have no
	 * layout.
	 */
	private static int mLength = -1;

	public TwoLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);
		showTowLineLimit(text, type);
		post(new Runnable() {
			public void run() {
				showTowLineLimit(text, type);
			}
		});
	}

	void showTowLineLimit(final CharSequence text, final BufferType type) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		String str = text.toString();
		Layout layout = getLayout();
		if (layout == null) {
			if (mLength != -1) {
				setText(str, type, mLength);
			} else {
				super.setText(text, type);
			}
		} else {
			int lineEnd = layout.getLineEnd(0);
			// If the first line ends at 10, 14 characters are kept, so a 30-character text becomes
			// those 14 plus "...".
			int offset = lineEnd + 1;
			int shouldLength = SUFFIX.length() + offset;
			if (str.length() > shouldLength) { // 长度超过首行加后缀
				if (mLength == -1 || mLength < shouldLength) {
					mLength = shouldLength;
				}
				setText(str, type, shouldLength);
			} else {
				super.setText(text, type);
			}
		}
	}

	private void setText(String str, BufferType type, int length) {
		if (str.length() > length) {
			StringBuilder txt = new StringBuilder().append(str.substring(0, length)).append(SUFFIX);
			// Calling super.setText here skips the override, so truncating does not post another
			// pass.
			super.setText(txt, type);
		} else {
			super.setText(str, type);
		}
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

}
