/*
 * Wraps one MediaPlayer and one MediaRecorder to record AMR voice clips, play audio files and the
 * notification sound, and record and play a test video through a VideoView. The player and
 * recorder are created lazily and dropped by the kill and release methods, and the start methods
 * reuse or replace whatever instance the field holds. The public isRecord and isPlaying flags are
 * set by the start and stop methods, by the completion wrapper and by onError, while isPlaying()
 * asks the player directly. Errors raised during playRecord reach the listener given to
 * setOnErrorListener through onError.
 */
package cn.dallator.xxt2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaManager implements MediaPlayer.OnErrorListener {
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private VideoView videoView;
	private String outputFile;
	/**
	 * Set only after the recorder has started; stopRecord clears it.
	 */
	public boolean isRecord = false;
	public boolean isPlaying = false;
	/**
	 * Path passed to the last playRecord call; stopPlayRecord and releasePlayer clear it.
	 */
	private String mPlayFilePath = null;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public MediaManager() {
		super();
	}

	/**
	 * outputFile is shared with recording: beginRecord and startRecordVideo overwrite it, and
	 * getOutPutFile, stopRecord and playRecordVideo read it.
	 */
	public void setPlayPath(String path) {
		outputFile = path;
	}

	public MediaManager(String outputFile) {
		super();
		this.outputFile = outputFile;
	}

	public MediaManager(String outputFile, VideoView videoView) {
		super();
		this.outputFile = outputFile;
		this.videoView = videoView;
	}

	/**
	 * killMediaPlayer nulls the field, so a new player is always built here, and any completion
	 * listener set earlier is lost with the old one. The prepared player stays in the field, and
	 * the result is in milliseconds.
	 */
	public int getTime(String url) {
		killMediaPlayer();
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mediaPlayer.getDuration();
	}

	/**
	 * Opens the local file through its descriptor and returns whole seconds, for example 12500 ms
	 * gives 12, or 0 if any step fails. The finally block always releases this method's own player
	 * and closes the stream.
	 */
	public static int getDuration(String url) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		FileInputStream fis = null;
		int time = 0;
		try {
			fis = new FileInputStream(url);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();
			time = mediaPlayer.getDuration() / 1000;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mediaPlayer.release();
		}

		return time;
	}

	public void killMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void killMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}

	}

	public void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
	}

	public void pausePlayRecord() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			isPlaying = false;
		}
	}

	public void continuePlayRecord() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			isPlaying = true;
		}
	}

	/**
	 * Releases any earlier recorder, then records from the microphone to raw AMR-NB. It returns
	 * false when the parent directory neither exists nor can be created. An IOException from
	 * prepare propagates, and a failure in start releases the recorder and is rethrown as an
	 * IOException, leaving isRecord false.
	 */
	public boolean beginRecord(String outputFile) throws IOException {
		killMediaRecorder();
		File parent = new File(outputFile).getParentFile();
		if (parent.exists() || parent.mkdirs()) {
			this.outputFile = outputFile;
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Recording is capped at 60000 ms; setOnInfoListener only reaches the current
			// recorder, so it has to be called after beginRecord to hear about the cap.
			mediaRecorder.setMaxDuration(60 * 1000);
			mediaRecorder.setOutputFile(this.outputFile);
			mediaRecorder.prepare();
			try {
				mediaRecorder.start();
			} catch (Exception e) {
				killMediaRecorder();
				throw new IOException(e);
			}
			isRecord = true;
			return true;
		}
		return false;
	}

	public boolean isRecording() {
		return isRecord;
	}

	/**
	 * Returns the recorded path, or null when stop throws. The recorder is not released here;
	 * killMediaRecorder does that. Without a recorder it just returns the current outputFile.
	 */
	public String stopRecord() {
		if (mediaRecorder != null) {
			isRecord = false;
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return outputFile;
	}

	public String getOutPutFile() {
		return outputFile;
	}

	/**
	 * reset is needed before a new data source can be set on a reused player. mPlayFilePath is set
	 * before setDataSource, so it keeps the path even when setDataSource or prepare throws and the
	 * exception propagates.
	 */
	public void playRecord(String outputFile) throws Exception {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.reset();
		mediaPlayer.setOnErrorListener(this);
		mPlayFilePath = outputFile;
		mediaPlayer.setDataSource(outputFile);
		mediaPlayer.prepare();
		mediaPlayer.start();
		isPlaying = true;
	}

	public String getPlayFilePath() {
		return mPlayFilePath;
	}

	public void stopPlayRecord() {
		if (mediaPlayer != null) {
			// A stopped player must be reset and prepared before it can play again, which
			// playRecord does.
			mediaPlayer.stop();
			isPlaying = false;
		}
		mPlayFilePath = null;
	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mPlayFilePath = null;
	}

	/**
	 * 录制视频到外部存储的test.mp4
	 * 
	 * @param view
	 * @throws IOException
	 */
	public void startRecordVideo(View view) throws IOException {
		killMediaRecorder();
		// The output path is fixed in external storage, and an existing file there is deleted
		// first.
		outputFile = Environment.getExternalStorageDirectory() + "/test.mp4";
		File outputVideoFile = new File(outputFile);
		if (outputVideoFile.exists()) {
			outputVideoFile.delete();
		}

		mediaRecorder = new MediaRecorder();
		// videoView comes only from the two-argument constructor, so other instances throw
		// NullPointerException here.
		mediaRecorder.setPreviewDisplay(videoView.getHolder().getSurface());
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// 320x200 at 15 fps with H.264 video and AMR-NB audio, capped at 30000 ms.
		mediaRecorder.setVideoSize(320, 200);
		mediaRecorder.setVideoFrameRate(15);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setMaxDuration(30 * 1000);
		mediaRecorder.setOutputFile(outputFile);
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	public void stopRecordVideo(View view) {
		if (mediaRecorder != null) {
			mediaRecorder.stop();
		}
	}

	public void playRecordVideo(View view) {
		File outputVideoFile = new File(outputFile);
		// Plays whatever outputFile currently names, which may be a voice clip path if beginRecord
		// or setPlayPath ran later.
		videoView.setVideoURI(Uri.fromFile(outputVideoFile));
		videoView.requestFocus();
		videoView.start();
	}

	public void stopPlayRecordVideo(View view) {
	}

	/**
	 * mediaPlayer == null return false
	 * @return
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		if (mediaPlayer != null) {
			isPlaying = mediaPlayer.isPlaying();
		}
		return isPlaying;
	}

	/**
	 *  dont pause player,return false
	 *
	 * @return
	 */
	public boolean pausePlaying() {
		// Reports true whenever a player exists, playing or not, and unlike pausePlayRecord it
		// leaves the isPlaying field unchanged.
		boolean isPause = false;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			isPause = true;
		}
		return isPause;
	}

	public void reStartPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnCompetionListener(
			final MediaPlayer.OnCompletionListener listener) {
		// A player is created if none exists, so the listener can be attached before playRecord,
		// which resets but keeps it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The flag is cleared before forwarding, so the caller's listener already sees
				// isPlaying false.
				isPlaying = false;
				listener.onCompletion(mp);
			}
		});
	}

	public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
		if (mediaRecorder != null) {
			mediaRecorder.setOnInfoListener(listener);
		}
	}

	public void playNotification(Context c) {

		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The notification sound shares mediaPlayer with voice playback, so it replaces any clip
		// currently loaded.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}else{
			mediaPlayer.reset();
		}

		try {
			mediaPlayer.setDataSource(c, alert);
			final AudioManager audioManager = (AudioManager) c
					.getSystemService(Context.AUDIO_SERVICE);

			// Nothing plays when the notification stream volume is zero; failures in any step are
			// only printed.
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getAmplitude() {
		if (mediaRecorder != null)
			return mediaRecorder.getMaxAmplitude();
		return 0;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean isError = false;
		if (mOnErrorListener != null) {
			isError = mOnErrorListener.onError(mp, what, extra);
		}else{
			isPlaying = false;
		}
		return isError;
	}
}
