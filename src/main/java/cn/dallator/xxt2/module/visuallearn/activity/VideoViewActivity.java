/*
 * Plays a teaching video that is found by name. onCreate takes the name from the "myClass" extra,
 * shows it as the title and starts a searchvideolist query for the current identity.
 * resolveResultData picks a URL from the reply, and play wires up a MediaController and listeners
 * before setting the URI. mStateTv shows each stage and is hidden once the player is prepared.
 */
package cn.dallator.xxt2.module.visuallearn.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.video.biz.VideoBiz;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;
import cn.dallator.xxt2.module.visuallearn.pojo.VisualSelectTerm;

/**
 * 教学视频播放。"myClass" 传入的资源选择项只带视频名称（teacher_video_tv，没有时用 subtermTitle），
 * 按名称在学校视频库中搜索（searchvideolist），播放标题与名称相同的视频，没有相同的则播放第一个可用的结果。
 */
public class VideoViewActivity extends BaseActivity {

	private VideoView mVideoView;
	private TextView mStateTv;
	private String mVideoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		mVideoView = (VideoView) findViewById(R.id.video_view_vv);
		mStateTv = (TextView) findViewById(R.id.video_view_state);

		VisualSelectTerm trem = (VisualSelectTerm) getIntent()
				.getSerializableExtra("myClass");
		if (trem != null) {
			// An empty teacher_video_tv falls back to subtermTitle. A missing extra leaves
			// mVideoName null, which the empty check below catches.
			mVideoName = !TextUtils.isEmpty(trem.getTeacher_video_tv()) ? trem
					.getTeacher_video_tv() : trem.getSubtermTitle();
		}
		setTopTitle(TextUtils.isEmpty(mVideoName) ? "教学视频" : mVideoName);

		if (TextUtils.isEmpty(mVideoName)) {
			showState("没有指定教学视频");
			return;
		}
		showState("正在查找视频...");
		// 0 for a parent identity, 1 for any other.
		int userType = isCurrentParentIdentity() ? 0 : 1;
		// The activity itself is the callback, so the reply arrives in resolveResultData.
		new VideoBiz().getSearchVideoList(userType, getCurrentIdentityId(),
				mVideoName, this);
	}

	@Override
	public void resolveResultData(IResult result) {
		super.resolveResultData(result);
		if (result instanceof VideoResult) {
			VideoResult videoResult = (VideoResult) result;
			String url = null;
			// A non-zero Result or a null list skips the search and ends in the not-found message.
			if (videoResult.Result == 0 && videoResult.Videolist != null) {
				for (VideoResult.VideoInfo info : videoResult.Videolist) {
					if (TextUtils.isEmpty(info.Vurl)) {
						continue;
					}
					// An exact title match wins and stops the loop; until then, the first entry
					// with a URL is kept as a fallback. Example: entries [no URL, "B", name] give
					// the third entry's URL, while [no URL, "B", "C"] give B's. mVideoName is
					// non-null here because the request is only sent when it is not empty.
					if (mVideoName.equals(info.Vtitle)) {
						url = info.Vurl;
						break;
					}
					if (url == null) {
						url = info.Vurl;
					}
				}
			}
			if (url == null) {
				showState("没有找到该教学视频");
			} else {
				play(url);
			}
		}
	}

	private void play(String url) {
		showState("正在加载视频...");
		MediaController controller = new MediaController(this);
		controller.setAnchorView(mVideoView);
		mVideoView.setMediaController(controller);
		// The listeners are set before setVideoURI, because preparation starts with the URI and
		// must reach them.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mStateTv.setVisibility(View.GONE);
				mVideoView.start();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showState("视频无法播放");
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.requestFocus();
	}

	private void showState(String text) {
		mStateTv.setText(text);
		mStateTv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// Pauses only while playing, so a video that is still loading or already stopped is left
		// alone.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the activity ends.
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
