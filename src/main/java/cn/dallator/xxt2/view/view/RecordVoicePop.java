/*
 * Shows a dialog that either records a new voice clip or plays back an existing one; show() picks
 * the mode by whether the holder carries a path. Each button keeps its action as a Runnable in its
 * view tag, and onClick posts that Runnable to mHandler, so play and pause can swap simply by
 * replacing the tag. The mCycle flag is shared by the indicator blink loop in mHandler, the
 * playback progress thread and the dismiss and completion callbacks, and setting it false ends
 * both loops. While recording, a Timer samples the amplitude every 100 ms. onDismiss stops what is
 * still running and cancels the timer.
 */
package cn.dallator.xxt2.view.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.message.activity.other.PublishActivity;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.view.widget.LoginDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音控件
 * <pre>
 * Notes
 * 	依赖类：BaseActivity
 * 		  PublishActivity.ItemHolder
 * 		  MediaManager
 * 		  LoginDialog
 * </pre>
 */
public class RecordVoicePop implements
		DialogInterface.OnDismissListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
		MediaRecorder.OnInfoListener {

	/**
	 * 回调接口<br>
	 * 监听录音文件的变化。
	 */
	public interface OnRecordChangedListener {
		/**
		 * Receives a new ItemHolder: state 3 with the file path after a save longer than 3
		 * seconds, or state 1 with no path after a delete.
		 */
		void onRecordChanged(PublishActivity.ItemHolder holder);
	}

	/**
	 * The three values are the message what codes that mHandler's switch uses to tell amplitude,
	 * playback progress and indicator blinking apart.
	 */
	private static final int STATE_AMPLITUDE = 0x03;
	private static final int STATE_PLAY = 0x02;
	private static final int STATE_RECORD = 0x01;

	private final Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Set true when recording or playback starts and false in onDismiss and onCompletion; the
	 * blink loop and the progress thread keep running only while it is true.
	 */
	private Boolean mCycle = false;
	private View mRecordIndicatorView;
	private Chronometer mRecordTimeView;
	private ImageView mRecordingAmplitudeView;
	private OnRecordChangedListener mMediaChangedListener;
	private SeekBar mPlayProgressView;
	private MediaManager mAudioManager;
	private View mSaveView;
	private Dialog mPopup;
	private String mPlayPath;
	/**
	 * Each button action sets this before closing; onDismiss stops an active recording only when
	 * it is false, then resets it.
	 */
	private boolean mCancelFlag;
	/**
	 * True once the current file has been started, so the play action resumes with reStartPlaying
	 * instead of starting over; onCompletion resets it.
	 */
	private boolean mIsStarted;
	/**
	 * Value of elapsedRealtime when pause was pressed, or 0 while playing; the progress thread
	 * skips ticks while it is nonzero.
	 */
	private long mPauseTime;
	private View mPlayActionView;
	private Timer mTimer;

	@Override
	public void onClick(View v) {
		// Posting rather than running puts the action on mHandler's queue, so it runs after the
		// current click handling returns.
		Object obj = v.getTag();
		if (obj instanceof Runnable) {
			mHandler.post((Runnable) obj);
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		// Number of blink messages handled since recording started; reset once a STATE_RECORD
		// message arrives with mCycle false.
		private int mCount;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_RECORD:
				if (mCycle) {
					// arg1 alternates between 0 and 1: even shows the indicator and odd hides it,
					// so with the 500 ms resend it blinks about once a second.
					mRecordIndicatorView.setVisibility((msg.arg1 & 1) == 0 ? View.VISIBLE : View.INVISIBLE);
					msg.arg1 = ++msg.arg1 % 2; // 不断倒置
					mHandler.sendMessageDelayed(mHandler.obtainMessage(STATE_RECORD, msg.arg1, 0), 500);
					mCount++;
					if (mPopup != null) { // 闪烁超过6次后点击外部不能取消
						// 500 * 12 / 1000 is 6 in integer math, so from the seventh message, sent
						// about 3000 ms after the first, touching outside can no longer cancel.
						if (mCount > (500 * 12 / 1000)) {
							mPopup.setCanceledOnTouchOutside(false);
						}
					}
				} else { // 取消，重置状态
					// No further message is sent here, so the blink chain stops.
					mCount = 0;
					mRecordIndicatorView.setVisibility(View.INVISIBLE);
				}
				break;
			case STATE_AMPLITUDE:
				// Turns the raw amplitude into a decibel-like value, e.g. an amplitude of 1000
				// gives 10 * log10(1000) = 30.
				CommonUtils.recording(mRecordingAmplitudeView, 10 * Math.log10(msg.arg1));
				break;
			case STATE_PLAY:
				// Progress messages still queued after playback has stopped set the bar back to 0
				// instead of moving it on.
				if (!mCycle) {
					msg.arg1 = 0;
				}
				mPlayProgressView.setProgress(msg.arg1);
				break;
			}
			return false;
		}
	});

	public RecordVoicePop(BaseActivity context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Runs on the Timer thread, so it only reads the amplitude and hands it to mHandler as arg1;
	 * the null check and the catch cover ticks that occur after cancel or save has dropped
	 * mAudioManager.
	 */
	private TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (mAudioManager != null) {
					try {
						mHandler.obtainMessage(STATE_AMPLITUDE, mAudioManager.getAmplitude(), 0).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 获取开始录音布局
	 * 
	 * @return View
	 */
	private View getStartRecordView() {
		// The indicator and amplitude views are kept in fields so that mHandler's STATE_RECORD and
		// STATE_AMPLITUDE cases can update them.
		View v = mInflater.inflate(R.layout.record_start_recording, null);
		ImageView recordingIndicator = (ImageView) v.findViewById(R.id.recording_indicator);
		mRecordingAmplitudeView = (ImageView) v.findViewById(R.id.publish_record_image);
		mRecordIndicatorView = recordingIndicator;
		TextView clickTipView = (TextView) v.findViewById(R.id.click_to_record_tip);
		Button startRecord = (Button) v.findViewById(R.id.start_record);
		Chronometer recordTime = (Chronometer) v.findViewById(R.id.record_time);
		View recordingView = v.findViewById(R.id.recording);

		startRecord.setTag(getStartAction(clickTipView, recordTime, recordingIndicator, startRecord, recordingView));
		startRecord.setOnClickListener(this);

		initListener(v, R.id.cancel, getCancelRecordAction());
		// mSaveView is kept so that onInfo can run the same save action when the recorder reaches
		// its maximum duration.
		mSaveView = initListener(v, R.id.certain, getSaveAction());
		return v;
	}

	/**
	 * Stores the action as the view's tag and sends its click through onClick; returns the view so
	 * the caller can keep it.
	 */
	private View initListener(View parent, int resId, Runnable action) {
		View v = parent.findViewById(resId);
		v.setTag(action);
		v.setOnClickListener(this);
		return v;
	}

	/**
	 * 获取播放布局
	 * 
	 * @return View
	 */
	private View getPlayRecordView(String path) {
		// Kept so onCompletion can build a new play action with the real path, since pauseAction
		// builds one with null.
		mPlayPath = path;
		View v = mInflater.inflate(R.layout.record_play_pause, null);
		Chronometer recordTime = (Chronometer) v.findViewById(R.id.record_time);
		// A base of 0 marks playback as not yet started; playAction uses this to tell a first play
		// from a resume.
		recordTime.setBase(0);
		mRecordTimeView = recordTime;
		Button play = (Button) v.findViewById(R.id.record_play_pause);
		play.setOnClickListener(this);
		SeekBar progress = (SeekBar) v.findViewById(R.id.record_play_progress);
		mPlayProgressView = progress;

		// The maximum is in whole seconds, matching the one-per-second steps from playRecord; e.g.
		// a 12,500 ms clip gives a maximum of 12.
		progress.setMax(mAudioManager.getTime(path) / 1000);
		mIsStarted = false;
		mPauseTime = 0;
		mAudioManager.setPlayPath(path);
		mAudioManager.setOnCompetionListener(this);

		play.setTag(playAction(play, path));
		mPlayActionView = play;
		// Triggers the play action through a simulated click so playback starts as soon as the
		// dialog opens; mAudioManager must already be set, which show() does first.
		onClick(play);

		initListener(v, R.id.record_delete, deleteAction());
		initListener(v, R.id.cancel, cancelAction());
		return v;
	}

	private Runnable getStartAction(final TextView clickTipView, final Chronometer timeView,
			final ImageView indicator, final Button start, final View recorddingView) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Swaps the tip and the start button for the timer, the indicator and the
				// recording views.
				clickTipView.setVisibility(View.GONE);
				timeView.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.VISIBLE);
				start.setVisibility(View.GONE);
				recorddingView.setVisibility(View.VISIBLE);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// mCycle is set before the first STATE_RECORD message is sent, so the blink loop
				// keeps resending.
				synchronized (mCycle) {
					mCycle = true;
					startRecord();

					// ui
					timeView.setBase(SystemClock.elapsedRealtime());
					timeView.start();
					mHandler.obtainMessage(STATE_RECORD, 0, 0).sendToTarget();
				}
			}
		};
		return run;
	}

	private void startRecord() {
		// 获取文件路径
		File file = new File(Constant.Common.YOUJIAOSOUND_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		String fileName = new StringBuilder(Constant.Common.YOUJIAOSOUND_PATH)
				.append("/").append(System.currentTimeMillis()).append(".mp3").toString();
		try {
			// The info listener and the 100 ms amplitude timer are set up only when beginRecord
			// reports success.
			if (mAudioManager.beginRecord(fileName)) {
				mAudioManager.setOnInfoListener(this);
				if (mTimer != null) {
					// purge only removes cancelled tasks from the old timer's queue; a new Timer
					// then replaces it.
					mTimer.purge(); // 释放内存
				}
				mTimer = new Timer();
				mTimer.schedule(getTimerTask(), 0, 100);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启线程来更新播放进度条
	 */
	private void playRecord() {
		// Counts one step per second of sleep and posts the count as STATE_PLAY arg1; steps are
		// skipped while mPauseTime is nonzero, so the bar stays put during a pause. The loop ends
		// once mCycle is false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				synchronized (mCycle) {
					mCycle = true;
					while (mCycle) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (mPauseTime == 0) {
							mHandler.obtainMessage(STATE_PLAY, ++i, 0).sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	private Runnable getCancelRecordAction() {
		Runnable run = new Runnable() {
			@Override
			// 取消录音事件
			public void run() {
				// Stops the recorder, deletes its output file if there is one, releases the
				// recorder and drops the manager, so later code sees null.
				mCancelFlag = true;
				mAudioManager.stopRecord();
				String path = mAudioManager.getOutPutFile();
				Log.d("may", "cancel path: " + path);
				if (!TextUtils.isEmpty(path)) {
					new File(path).delete();
					Log.d("may", "delete record");
				}
				mAudioManager.killMediaRecorder();
				mAudioManager = null;

				// 释放资源
				if (mTimer != null) {
					mTimer.cancel();
				}
				// close() posts dismiss, so onDismiss runs after this action has returned.
				close();
			}
		};
		return run;
	}

	private Runnable getSaveAction() {
		Runnable run = new Runnable() {
			@Override
			// 保存事件
			public void run() {
				mCancelFlag = true;
				// Saving during a recording stops it: a clip of 3000 ms or less (e.g. 2,900 ms)
				// shows a warning and reports nothing, while a longer one is reported with state 3
				// and its path.
				if (mAudioManager.isRecording()) { // 单击停止按钮
					mAudioManager.stopRecord();
					String path = mAudioManager.getOutPutFile();
					boolean flag = (mAudioManager.getTime(path) > 3000);
					mAudioManager.killMediaRecorder();
					mAudioManager = null;
					if (!flag) {
						Context context = mContext;
						LoginDialog dialog = new LoginDialog(context);
						dialog.show();
						dialog.setText(context.getResources().getString(R.string.record_time_more_than_3s));
						dialog.setOnClickListener(null);
					}
					if (mMediaChangedListener != null && flag) {
						PublishActivity.ItemHolder holder = new PublishActivity.ItemHolder();
						holder.state = 3;
						holder.path = path;
						mMediaChangedListener.onRecordChanged(holder);
					}

					// 释放资源
					mTimer.cancel();
					close();
				} else {
					// Not recording, so there is nothing to save; the timer is cancelled if
					// present and the dialog closes.
					if (mTimer != null){
						mTimer.cancel();
					}
					close();
				}
			}
		};
		return run;
	}

	private Runnable deleteAction() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// 删除录音文件
				mCancelFlag = true;
				// Stops and releases playback, deletes the file given by getOutPutFile if it is
				// not empty, and reports state 1 with no path.
				mAudioManager.stopPlayRecord();
				String path = mAudioManager.getOutPutFile();
				mAudioManager.releasePlayer();
				mAudioManager = null;
				if (!TextUtils.isEmpty(path)) {
					new File(path).delete();
				}
				if (mMediaChangedListener != null) {
					PublishActivity.ItemHolder holder = new PublishActivity.ItemHolder();
					holder.state = 1;
					mMediaChangedListener.onRecordChanged(holder);
				}
				close();
			}
		};
		return run;
	}

	private Runnable cancelAction() {
		Runnable run = new Runnable() {
			@Override
			// 取消播放事件
			public void run() {
				mCancelFlag = true;
				// Playback is stopped only if it is running, but the player is released in every
				// case.
				if (mAudioManager.isPlaying()) {
					mAudioManager.stopPlayRecord();
				}
				mAudioManager.releasePlayer();
				mAudioManager = null;
				close();
			}
		};
		return run;
	}

	private Runnable playAction(final View v, final String path) {
		Runnable run = new Runnable() {
			@Override
			// 播放事件
			public void run() {
				// When playback was started and then paused, it resumes; otherwise the file at
				// path starts from the beginning.
				if (mIsStarted) { // 暂停了
					mAudioManager.reStartPlaying();
				} else {
					mIsStarted = true;
					try {
						mAudioManager.playRecord(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				long base = mRecordTimeView.getBase();
				// SystemClock.elapsedRealtime()指从开机到现在的毫秒数（手机睡眠的时间也包括在内）
				if (base == 0) { // 第一次点击播放按钮
					playRecord();
					mRecordTimeView.setBase(SystemClock.elapsedRealtime());
					mRecordTimeView.start();
				} else { // 暂停后点击播放
					// Moves the base forward by the paused span: with base 10,000 and a pause at
					// 14,000, 4,000 ms had played, so resuming at 20,000 sets the base to 16,000
					// and the display continues from 4 s.
					long duration = (mPauseTime - base);
					// Clearing the pause time lets the progress thread count again.
					mPauseTime = 0;
					mRecordTimeView.setBase(SystemClock.elapsedRealtime() - duration);
					mRecordTimeView.start();
				}
				// The button now carries the pause action and shows the pause icon.
				v.setTag(pauseAction(v));
				v.setBackgroundResource(R.drawable.notice_householder_but_sou_icon4);
			}
		};
		return run;
	}

	private Runnable pauseAction(final View v) {
		Runnable run = new Runnable() {
			@Override
			// 暂停播放事件
			public void run() {
				if (mAudioManager.isPlaying()) {
					mAudioManager.pausePlaying();
				}
				// The pause time is saved so the next play can shift the chronometer base by the
				// paused span; the null path is not used then, because mIsStarted is already true.
				mRecordTimeView.stop();
				mPauseTime = SystemClock.elapsedRealtime();
				v.setTag(playAction(v, null));
				v.setBackgroundResource(R.drawable.notice_householder_but_sou_icon3);
			}
		};
		return run;
	}

	/**
	 * 打开录音页面
	 * 
	 * @param holder
	 *            用于确定是开始录音，还是播放
	 */
	public void show(PublishActivity.ItemHolder holder) {
		// Any earlier dialog is closed first, and each show gets a new MediaManager.
		dismiss();
		mAudioManager = new MediaManager();
		View v;
		// A holder with a non-empty path opens the playback view; null or an empty path opens the
		// recording view.
		if (holder != null && !TextUtils.isEmpty(holder.path)) {
			v = getPlayRecordView(holder.path);
		} else {
			v = getStartRecordView();
		}

		Context context = mContext;
		Dialog dialog = new Dialog(context, R.style.record_dialog);
		mPopup = dialog;
		dialog.setOnDismissListener(this);
		dialog.setContentView(v);
		// Touching outside does not close the dialog; the Back key still can, since the dialog
		// stays cancelable.
		dialog.setCanceledOnTouchOutside(false); // 不能被取消
		dialog.show();
	}

	/**
	 * 设置录音改变回调
	 * 
	 * @param l
	 *            录音改变监听
	 */
	public void setOnMediaChangedListener(OnRecordChangedListener l) {
		mMediaChangedListener = l;
	}

	/** 关闭录音弹窗 */
	public void dismiss() {
		if (mPopup != null) {
			if (mPopup.isShowing()) {
				mPopup.dismiss();
			}
		}
		// mPopup is cleared even when the dialog was no longer showing.
		mPopup = null;
	}

	private void close() {
		// Posting to mHandler defers dismissal until the current action has finished.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	@Override
	// 录音弹窗关闭时释放资源
	public void onDismiss(DialogInterface dialog) {
		// If a recording is still running and no button closed the dialog, only the recording is
		// stopped; otherwise playback is stopped and the player released.
		if (mAudioManager != null) {
			if (mAudioManager.isRecording() && !mCancelFlag) {
				mAudioManager.stopRecord();
			} else {
				mAudioManager.stopPlayRecord();
				mAudioManager.releasePlayer();
			}
		}
		mCancelFlag = false;
		// Ends both the blink loop and the progress thread.
		synchronized (mCycle) {
			mCycle = false;
		}

		// The timer is cancelled and dropped so no more amplitude samples are taken.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * 提供给外部强制关闭录音弹窗
	 */
	public void forceClose() {
		// Goes through close(), so the dismissal is queued on mHandler.
		close();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 播放完毕，重置播放界面
		mRecordTimeView.stop();
		// A base of 0 marks playback as not started again, so the next play starts a new progress
		// thread.
		mRecordTimeView.setBase(0);
		mRecordTimeView.setText(R.string.reset_time);
		synchronized (mCycle) {
			mCycle = false;
		}
		mPlayProgressView.setProgress(0);

		mPlayActionView.setBackgroundResource(R.drawable.notice_householder_but_sou_icon3);
		// The next play starts the file from the beginning instead of resuming.
		mIsStarted = false;

		// 将暂停按钮改为播放按钮
		mPlayActionView.setTag(playAction(mPlayActionView, mPlayPath));
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		// When the recorder reports its maximum duration, the save action stored on mSaveView runs
		// as if it had been clicked.
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			mHandler.post((Runnable) mSaveView.getTag());
			break;
		}
	}
}
