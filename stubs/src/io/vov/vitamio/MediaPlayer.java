// Stand-in for the Vitamio player SDK's MediaPlayer: keeps its path and state and reports prepared, buffering and completion to its listeners; it streams and decodes nothing.
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A player without a decoder. Preparing takes one turn of the main looper and then reports
 * prepared, followed by buffering start and end (there is nothing to fetch). The media has no
 * length, so once started it reports completion on the next turn of the main looper.
 */
public class MediaPlayer {

	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPath;
	private boolean mPrepared;
	private boolean mPlaying;
	private long mBufferSize;
	private float mPlaybackSpeed = 1.0f;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnInfoListener mOnInfoListener;

	private final Runnable mPrepare = new Runnable() {
		@Override
		public void run() {
			mPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(MediaPlayer.this);
			}
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_START, 0);
				mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
			}
		}
	};

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(MediaPlayer.this);
			}
		}
	};

	public MediaPlayer(Context context) {
	}

	public void setDataSource(String path) {
		mPath = path;
	}

	public String getDataSource() {
		return mPath;
	}

	/** Prepares on the main looper; the prepared listener hears when it is done. */
	public void prepareAsync() {
		mHandler.post(mPrepare);
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public void start() {
		if (!mPrepared || mPlaying) {
			return;
		}
		mPlaying = true;
		mHandler.post(mComplete);
	}

	public void pause() {
		mPlaying = false;
		mHandler.removeCallbacks(mComplete);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void release() {
		mHandler.removeCallbacks(mPrepare);
		mHandler.removeCallbacks(mComplete);
		mPrepared = false;
		mPlaying = false;
	}

	public void setBufferSize(long bufferSize) {
		mBufferSize = bufferSize;
	}

	public void setPlaybackSpeed(float speed) {
		// Only stored and never read here, while Vitamio's player changes the playback rate of the
		// media when this is called.
		mPlaybackSpeed = speed;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}
}
