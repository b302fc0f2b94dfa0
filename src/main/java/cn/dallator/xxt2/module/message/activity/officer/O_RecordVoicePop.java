/*
 * Shows a dialog that either records a new voice clip or plays back an existing one, depending on
 * whether show() gets a holder with a path. Each button keeps its action as a Runnable in its view
 * tag, and onClick posts that Runnable to mHandler, so all actions run on the handler's thread.
 * The shared mCycle flag drives both the blinking record indicator and the once-per-second
 * playback progress thread, while a Timer samples recorder amplitude every 100 ms. Results go to
 * OnRecordChangedListener, and dismissing the dialog stops the recorder or player and cancels the
 * timer.
 */
package cn.dallator.xxt2.module.message.activity.officer;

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
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.view.widget.LoginDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class O_RecordVoicePop implements DialogInterface.OnDismissListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener {
    /**
     * Message codes for mHandler; each value is distinct so the switch in handleMessage can tell
     * the three kinds apart.
     */
    private static final int STATE_RECORD = 1;
    private static final int STATE_AMPLITUDE = 3;
    private static final int STATE_PLAY = 2;
    private final Context mContext;
    private LayoutInflater mInflater;
    private View mRecordIndicatorView;
    private MediaManager mAudioManager;
    /**
     * Shared run flag: the blink loop and the playback progress thread keep going only while it is
     * true, and onDismiss and onCompletion clear it.
     */
    private Boolean mCycle = false;
    private Chronometer mRecordTimeView;
    private ImageView mRecordingAmplitudeView;
    /**
     * Set by every button action before it closes the dialog, so that onDismiss does not stop a
     * recording the action has already handled; onDismiss resets it.
     */
    private boolean mCancelFlag;
    private String mPlayPath;
    private SeekBar mPlayProgressView;
    /**
     * Elapsed-realtime moment of the last pause, or 0 while playing; the progress thread advances
     * only while it is 0, and playAction uses it to resume the chronometer.
     */
    private long mPauseTime;
    /**
     * Tells playAction whether to resume the existing playback or start playing the file from the
     * beginning.
     */
    private boolean mIsStarted;
    private View mPlayActionView;
    private View mSaveView;
    private OnRecordChangedListener mMediaChangedListener;
    private Dialog mPopup;
    private Timer mTimer;
    /**
     * Bound to the looper of the thread that creates this object; every posted button action and
     * every view update runs there.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        // Counts blink ticks while recording and is reset to 0 once the loop stops; after more
        // than 6 ticks (about 3.5 s at 500 ms each) touching outside the dialog no longer cancels
        // it.
        private int mCount;
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case STATE_RECORD:
                if (mCycle) {
                    // arg1 alternates between 0 and 1: with 0 the indicator shows, with 1 it
                    // hides, and the next message carries the other value.
                    mRecordIndicatorView.setVisibility((msg.arg1 & 1) == 0 ? View.VISIBLE : View.INVISIBLE);
                    msg.arg1 = ++msg.arg1 % 2;
                    // Re-posts itself every 500 ms, so the blinking stops on the first tick after
                    // mCycle turns false.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(STATE_RECORD, msg.arg1, 0), 500);
                    mCount++;
                    if(mPopup!=null&&mCount>6){
                        mPopup.setCanceledOnTouchOutside(false);
                    }
                } else {
                    mCount=0;
                    mRecordIndicatorView.setVisibility(View.INVISIBLE);
                }
                break;
            case STATE_PLAY:
                // Once the playback cycle has stopped, a late tick draws the bar at zero instead
                // of advancing it.
                if(!mCycle){
                    msg.arg1=0;
                }
                mPlayProgressView.setProgress(msg.arg1);
                break;
            case STATE_AMPLITUDE:
                // Turns the raw amplitude into a decibel-like value, for example amplitude 1000
                // gives 30; an amplitude of 0 passes negative infinity on.
                CommonUtils.recording(mRecordingAmplitudeView, 10*Math.log10(msg.arg1));
                break;
            }
            return false;
        }
    }); 
    
    /**
     * Runs on the Timer's own thread and only hands the reading to mHandler; exceptions from the
     * recorder are caught so the timer keeps running.
     */
    private TimerTask getTimerTask() {
        // Get an amplitude reading on the MediaRecorder if available
        return new TimerTask() {
            @Override
            public void run() {
                if (mAudioManager != null) {
                    try {
                        mHandler.obtainMessage(STATE_AMPLITUDE, mAudioManager.getAmplitude(),0).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
    
    /**
     * Builds the record view. The start button carries the start action, and the cancel and
     * confirm buttons carry the discard and save actions. mSaveView is kept so that onInfo can
     * trigger the same save when the maximum duration is reached.
     */
    private View getStartRecordView(){
        View startView=mInflater.inflate(R.layout.record_start_recording, null);
        ImageView recordingIndicator=(ImageView) startView.findViewById(R.id.recording_indicator);
        mRecordingAmplitudeView=(ImageView) startView.findViewById(R.id.publish_record_image);
        mRecordIndicatorView=recordingIndicator;
        
        TextView clickTipView=(TextView) startView.findViewById(R.id.click_to_record_tip);
        Button startRecord=(Button) startView.findViewById(R.id.start_record);
        Chronometer recordTime=(Chronometer) startView.findViewById(R.id.record_time);
        View recordingView=startView.findViewById(R.id.recording);
        Runnable runnable=getStartAction(clickTipView, recordTime, recordingIndicator, startRecord, recordingView);
        startRecord.setTag(runnable);
        startRecord.setOnClickListener(this);
        initListener(startView, R.id.cancel, getCancelRecordAction());
        mSaveView=initListener(startView, R.id.certain, getSaveAction());
        return startView;
    }
    
    /**
     * Stores the action in the view's tag and sends the click through onClick; returns the view so
     * the caller can keep it.
     */
    private View initListener(View startView,int id,Runnable action){
    	View image = startView.findViewById(id);
    	image.setTag(action);
    	image.setOnClickListener(this);
		return image;
    }
    
    /**
     * Builds the playback view. The chronometer base is set to 0 to mark "not yet started" for
     * playAction. The seek bar maximum is the clip length in whole seconds, for example 7500 ms
     * gives 7. Calling onClick on the play button starts playback as soon as the view appears.
     */
    private View getPlayRecordView(String filePath){
        mPlayPath=filePath;
        View playView=mInflater.inflate(R.layout.record_play_pause, null);
        Chronometer recordTime=(Chronometer) playView.findViewById(R.id.record_time);
        recordTime.setBase(0);
        mRecordTimeView=recordTime;
        Button playButton=(Button) playView.findViewById(R.id.record_play_pause);
        playButton.setOnClickListener(this);
        SeekBar playProgress=(SeekBar) playView.findViewById(R.id.record_play_progress);
        mPlayProgressView=playProgress;
        int position=mAudioManager.getTime(filePath)/1000;
        playProgress.setMax(position);
        mIsStarted = false;
        mPauseTime = 0;
        mAudioManager.setPlayPath(filePath);
        mAudioManager.setOnCompetionListener(this);
        playButton.setTag(playAction(playButton, filePath));
        mPlayActionView=playButton;
        onClick(playButton);
        initListener(playView, R.id.record_delete, deleteAction());
        initListener(playView, R.id.cancel, cancelAction());
        return playView;
    }
    
    /**
     * Switches the view from the tip to the recording state, then waits half a second before
     * recording begins.
     */
    private Runnable getStartAction(final TextView clickTipView,final Chronometer timeView,final ImageView indicator,final Button start,final View recorddingView){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                clickTipView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
                start.setVisibility(View.GONE);
                recorddingView.setVisibility(View.VISIBLE);
                try {
                    Thread.sleep(500);//强制等待半秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mCycle must be true before the first STATE_RECORD message is posted, or the
                // blink loop would stop on its first tick.
                synchronized (mCycle) {
                    mCycle=true;
                    startRecord();
                    timeView.setBase(SystemClock.elapsedRealtime());
                    timeView.start();
                    mHandler.obtainMessage(STATE_RECORD,0,0).sendToTarget();
                }
            }
        };
        return run;
    }
    
    /**
     * Creates the sound directory with mkdir if it is missing, so only its last path level is
     * created. The file name is the current time in milliseconds with .mp3 appended. The amplitude
     * timer starts only if beginRecord succeeds, and any earlier timer is purged before it is
     * replaced.
     */
    private void startRecord(){
        File startFile=new File(Constant.Common.YOUJIAOSOUND_PATH);
        if(!startFile.exists()){
        	startFile.mkdir();
        }
        
        String targetPath=Constant.Common.YOUJIAOSOUND_PATH+"/"+System.currentTimeMillis()+".mp3";
        try {
            if(mAudioManager.beginRecord(targetPath)){
                mAudioManager.setOnInfoListener(this);
                if(mTimer!=null){
                    mTimer.purge();
                }
                mTimer=new Timer();
                mTimer.schedule(getTimerTask(), 0, 100);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Background thread that posts a progress tick once per second while mCycle is true; the
     * position does not advance while paused (mPauseTime is not 0). It ends when onCompletion or
     * onDismiss clears mCycle.
     */
    private void playRecord(){
        new Thread(new Runnable() {
            @Override
            public void run() {
            int poistion=0;
                synchronized (mCycle) {
                    mCycle=true;
                    while(mCycle){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(mPauseTime==0){
                            mHandler.obtainMessage(STATE_PLAY,++poistion,0).sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }
    
    /**
     * Discards the recording: stops the recorder, deletes the output file if its path is
     * non-empty, releases the recorder, drops the manager and timer, then closes the dialog.
     */
    private Runnable getCancelRecordAction(){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mCancelFlag=true;
                mAudioManager.stopRecord();
                String outPutFile = mAudioManager.getOutPutFile();
                Log.d("may","cancel path: "+outPutFile);
                if(!TextUtils.isEmpty(outPutFile)){
                	File file=new File(outPutFile);
                    file.delete();
                    Log.d("may","delete record");
                }
                mAudioManager.killMediaRecorder();
                mAudioManager=null;
                if(mTimer!=null){
                    mTimer.cancel();
                }
                close();
            }
        };
        return run;
    }
    
    /**
     * Saves the recording. If nothing is recording it just closes. A clip of 3000 ms or less is
     * rejected with a dialog and is not reported: 3000 ms is rejected and 3001 ms is accepted. A
     * longer clip is reported with state 3 and its path.
     */
    private Runnable getSaveAction(){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mCancelFlag=true;
                if(!mAudioManager.isRecording()){
                    if(mTimer!=null){
                        mTimer.cancel();
                    }
                    close();
                    return;
                }
                mAudioManager.stopRecord();
                String outPutFilePath = mAudioManager.getOutPutFile();
                int time = mAudioManager.getTime(outPutFilePath);
                boolean b=true;
                if(time<=3000){
                    b=false;
                }
                mAudioManager.killMediaRecorder();
                mAudioManager=null;
                if(!b){
                    Context context=mContext;
					LoginDialog del=new LoginDialog(context);
                    del.show();
                    del.setText(context.getResources().getString(R.string.record_time_more_than_3s));
                    del.setOnClickListener(null);
                }
                if(mMediaChangedListener!=null&&b){
                	O_PublishActivity.ItemHolder holder=new O_PublishActivity.ItemHolder();
                    holder.state=3;
                    holder.path=outPutFilePath;
                    mMediaChangedListener.onRecordChanged(holder);
                }
                mTimer.cancel();
                close();
            }
        };
        return run;
    }
    
    /**
     * Removes the clip: stops playback, deletes the file at the manager's output path, and reports
     * a holder with state 1 and no path.
     */
    private Runnable deleteAction(){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mCancelFlag=true;
                mAudioManager.stopPlayRecord();
                String path = mAudioManager.getOutPutFile();
                mAudioManager.releasePlayer();
                mAudioManager=null;
                if(!TextUtils.isEmpty(path)){
                	File file=new File(path);
                    file.delete();
                }
                if(mMediaChangedListener!=null){
                	O_PublishActivity.ItemHolder holder=new O_PublishActivity.ItemHolder();
                    holder.state=1;
                    mMediaChangedListener.onRecordChanged(holder);
                }
                close();
            }
        };
        return run;
    }
    
    /**
     * Closes playback but keeps the file, stopping the player first only if it is playing.
     */
    private Runnable cancelAction(){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mCancelFlag=true;
                if(mAudioManager.isPlaying()){
                    mAudioManager.stopPlayRecord();
                }
                mAudioManager.releasePlayer();
                mAudioManager=null;
                close();
            }
        };
        return run;
    }
    
    /**
     * The first run plays the file from the start and later runs resume it. A chronometer base of
     * 0 means fresh playback, so the progress thread and the chronometer start from now. Otherwise
     * the base is shifted by the time already played: with base 10000 and a pause at 14000, the
     * new base is now minus 4000, so the display continues from 4 s. The tag then becomes the
     * pause action.
     */
    private Runnable playAction(final View v,final String path){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if(mIsStarted){
                    mAudioManager.reStartPlaying();
                }else{
                    mIsStarted=true;
                    try {
                        mAudioManager.playRecord(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long base = mRecordTimeView.getBase();
                if(base==0){
                    playRecord();
                    mRecordTimeView.setBase(SystemClock.elapsedRealtime());
                    mRecordTimeView.start();
                }else{
                    long timeWhenStopped=mPauseTime-base;
                    mPauseTime=0;
                    mRecordTimeView.setBase(SystemClock.elapsedRealtime()-timeWhenStopped);
                    mRecordTimeView.start();
                }
                v.setTag(pauseAction(v));
                v.setBackgroundResource(R.drawable.notice_householder_but_sou_icon4);
            }
        };
        return run;
    }
    
    /**
     * Records the pause moment, which also halts the progress ticks. The play action it installs
     * passes a null path, which works only because mIsStarted is already true, so that action
     * resumes instead of opening the path.
     */
    private Runnable pauseAction(final View v){
        Runnable run = new Runnable() {
            public void run() {
                if(mAudioManager.isPlaying()){
                    mAudioManager.pausePlaying();
                }
                mRecordTimeView.stop();
                mPauseTime = SystemClock.elapsedRealtime();
                v.setTag(playAction(v,null));
                v.setBackgroundResource(R.drawable.notice_householder_but_sou_icon3);
            }
        };
        return run;
    }
    
    /**
     * Only keeps the context and inflater; the views and the media manager are created per show().
     */
    public O_RecordVoicePop(BaseActivity activity) {
        mContext=activity;
        mInflater =LayoutInflater.from(activity);
    }
    
    /**
     * Closes any dialog already open and creates a new MediaManager for each showing. A holder
     * with a non-empty path opens playback; otherwise recording.
     */
    public void show(O_PublishActivity.ItemHolder holder){
        dismiss();
        mAudioManager = new MediaManager();
        View v;
        if(holder!=null&&!TextUtils.isEmpty(holder.path)){
            v=getPlayRecordView(holder.path);
        }else{
            v=getStartRecordView();
        }
        Dialog popup = new Dialog(mContext,R.style.record_dialog);
        mPopup=popup;
        popup.setOnDismissListener(this);
        popup.setContentView(v);
        popup.setCanceledOnTouchOutside(false);
        popup.show();
    }
    
    public void setOnMediaChangedListener(OnRecordChangedListener l) {
        mMediaChangedListener=l;
    }
    
    /**
     * Safe to call repeatedly: it dismisses only a dialog that is showing, and it always clears
     * the reference.
     */
    public void dismiss(){
        if(mPopup!=null&&mPopup.isShowing()){
            mPopup.dismiss();
        }
        mPopup=null;
    }
    
    /**
     * Posts the dismiss to mHandler, so it runs after the current action has finished and can be
     * called from another thread.
     */
    private void close() {
        mHandler.post(new Runnable() {
            public void run() {
                dismiss();
            }
        });
    }
    
    /**
     * When the dialog closes in some other way (mCancelFlag false) while recording, the recorder
     * is stopped. In every other case where a manager exists, the player is stopped and released.
     * Then the cycle flag and the timer are reset for the next show().
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if(mAudioManager!=null){
            if(mAudioManager.isRecording()&&!mCancelFlag){
                mAudioManager.stopRecord();
            }else{
                mAudioManager.stopPlayRecord();
                mAudioManager.releasePlayer();
            }
        }
        mCancelFlag=false;
        synchronized (mCycle) {
            mCycle=false;
        }
        if(mTimer!=null){
            mTimer.cancel();
            mTimer.purge();
            mTimer=null;
        }
    }

    /**
     * Only views whose tag is a Runnable react; the action is posted rather than run here, so it
     * runs after the click handling returns.
     */
    @Override
    public void onClick(View v) {
        Object obj=v.getTag();
        if(obj instanceof Runnable){
            mHandler.post((Runnable)obj);
        }
    }
    
    /**
     * Lets callers close the dialog through the same posted path that the button actions use.
     */
    public void forceClose(){
        close();
    }
    
    /**
     * Resets the chronometer base to 0 so that the next play restarts the progress thread. The
     * button is re-armed with a play action that uses the stored path, because mIsStarted is now
     * false.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mRecordTimeView.stop();
        mRecordTimeView.setBase(0);
        mRecordTimeView.setText(R.string.reset_time);
        synchronized (mCycle) {
            mCycle=false;
        }
        mPlayProgressView.setProgress(0);
        mPlayActionView.setBackgroundResource(R.drawable.notice_householder_but_sou_icon3);
        mIsStarted = false;
        mPlayActionView.setTag(playAction(mPlayActionView,mPlayPath));
    }

    /**
     * When the recorder reaches its maximum duration, runs the same save action as the confirm
     * button.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            // 停止录制并保存
            mHandler.post((Runnable)mSaveView.getTag());
            break;
        }
    }
    
    /**
     * Called with state 3 and the file path after a successful save, and with state 1 after a
     * delete.
     */
    public interface OnRecordChangedListener{
        public void onRecordChanged(O_PublishActivity.ItemHolder item);
    }
}
