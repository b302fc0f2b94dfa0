// Stand-in for the Vitamio player SDK's VideoView: a plain View that drives the stand-in MediaPlayer and passes its events on; it shows no video.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays one path. Setting the path makes a new player and prepares it; listeners set right
 * after the path still hear the result, which comes on the next turn of the main looper. A
 * start() asked for before the player is prepared takes effect once it is.
 */
public class VideoView extends View {

	private MediaPlayer mMediaPlayer;
	private boolean mStartWhenPrepared;
	private int mVideoLayout;
	private float mAspectRatio;
	private int mVideoQuality;
	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private MediaController.OnSeekChangeListener mOnSeekChangeListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** How the video would fill the view (the player uses 2, stretch) and its aspect ratio. */
	public void setVideoLayout(int layout, float aspectRatio) {
		// Only stored here, while Vitamio's VideoView resizes its video surface to the chosen
		// layout and aspect ratio when this is called.
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
	}

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
	}

	public void setVideoPath(String path) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer(getContext());
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
				if (mStartWhenPrepared) {
					mp.start();
				}
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mStartWhenPrepared = false;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setDataSource(path);
		mMediaPlayer.prepareAsync();
	}

	public void start() {
		mStartWhenPrepared = true;
		if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		mStartWhenPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
	}

	public MediaController getMediaController() {
		return mMediaController;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/** Kept for seeks; the stand-in player never seeks, so it is never called. */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	/** Kept for the control bar's seek bar, which the stand-in does not have. */
	public void setOnSeekChangeListener(MediaController.OnSeekChangeListener listener) {
		mOnSeekChangeListener = listener;
	}
}
