/*
 * Plays one video whose path, title, like count and video id arrive as intent extras, using a
 * Vitamio VideoView, and lets the viewer like the video once per stored preference key. onCreate
 * checks the Vitamio libraries, then initView binds widgets and initData reads the extras and
 * wires the player callbacks. A like click sends a request through VideoBiz, and the reply comes
 * back through resolveResultData, which updates the count, the preference and the isgoood flag.
 * Completion, the top-bar button and the Back key all go through backResult, which returns the
 * video id and isgoood to the caller and finishes.
 */
package cn.dallator.xxt2.view.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.video.activity.VideoListActivity;
import cn.dallator.xxt2.module.video.biz.VideoBiz;
import cn.dallator.xxt2.module.video.pojos.result.SuccessResult;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayer extends BaseActivity implements 
		View.OnClickListener, MediaController.OnHiddenListener,
		MediaController.OnShownListener,MediaPlayer.OnInfoListener, 
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, 
		MediaController.OnSeekChangeListener {

	private ImageButton  startBtn, pauseBtn,praise_btn;
	private Button top_bar_left_btn;
	private VideoView mVideoView;
	private TextView fileNameTv, downloadRateView, loadRateView,praise_txt;
	private boolean isStart;
	private ProgressBar pb;
	private ProgressDialog notiDialog;
	private RelativeLayout video_top_bar;
	private String path = "";
	private String title="";
	/**
	 * Like count shown beside the praise text, parsed from the "count" extra and raised by one on
	 * a successful like.
	 */
	private int GoodCount=0;
	private int vid=0;
	private VideoBiz biz;
	private String mCurrentIdentityId;
	private boolean isclickgood=false;
	private String mSelectType;
	private PreferencesHelper helper;
    /**
     * Set only when a like request succeeds in this session; backResult sends it back to the
     * caller.
     */
    private boolean isgoood=false;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If the Vitamio check fails the activity returns before any layout is set, so none of the
		// views or player listeners below exist.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.videoview);
		initView();
		initData();
	}
	private void initView() {
		startBtn = (ImageButton)this.findViewById(R.id.startBtn);
		pauseBtn = (ImageButton)this.findViewById(R.id.pauseBtn);
		startBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setVideoLayout(2,1);
		fileNameTv = (TextView) findViewById(R.id.media_file_name);
		video_top_bar= (RelativeLayout) findViewById(R.id.video_top_bar);
		top_bar_left_btn=(Button) findViewById(R.id.top_bar_left_btn);
		top_bar_left_btn.setOnClickListener(this);
		pb = (ProgressBar) findViewById(R.id.probar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		// The progress dialog is shown at once and stays up until buffering ends or a seek
		// completes.
		notiDialog = new ProgressDialog(this);
		notiDialog.show();

		// The progress bar and rate labels start hidden; onBufferingUpdate still writes the
		// percentage into loadRateView.
		pb.setVisibility(View.GONE);
		downloadRateView.setVisibility(View.GONE);
		loadRateView.setVisibility(View.GONE);
		praise_btn=(ImageButton)this.findViewById(R.id.praise_btn);
		praise_btn.setOnClickListener(this);
		praise_txt=(TextView)this.findViewById(R.id.praise_txt);
	}

	private void initData() {
		biz=new VideoBiz();
		mCurrentIdentityId = getCurrentIdentityId();
        helper = new PreferencesHelper(this);
        mSelectType = helper.getString("select_type", "");
		path=getIntent().getStringExtra("path");
		title=getIntent().getStringExtra("title");
		// Integer.parseInt throws NumberFormatException if the count or vid extra is non-numeric;
		// null or empty leaves the default 0.
		String s_good=getIntent().getStringExtra("count");
		if(s_good!=null && !"".equals(s_good)){
			GoodCount=Integer.parseInt(s_good);
		}
		String s_vid=getIntent().getStringExtra("vid");
		if(s_vid!=null && !"".equals(s_vid)){
			vid=Integer.parseInt(s_vid);
		}
		// The liked flag is keyed by vid, "000" and the stored select type, so helper and
		// mSelectType must be read first; for example vid 42 with type "t" reads "42000t".
		isclickgood=helper.getBoolean(vid+"000"+mSelectType, false);
		// Already liked: show the count text instead of the button so the video cannot be liked
		// again from this screen.
		if(isclickgood){
			praise_txt.setVisibility(View.VISIBLE);
			praise_txt.setText(GoodCount+"赞");
		}else{
			praise_btn.setVisibility(View.VISIBLE);
			praise_btn.setVisibility(View.VISIBLE);
		}
		
		if (title!=null) {
			fileNameTv.setText(title);
		}
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				System.out.println("播放完毕");
				backResult();
			}
		});
		// An empty or missing path shows a toast and skips player setup, leaving the screen with
		// no video loaded.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(VideoPlayer.this, "不能播放此视频地址", Toast.LENGTH_LONG).show();
			return;
		} else {
			mVideoView.setVideoPath(path);
			// The controller must be attached before getMediaController() is used for the hidden
			// and shown listeners on the next lines.
			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();
			mVideoView.getMediaController().setOnHiddenListener(this);
			mVideoView.getMediaController().setOnShownListener(this);
			mVideoView.setOnInfoListener(this);
			mVideoView.setVideoQuality(-16);
			mVideoView.setOnSeekCompleteListener(this);
			mVideoView.setOnSeekChangeListener(this);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.setBufferSize(512);
					mediaPlayer.setPlaybackSpeed(1.0f);
				}
			});
			
		}
	
	}

	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);
		// Only SuccessResult replies are handled; any other result type falls through after the
		// base class handling.
		if(result instanceof SuccessResult){
              SuccessResult successResult=(SuccessResult) result;
              // Result 0 counts as a new like: for example a count of 5 becomes "6赞", and the
              // preference key is stored so later openings show the text instead of the button.
              if(successResult.Result==0){
            	   GoodCount+=1;
       			   praise_txt.setText(GoodCount+"赞");
              	   helper.setBoolean(vid+"000"+mSelectType, true);
              	   isgoood=true;
              }else if(successResult.Result==-23){
            	  helper.setBoolean(vid+"000"+mSelectType, true);
       			  praise_txt.setText(GoodCount+"赞");
            	   ToastUtil.showMessage(this, "您已经点过赞了");
              }else{
            	   praise_txt.setText(GoodCount+"赞");
              }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.praise_btn:
			// The button is hidden before the request returns, so the text shows whatever it last
			// held until resolveResultData sets the count.
			praise_txt.setVisibility(View.VISIBLE);
			praise_btn.setVisibility(View.GONE);
			biz.updateGoodcount(vid,mCurrentIdentityId,this);
			break;
		case R.id.top_bar_left_btn:
			backResult();
			break;
		case R.id.startBtn:
			mVideoView.start();
			startBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.pauseBtn:
			mVideoView.pause();
			pauseBtn.setVisibility(View.GONE);
			startBtn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the caller always receives the result bundle instead of a plain
		// cancel.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backResult();
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called from playback completion, the top-bar button and the Back key. It always sets result
	 * code VideoListActivity.TO_PLAY_VIDEO, with vid converted to a String, and then finishes.
	 */
	private void backResult(){
		   Intent intent=new Intent();
		   Bundle bundle=new Bundle();
		   bundle.putBoolean("isgoood", isgoood);
		   bundle.putString("vid", vid+"");
		   intent.putExtras(bundle);
		   setResult(VideoListActivity.TO_PLAY_VIDEO, intent);
		   finish();
	}
	/**
	 * The top bar follows the media controller: it hides and shows in step with the controller.
	 */
	@Override
	public void onHidden() {
		video_top_bar.setVisibility(View.GONE);
	}

	@Override
	public void onShown() {
		video_top_bar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent+"%");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			System.out.println("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			System.out.println("MEDIA_INFO_NOT_SEEKABLE");
			break;
		case 1:
			System.out.println("CACHE_TYPE_NOT_AVAILABLE");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			System.out.println("MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case 2:
			System.out.println("CACHE_TYPE_UPDATE");
			break;
		case 3:
			System.out.println("CACHE_TYPE_SPEED");
			break;
		// Buffering start pauses playback only if it is playing; isStart is set but not read
		// elsewhere in this class.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			System.out.println("緩存開始");
			isStart=true;
			if(mVideoView.isPlaying()){
				mVideoView.pause();
			}
			break;
		// Buffering end starts playback and dismisses the loading dialog shown since initView.
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			System.out.println("緩存結束");
			mVideoView.start();
			if(notiDialog!=null)
			notiDialog.dismiss();
			break;
		
		default:
			break;
		}
		// Returning true reports every info code as handled, including ones not matched above.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(notiDialog!=null && notiDialog.isShowing())
		notiDialog.dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		
	}

	/**
	 * The loading dialog is shown while the seek bar is dragged and is dismissed by
	 * onSeekComplete.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		if(notiDialog!=null)
		notiDialog.show();
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		
	}
}
