/*
 * Shows a dialog that either records a new voice clip or plays back an existing one, and reports
 * the result to a listener as an ItemHolder. show() creates a fresh MediaManager and picks the
 * record view or the play view depending on whether the holder carries a path. Each button stores
 * its action as a Runnable in its view tag, and onClick posts that Runnable to mHandler, so all
 * actions run on the handler's thread. mHandler also blinks the record indicator, advances the
 * playback bar and redraws the amplitude image. Those updates are fed by a 100 ms Timer while
 * recording and by a one-second ticker thread while playing, and both loops run only while mCycle
 * is true.
 */
package cn.dallator.xxt2.module.message.activity.manager;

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
import cn.dallator.xxt2.module.message.activity.manager.M_PublishActivity.ItemHolder;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.view.widget.LoginDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class M_RecordVoicePop implements DialogInterface.OnDismissListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
												 MediaRecorder.OnInfoListener {
	private SeekBar mPlayProgressView;
	private Chronometer mRecordTimeView;
	private OnRecordChangedListener mMediaChangedListener;
	private final Context mContext;
	private Dialog mPopup;
	private MediaManager mAudioManager;
	private LayoutInflater mInflater;
	private ImageView mRecordingAmplitudeView;
	private View mRecordIndicatorView;
	private View mSaveView;
	/**
	 * True while the blink loop or the playback ticker should keep running; cleared by onDismiss
	 * and onCompletion, which ends both loops.
	 */
	private Boolean mCycle = false;
	/**
	 * Set by every button action before closing, so that onDismiss takes the stop-and-release
	 * branch instead of stopping the recorder again; onDismiss resets it to false.
	 */
	private boolean mCancelFlag;
	private boolean mIsStarted;
	/**
	 * Holds elapsedRealtime at the last pause and is 0 while playing; the ticker skips progress
	 * updates while it is non-zero, and resuming uses it to shift the chronometer base.
	 */
	private long mPauseTime;
	private View mPlayActionView;
	private String mPlayPath;
	private Timer mTimer;
	private static final int STATE_RECORD = 1;  //录音状态
	private static final int STATE_PLAY = 2;   //播放状态
	private static final int STATE_AMPLITUDE = 3; //振幅状态
	private Handler mHandler = new Handler(new Handler.Callback() {
		private int mCount;

		@Override
		public boolean handleMessage(Message msg) {
			int flag = View.INVISIBLE;
			switch (msg.what) {
			case STATE_RECORD:
				if (!mCycle) {
					mCount = 0;
					mRecordIndicatorView.setVisibility(View.INVISIBLE);
					break;
				}
				// Even arg1 shows the indicator and odd arg1 hides it, so a message chain starting
				// at 0 blinks it once per second.
				flag = (msg.arg1 & 0x01) == 0 ? View.VISIBLE : View.INVISIBLE;
				mRecordIndicatorView.setVisibility(flag);
				// Flips arg1 between 0 and 1 (0 becomes 1, and 1 becomes 2 % 2 = 0) before the
				// message is rescheduled 500 ms later.
				msg.arg1 = ++msg.arg1 % 2;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(STATE_RECORD,
						msg.arg1, 0), 500);
				mCount++;
				// 录音指示闪烁若干次后禁止点击外部取消
				if (mPopup != null && mCount > 6) {
					mPopup.setCanceledOnTouchOutside(false);
				}
				break;
			case STATE_PLAY:
				// A tick arriving after playback has ended resets the bar to 0 instead of
				// advancing it.
				if (!mCycle) {
					msg.arg1 = 0;
				}
				mPlayProgressView.setProgress(msg.arg1);
				break;
			case STATE_AMPLITUDE:
				double curVolumn = msg.arg1;
				// Converts the raw amplitude to a logarithmic level, e.g. 1000 gives 30.0; an
				// amplitude of 0 gives negative infinity.
				CommonUtils.recording(mRecordingAmplitudeView, 10.0*Math.log10(curVolumn));
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Runs on the Timer's own thread, so it only posts the amplitude to mHandler; the null check
	 * covers actions that have already dropped the manager, and errors from getAmplitude are
	 * swallowed.
	 */
	private TimerTask getTimerTask(){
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
	public M_RecordVoicePop(final BaseActivity context) {
		mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	private View getStartRecordView() {
		View v = mInflater.inflate(R.layout.record_start_recording, null);
		final ImageView recordingIndicator = (ImageView) v.findViewById(R.id.recording_indicator);
		mRecordingAmplitudeView = (ImageView) v.findViewById(R.id.publish_record_image);
		mRecordIndicatorView = recordingIndicator;
		TextView clickTipView = (TextView) v.findViewById(R.id.click_to_record_tip);
		final Button startRecord = (Button) v.findViewById(R.id.start_record);
		final Chronometer recordTime = (Chronometer) v.findViewById(R.id.record_time);
		final View recorddingView = v.findViewById(R.id.recording);
		// The start button's tag holds the action that swaps the tip for the timer and begins
		// recording.
		Runnable run = getStartAction(clickTipView, recordTime, recordingIndicator, startRecord, recorddingView);
		startRecord.setTag(run);
		startRecord.setOnClickListener(this);
		initListener(v, R.id.cancel, getCancelRecordAction());
		// The save button is kept so onInfo can run its tagged action when the maximum duration is
		// reached.
		mSaveView = initListener(v, R.id.certain, getSaveAction());
		return v;
	}

	

	/**
	 * Tags a child view with an action and routes its clicks through onClick; returns the view so
	 * callers can keep it.
	 */
	private View initListener(View parent, int resId, Runnable action) {
		View v = parent.findViewById(resId);
		v.setTag(action);
		v.setOnClickListener(this);
		return v;
	}
	private View getPlayRecordView(String path) {
		mPlayPath = path;
		View v = mInflater.inflate(R.layout.record_play_pause, null);
		Chronometer  recordTime = (Chronometer) v.findViewById(R.id.record_time);
		// A base of 0 tells playAction that playback has not started yet.
		recordTime.setBase(0);
		mRecordTimeView = recordTime;
		Button play = (Button) v.findViewById(R.id.record_play_pause);
		play.setOnClickListener(this);
		SeekBar progress = (SeekBar) v.findViewById(R.id.record_play_progress);
		mPlayProgressView = progress;
		// The bar works in whole seconds, e.g. a 12500 ms clip gives a maximum of 12.
		progress.setMax(mAudioManager.getTime(path)/1000);
		mIsStarted = false;
		mPauseTime = 0;
		mAudioManager.setPlayPath(path);
		mAudioManager.setOnCompetionListener(this);
		Runnable run = playAction(play, path);
		play.setTag(run);
		mPlayActionView = play;
		// Simulates a press so playback starts as soon as the view is built.
		onClick(play);
		initListener(v, R.id.record_delete, deleteAction());
		initListener(v, R.id.cancel, cancelAction());
		return v;
	}
	
	private Runnable getStartAction(final TextView clickTipView, final Chronometer timeView, final ImageView indicator, 
				final Button start, final View recorddingView) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				clickTipView.setVisibility(View.GONE);
				timeView.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.VISIBLE);
				start.setVisibility(View.GONE);
				recorddingView.setVisibility(View.VISIBLE);
				// 稍作延迟再开始录音
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Sets mCycle before sending the first STATE_RECORD message; the blink handler
				// stops as soon as it sees false.
				synchronized (mCycle) {
					mCycle = true;
					startRecord();
					timeView.setBase(SystemClock.elapsedRealtime());
					timeView.start();
					mHandler.obtainMessage(STATE_RECORD, 0, 0).sendToTarget();
				}
			}
		};
		return run;
	}
	/**
	 * Creates the output directory (one level only) and names the file after the current time in
	 * milliseconds; the amplitude timer starts only if beginRecord succeeds.
	 */
	private void startRecord(){
		File file = new File(Constant.Common.YOUJIAOSOUND_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		String fileName = Constant.Common.YOUJIAOSOUND_PATH + "/" + System.currentTimeMillis() + ".mp3";
		try {
			boolean beginRecord = mAudioManager.beginRecord(fileName);
			if (beginRecord) {
				mAudioManager.setOnInfoListener(this);
				if (mTimer != null) {
					// Replaces any earlier timer with a new one that polls amplitude every 100 ms
					// from time 0.
					mTimer.purge();
				}
				mTimer = new Timer();
				mTimer.schedule(getTimerTask(), 0, 100);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ticks once per second on a background thread while mCycle holds; count is not reset on
	 * pause, so the bar resumes from where it stopped.
	 */
	private void playRecord() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (mCycle) {
					mCycle = true;
					int count = 0;
					while (mCycle) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (mPauseTime == 0) {
							mHandler.obtainMessage(STATE_PLAY, ++count, 0).sendToTarget();
						}
					}
				}
			}
		}).start();
	}

	private Runnable getCancelRecordAction() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				mCancelFlag = true;
                // The recorder is stopped before the file is deleted and the recorder is killed.
                mAudioManager.stopRecord();
                //取消录音时删除录制的文件
                String outPutFile = mAudioManager.getOutPutFile();
                Log.d("may", "cancel path: "+outPutFile);
				if (!TextUtils.isEmpty(outPutFile)) {
                    File f = new File(outPutFile);
                    f.delete();
                    Log.d("may", "delete record");
                }
                mAudioManager.killMediaRecorder();
                mAudioManager = null;
				if (mTimer != null) mTimer.cancel();
				close();
			}
		};
		return run;
	}

	/**
	 * Stops and keeps a recording only if it lasts more than 3000 ms; if nothing is recording it
	 * just closes.
	 */
	private Runnable getSaveAction() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				mCancelFlag = true;
                if (!mAudioManager.isRecording()) {
                    if (mTimer != null) mTimer.cancel();
                    close();
                    return;
                }
				mAudioManager.stopRecord();
				String path = mAudioManager.getOutPutFile();
				// For example, a 2500 ms clip shows the too-short dialog and the listener is not
				// called, while a 4000 ms clip is passed on with state 3 and its path.
				boolean flag = mAudioManager.getTime(path) > 3000 ? true:false;
				mAudioManager.killMediaRecorder();
				mAudioManager = null;
				if (!flag) {
					Context context = mContext;
					final LoginDialog dialog = new LoginDialog(context);
					dialog.show();
					dialog.setText(context.getResources().getString(R.string.record_time_more_than_3s));
					dialog.setOnClickListener(null);
				}
				boolean flagBoo = flag && mMediaChangedListener != null;
				if (flagBoo) {
					ItemHolder holder = new ItemHolder();
					holder.state = 3;
					holder.path = path;
					mMediaChangedListener.onRecordChanged(holder);
				}
				mTimer.cancel();
				close();
			}
		};
		return run;
	}
	/**
	 * Stops playback, deletes the file that getOutPutFile reports and tells the listener with
	 * state 1 and no path.
	 */
	private Runnable deleteAction() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				mCancelFlag = true;
				mAudioManager.stopPlayRecord();
				String path = mAudioManager.getOutPutFile();
				mAudioManager.releasePlayer();
				mAudioManager = null;
				if (!TextUtils.isEmpty(path)) {
					File f = new File(path);
					f.delete();
				}
				if (mMediaChangedListener != null) {
					ItemHolder holder = new ItemHolder();
					holder.state = 1;
					mMediaChangedListener.onRecordChanged(holder);
				}
				close();
			}
		};
		return run;
	}
	/**
	 * Leaves the clip in place, stopping playback only if it is running, then releases the player.
	 */
	private Runnable cancelAction() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				mCancelFlag = true;
				if(mAudioManager.isPlaying()){
					mAudioManager.stopPlayRecord();
				}
				mAudioManager.releasePlayer();
				mAudioManager = null;
				close();
			}
		};
		return run;
	}
	/**
	 * The first press plays the file at path; later presses resume. A chronometer base of 0 means
	 * a fresh start, which also starts the ticker thread.
	 */
	private Runnable playAction(final View v, final String path) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if (!mIsStarted) {
					mIsStarted = true;
					try {
						mAudioManager.playRecord(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mAudioManager.reStartPlaying();
				}
				long base = mRecordTimeView.getBase();
				if (base == 0) {
					playRecord();
					mRecordTimeView.setBase(SystemClock.elapsedRealtime());
					mRecordTimeView.start();
				} else {
					// Keeps the time already played across the pause, e.g. base 10000 and pause at
					// 14000 gives 4000, so the new base makes the chronometer show 4 seconds.
					long record = mPauseTime - base;
					mPauseTime = 0;
					mRecordTimeView.setBase(SystemClock.elapsedRealtime() - record);
					mRecordTimeView.start();
				}
				// Swaps the button's tag so the next press pauses.
				v.setTag(pauseAction(v));
				v.setBackgroundResource(R.drawable.notice_householder_but_sou_icon4);
			}
		};
		return run;
	}
	private Runnable pauseAction(final View v) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if(mAudioManager.isPlaying()){
					mAudioManager.pausePlaying();
				}
				mRecordTimeView.stop();
				mPauseTime =  SystemClock.elapsedRealtime();
				// A null path is fine here because mIsStarted is already true, so the resume
				// branch is used.
				v.setTag(playAction(v, null));
				v.setBackgroundResource(R.drawable.notice_householder_but_sou_icon3);
			}
		};
		return run;
	}
	
	
	
	/**
	 * Dismisses any earlier dialog and starts each session with a new MediaManager.
	 */
	public void show(ItemHolder tag) {
		dismiss();
		mAudioManager = new MediaManager();
		View v;
		if (tag != null && !TextUtils.isEmpty(tag.path)) {
			v = getPlayRecordView(tag.path);
		} else {
			v = getStartRecordView();
		}
		Context context = mContext;
		mPopup = new Dialog(context, R.style.record_dialog);
		Dialog pop = mPopup;
		pop.setOnDismissListener(this);
		pop.setContentView(v);
		pop.setCanceledOnTouchOutside(false);
		pop.show();
	}
	public void setOnMediaChangedListener(OnRecordChangedListener l) {
		mMediaChangedListener = l;
	}

	public interface OnRecordChangedListener {
		void onRecordChanged(ItemHolder tag);
	}

	public void dismiss() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		mPopup = null;
	}

	/**
	 * Posts the dismiss so it runs after the current action has returned.
	 */
	private void close() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	/**
	 * Cleans up however the dialog closed: an active recording is stopped unless an action already
	 * handled it, and otherwise playback is stopped and released. It then clears mCycle and
	 * discards the timer.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mAudioManager != null){
			if (mAudioManager.isRecording() && !mCancelFlag) {
				mAudioManager.stopRecord();
			} else {
				mAudioManager.stopPlayRecord();
				mAudioManager.releasePlayer();
			}
		}
		mCancelFlag = false;
		synchronized (mCycle) {
			mCycle = false;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with a Runnable react, and the action runs later on the handler's
		// thread.
		Object obj = v.getTag();
		if (obj instanceof Runnable) {
			mHandler.post((Runnable) obj);
		}
	}

	public void forceClose() {
		close();
	}

	/**
	 * Resets playback to its initial state: a base of 0 and mIsStarted false make the next press
	 * start again from the beginning through playRecord.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mRecordTimeView.stop();
		mRecordTimeView.setBase(0);
		mRecordTimeView.setText(R.string.reset_time);
		synchronized (mCycle) {
			mCycle = false;
		}
		mPlayProgressView.setProgress(0);
		mPlayActionView.setBackgroundResource(R.drawable.notice_householder_but_sou_icon3);
		mIsStarted = false;
		mPlayActionView.setTag(playAction(mPlayActionView, mPlayPath));
	}

	/**
	 * When the recorder reaches its maximum duration, the save action runs as if the save button
	 * had been pressed.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			// 达到最大时间后自动保存并关闭
			mHandler.post((Runnable) mSaveView.getTag());
			break;
		default:
			break;
		}
	}
}
