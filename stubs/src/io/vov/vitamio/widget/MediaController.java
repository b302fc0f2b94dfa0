// Stand-in for the Vitamio player SDK's MediaController: a control bar with no controls that keeps its listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * The playback control bar of a VideoView. It shows nothing, so it is never shown or hidden.
 */
public class MediaController extends FrameLayout {

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	/** Hears the drag of the control bar's seek bar. */
	public interface OnSeekChangeListener {
		void onProgressChanged(SeekBar bar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar bar);

		void onStopTrackingTouch(SeekBar bar);
	}

	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	public MediaController(Context context) {
		super(context);
	}

	public void setOnShownListener(OnShownListener listener) {
		mShownListener = listener;
	}

	public void setOnHiddenListener(OnHiddenListener listener) {
		mHiddenListener = listener;
	}
}
