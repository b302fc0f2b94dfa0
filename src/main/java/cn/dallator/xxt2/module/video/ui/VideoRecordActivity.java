/*
 * Records an MP4 from the device camera with MediaRecorder and hands a VideoInfo describing the
 * file to VideoFormActivity. onCreate checks the Vitamio libraries and the upload address, then
 * init wires the views and initCamera picks a preview size and builds a SurfaceView; its
 * surfaceCreated callback starts the preview. The record button's tag switches between startRecord
 * and stopRecord. When starting fails, the camera is rebuilt with the next untried size, and
 * setCameraHolder clicks the button again until the tries exceed the number of supported sizes. A
 * size that records is saved through VideoUtils.setRecordSize so later launches skip the search.
 */
package cn.dallator.xxt2.module.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;

import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.module.video.Storage;
import cn.dallator.xxt2.module.video.VideoUtils;
import cn.dallator.xxt2.module.video.pojos.VideoInfo;
import cn.dallator.xxt2.utils.MediaManager;
import cn.dallator.xxt2.utils.debug.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class VideoRecordActivity extends BaseActivity implements
		SurfaceHolder.Callback, OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Limit in milliseconds (600000), used both as the recorder's max duration and as the end of
	 * the chronometer's blinking window.
	 */
	private static final int TEN_MINUTES = 10 * 60 * 1000;

	/*
	 * 提前30s开始提示
	 */
	private static final int TEN_MINUTES_NEARLY = TEN_MINUTES - 30 * 1000;

	private SurfaceView mSurfaceview;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private View mStartRecordView;
	private View mRecordTimeParentView;
	private Chronometer mChronometerView;
	private SeekBar mCameraFocus;
	private View mFlashView;

	private PhoneOrientationEventListener mOrientationEventListener;

	private int mOrientation = -1;
	/**
	 * Video encoding bit rate in bits per second, passed unchanged to setVideoEncodingBitRate in
	 * setProfile.
	 */
	private int mBitRateBase = 1100000;

	private String mPath;

	private String mThumbPath;

	/**
	 * Copied into VideoInfo.progress for every recording built in stopMediaRecorder.
	 */
	private int mProgressValue = 10;

	/**
	 * Size chosen by initCamera; used both as the recorder's video size and as the width and
	 * height reported in VideoInfo.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * True only between a successful MediaRecorder.start and the next stopMediaRecorder, so stop()
	 * is only called on a started recorder.
	 */
	private boolean mIsStartRecorded;

	/**
	 * Read from the "flag_data" extra; when true a finished recording goes through back2Form
	 * instead of launchVideoForm.
	 */
	private boolean mIsRerecord;

	/**
	 * Set when startRecord fails; makes setCameraHolder retry recording automatically once the
	 * rebuilt preview is running.
	 */
	private boolean mNeedFindFitSize;

	/**
	 * Every size initCamera chooses is appended here, so findFitSize skips sizes already tried;
	 * the list grows across retries.
	 */
	private LinkedList<Size> mUnspportSize = new LinkedList<Size>();

	/**
	 * Number of supported preview sizes and number of searches done; setCameraHolder stops
	 * retrying once the search count exceeds the size count.
	 */
	private int mAllSizeNums;
	private int mTryCount;

	/**
	 * Size saved from an earlier successful recording; -1 means none is known and initCamera must
	 * search.
	 */
	private int mUsedWidth = -1;
	private int mUsedHeight = -1;

	/**
	 * Camera's preview size as first read, captured once before any setPreviewSize, and used when
	 * no size passes either filter.
	 */
	private Size mDefaultSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on for the whole recording session; set before super.onCreate so the
		// window flags are in place before content is created.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		try {
			// A failed library check returns before any layout or camera setup; an exception from
			// the check is only logged and setup continues.
			if (!LibsChecker.checkVitamioLibs(this)) {
				Log.w("may", "vitamio libs check failure.");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_video_record);
		Log.d("may", "host: "
				+ mPreHelper.getVideoUploadAddressById(getCurrentIdentityId()));
		// Without an upload address for the current identity the activity closes before any camera
		// is opened.
		if (CommonUtils.isEmpty(mPreHelper
				.getVideoUploadAddressById(getCurrentIdentityId()))) {
			Log.w("may", "no upload host.");
			finish();
		} else {
			mOrientationEventListener = new PhoneOrientationEventListener(this);
			mIsRerecord = getIntent().getBooleanExtra("flag_data",
					false);
			init();
		}
	}

	private void init() {
		mStartRecordView = findViewById(R.id.rec_start);
		mStartRecordView.setOnClickListener(this);
		mFlashView = findViewById(R.id.enable_record_flash);
		mFlashView.setOnClickListener(this);
		mFlashView.setBackgroundResource(R.drawable.rec_flash_lamp_on);
		mFlashView.setTag(true);
		mRecordTimeParentView = findViewById(R.id.record_time);
		mChronometerView = (Chronometer) findViewById(R.id.duration);
		// The tag stores the Runnable that toggles the time panel, so the tick listener can post
		// it.
		mChronometerView.setTag(actionchangedVisible());
		mChronometerView
				.setOnChronometerTickListener(new OnChronometerTickListener() {

					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// Elapsed ms since recording began; between 570000 and 600000 each tick
						// toggles the panel and posts a second toggle 500 ms later, e.g. at 575000
						// it hides and reappears half a second later, so it blinks.
						long time = SystemClock.elapsedRealtime()
								- chronometer.getBase();
						if (time > TEN_MINUTES_NEARLY && time < TEN_MINUTES) {
							showVisible();
							mChronometerView.postDelayed(
									(Runnable) mChronometerView.getTag(), 500);
						}
					}
				});
		mCameraFocus = (SeekBar) findViewById(R.id.camera_focus);
		mCameraFocus.setOnSeekBarChangeListener(this);

		// A stored size lets initCamera skip the supported-size search.
		Rect r = VideoUtils.getRecordSize(this);
		if (r != null) {
			mUsedWidth = r.width();
			mUsedHeight = r.height();
		}

		startCamera();
	}

	/**
	 * 切换录制时间的显示状态,在main线程中执行
	 */
	private Runnable actionchangedVisible() {
		return new Runnable() {

			@Override
			public void run() {
				showVisible();
			}
		};
	}

	/**
	 * Flips between GONE and VISIBLE; any state other than GONE, including INVISIBLE, becomes
	 * GONE.
	 */
	void showVisible() {
		int visible = mRecordTimeParentView.getVisibility();
		if (visible == View.GONE) {
			mRecordTimeParentView.setVisibility(View.VISIBLE);
		} else {
			mRecordTimeParentView.setVisibility(View.GONE);
		}
	}

	private void startCamera() {
		try {
			// A camera that can't be opened shows a toast and closes the activity.
			initCamera();
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.camera_unable);
			finish();
		}
	}

	private void initCamera() throws IOException {
		Log.i("may", "VideoRecordActivity, initCamera.");
		// An existing camera is reused, which is the case after startRecord's reconnect; otherwise
		// Camera.open is tried and a null result is turned into an IOException.
		if (null == mCamera) {
			try {
				mCamera = Camera.open();
				if (mCamera == null) {
					throw new IOException("init camera failed.");
				}
				mCamera.setDisplayOrientation(0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("failed to open camera.");
			}
		}
		///如果有存，那么就不排序了
		Size size;
		Parameters params = mCamera.getParameters();
		// A stored size is written into the Size object from getPreviewSize and applied without
		// checking it against the supported list.
		if (mUsedWidth != -1 && mUsedHeight != -1) {
			size = params.getPreviewSize();
			size.width = mUsedWidth;
			size.height = mUsedHeight;
		} else {
			// Each search counts toward the retry limit checked in setCameraHolder.
			mTryCount++;
			final float rateWide = 16.0f / 9.0f;
			final float rateNormal = 4.0f / 3.0f;
			List<Size> sizes = params.getSupportedPreviewSizes();
			mAllSizeNums = sizes.size();
			///默认
			if (mDefaultSize == null) {
				mDefaultSize = params.getPreviewSize();
			}
			///可用的
			List<Size> pres = new LinkedList<Size>();
			float rate = rateWide;
			// First 16:9 sizes with height strictly between 400 and 720 (960x540 passes, 1280x720
			// does not), then 4:3 with height between 400 and 600 (640x480 passes), then the
			// default size; pres.get(0) is the shortest candidate.
			findFitSize(sizes, 720, 400, rate, pres, mUnspportSize);
			if (pres.isEmpty()) {
				rate = rateNormal;
				findFitSize(sizes, 600, 400, rate, pres, mUnspportSize);
				//如果依旧为空，那么考虑默认的
				if (pres.isEmpty()) {
					size = mDefaultSize;
				} else {
					size = pres.get(0);
				}
			} else {
				size = pres.get(0);
			}
		}
		mWidth = size.width;
		mHeight = size.height;
		// Marks the chosen size as tried so a later search after a failed start excludes it.
		mUnspportSize.add(size);
		params.setPreviewSize(size.width, size.height);
		// Flash state lives in the flash button's tag, which starts as true, so a rebuilt camera
		// keeps the user's last choice.
		if ((Boolean) mFlashView.getTag()) {
			params.setFlashMode(Parameters.FLASH_MODE_TORCH);
		} else {
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
		}
		if (params.isZoomSupported()) {
			mCameraFocus.setMax(params.getMaxZoom());
		} else {
			mCameraFocus.setVisibility(View.GONE);
		}
		// If the camera rejects the parameters the activity closes and no surface is built.
		try {
			mCamera.setParameters(params);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			ToastUtil.showToast(this, R.string.set_params_failure);
			return;
		}
		Rect fitSize = VideoUtils.computeFitSize(this, size.width, size.height);
		LinearLayout parent = (LinearLayout) findViewById(R.id.container);
		// The SurfaceView is recreated on every call, so each rebuild gets a fresh surface whose
		// surfaceCreated callback restarts the preview through setCameraHolder.
		if (parent.getChildCount() > 0) {
			parent.removeAllViews();
		}
		LayoutParams lp = new LayoutParams(fitSize.width(), fitSize.height());
		mSurfaceview = new SurfaceView(this);
		parent.addView(mSurfaceview, lp);
		SurfaceHolder holder = mSurfaceview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 按高度范围和宽高比筛选预览尺寸
	 * 
	 * @param pres 可用的
	 * @param unspports 不可用的
	 */
	private void findFitSize(List<Size> sizes, int maxH, int minH, float rate,
			List<Size> pres, LinkedList<Size> unspports) {
		for (Size size : sizes) {
			int h = size.height;
			// A size passes when its height lies strictly inside the bounds and width/height is
			// within 0.001 of the ratio; e.g. 800x480 gives 1.667 and fails the 4:3 test.
			if (h < maxH && h > minH) {
				float current = (float) size.width / h;
				boolean ok = Math.abs(current - rate) < 0.001f;
				if (ok) {
					boolean unspport = false;
					// Sizes are compared by value, since tried sizes are distinct Size objects.
					for (Size us : unspports) {
						if (size.width == us.width && size.height == us.height) {
							unspport = true;
							break;
						}
					}
					if (!unspport) {
						// A candidate is inserted before the first entry with a greater height;
						// one not shorter than any entry is not added, so pres stays in ascending
						// height order.
						if (pres.isEmpty()) {
							pres.add(size);
						} else {
							///升序
							for (Size inneritem : pres) {
								if (h < inneritem.height) {
									int position = pres.indexOf(inneritem);
									pres.add(position, size);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	private void setCameraHolder(SurfaceHolder holder) throws IOException {
		Log.i("may", "VideoRecordActivity, setCameraHolder. flag: "
				+ mNeedFindFitSize);
		mCamera.setPreviewDisplay(holder);
		mCamera.startPreview();
		final Context activity = this;
		// After 400 ms, if a start has failed, waits another 200 ms on the main thread and clicks
		// record to retry with the new size; once the search count exceeds the supported-size
		// count it shows an error and closes.
		mStartRecordView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mNeedFindFitSize) {
					if (mTryCount <= mAllSizeNums) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mStartRecordView.performClick();
					} else {
						ToastUtil.showToast(activity, R.string.record_error);
						finish();
					}
				}
			}
		}, 400);
	}

	private void initRecorder() {
		Log.i("may", "VideoRecordActivity, initRecorder.");
		if (null == mCamera) {
			Log.e("may", "initRecorder: camera is null.");
			return;
		}
		if (null == mMediaRecorder) {
			mMediaRecorder = new MediaRecorder();
		}
		// The camera must be unlocked before MediaRecorder can take it; release locks it again.
		mCamera.unlock();
		mMediaRecorder.setCamera(mCamera);
		mMediaRecorder.setMaxDuration(TEN_MINUTES);
		// On info code 800 the record button is clicked programmatically, and since its tag is
		// true this runs the stop path.
		mMediaRecorder.setOnInfoListener(new OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				switch (what) {
				case 800:
					mStartRecordView.performClick();
					break;
				}
			}
		});
		// Sources must be set before setProfile sets the output format and encoders, which
		// MediaRecorder requires in that order.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		setProfile(mWidth, mHeight);
		mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
		// Each recording gets a file named by the current time in milliseconds.
		mPath = initPath() + "/" + System.currentTimeMillis() + ".mp4";
		mMediaRecorder.setOutputFile(mPath);
		// Prepare failures are only logged; the following start() then throws and startRecord's
		// recovery path runs.
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setProfile(int width, int height) {
		mMediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoFrameRate(30);
		mMediaRecorder.setVideoSize(width, height);
		int bitRate = mBitRateBase;
		mMediaRecorder.setVideoEncodingBitRate(bitRate);
		//设置编码
		mMediaRecorder
				.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder
				.setAudioChannels(1);
		mMediaRecorder
				.setAudioSamplingRate(48000);
		mMediaRecorder
				.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// Caps the file at free space minus 50,000,000 bytes; e.g. 2,000,000,000 bytes free gives
		// a 1,950,000,000-byte limit.
		long maxSpace = Storage.getAvailableSpace();
		maxSpace = maxSpace - 50 * 1000 * 1000;
		mMediaRecorder.setMaxFileSize(maxSpace);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rec_start:
			recordChecked(v);
			break;
		case R.id.rec_zoom_plus:
			// The zoom buttons step the seek bar by one; setProgress also fires onProgressChanged,
			// which applies the same zoom.
			mCameraFocus.setProgress(mCameraFocus.getProgress() + 1);
			mCameraFocus.setThumbOffset(mCameraFocus.getProgress());
			zoom(mCameraFocus.getProgress());
			break;
		case R.id.rec_zoom_minus:
			mCameraFocus.setProgress(mCameraFocus.getProgress() - 1);
			mCameraFocus.setThumbOffset(mCameraFocus.getProgress());
			zoom(mCameraFocus.getProgress());
			break;
		case R.id.enable_record_flash:
			// The tag holds the current flash state; the new value is applied to the camera right
			// away and reused by initCamera on rebuild.
			boolean enabled = (Boolean) v.getTag();
			if (enabled) {
				Parameters params = mCamera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(params);
				v.setTag(false);
				v.setBackgroundResource(R.drawable.rec_flash_lamp_off);
			} else {
				Parameters params = mCamera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
				v.setTag(true);
				v.setBackgroundResource(R.drawable.rec_flash_lamp_on);
			}
			break;
		}
	}

	private void recordChecked(View v) {
		// A null or false tag starts recording and true stops it, so each click alternates between
		// the two.
		Object value = v.getTag();
		if (value == null) {
			v.setTag(true);
			startRecord();
		} else if ((Boolean) value) {
			v.setTag(false);
			VideoInfo info = stopRecord();
			if (info == null) {
				ToastUtil.showToast(this, R.string.record_failure);
				finish();
			} else {
				if (mIsRerecord) {
					back2Form(info);
				} else {
					launchVideoForm(info);
				}
				// Clearing the tag after a successful stop lets the next click start a new
				// recording.
				reset(v);
			}

		} else {
			v.setTag(true);
			startRecord();
		}
	}

	private void launchVideoForm(VideoInfo info) {
		Intent intent = new Intent(this, VideoFormActivity.class);
		checkThumbPath(info);
		intent.putExtra("flag_data", info);
		startActivity(intent);
		finish();
	}

	private void reset(View v) {
		v.setTag(null);
	}

	private void back2Form(VideoInfo info) {
		Intent data = new Intent(this, VideoFormActivity.class);
		data.putExtra("flag_data", info);
		checkThumbPath(info);
		// Sets the result for the caller and also starts the form activity with the same data.
		setResult(RESULT_OK, data);
		startActivity(data);
		finish();
	}

	private void checkThumbPath(VideoInfo info) {
		// A thumbnail is extracted only when the info has no thumbnail path yet.
		if (TextUtils.isEmpty(info.thumbPath)) {
			saveFirstFrame(info);
		}
	}

	/**
	 * 保存视频的第一帧
	 */
	private void saveFirstFrame(VideoInfo info) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever(this);
		FileOutputStream fin = null;
		try {
			mmr.setDataSource(info.path);
			// Grabs one frame at time 1000000; if none is returned, thumbPath stays empty and
			// nothing is written.
			Bitmap frame = mmr.getFrameAtTime(1000000);
			if (frame == null) {
				return;
			}
			String currentThumbPath = getCurrentThumbPath();
			// The path is assigned before the file is written, so it stays set even if writing
			// fails.
			info.thumbPath = currentThumbPath;
			fin = new FileOutputStream(currentThumbPath);
			frame.compress(Bitmap.CompressFormat.JPEG, 80, fin);
			fin.flush();
			fin.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void startRecord() {
		Log.d("may", "start record.");
		try {
			initRecorder();
			mMediaRecorder.start();
			mChronometerView.setBase(SystemClock.elapsedRealtime());
			mChronometerView.start();
			mIsStartRecorded = true;
			// The size is saved only when none was stored, i.e. after a search found one that
			// records.
			if (mUsedWidth == -1 && mUsedHeight == -1) {
				VideoUtils.setRecordSize(this, mWidth, mHeight);
			}
		} catch (Exception e) {
			Log.e("may", "VideoRecordActivity, startRecord error.");
			e.printStackTrace();
			// On failure the stored size is cleared so initCamera searches again, the camera is
			// reconnected, and startCamera builds a new surface whose callback triggers the retry
			// click.
			mNeedFindFitSize = true;
			mUsedWidth = -1;
			mUsedHeight = -1;
			if (null != mCamera) {
				mCamera.stopPreview();
				try {
					mCamera.reconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			reset(mStartRecordView);
			startCamera();
			mMediaRecorder.reset();
		}
	}

	private VideoInfo stopRecord() {
		Log.d("may", "stop record.");
		return stopMediaRecorder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Enabled here and disabled in onStop, so orientation is tracked only while the activity
		// is visible.
		mOrientationEventListener.enable();
		Log.d("may", "onResume.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		mOrientationEventListener.disable();
		// The camera and recorder are given up whenever the activity leaves the screen; onRestart
		// reopens the camera.
		release();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing the tag makes the next click start a recording even if one was running when the
		// activity stopped.
		reset(mStartRecordView);
		startCamera();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
		// Ends the whole process after the camera and recorder are released.
		System.exit(0);
	}

	private void release() {
		Log.i("may", "VideoRecordActivity release.");
		// A recording still running here is stopped and its file deleted; a recording already
		// finished through stopRecord has cleared mPath, so its file is kept.
		VideoInfo stop = stopMediaRecorder();
		if (null != mCamera) {
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
		if (stop != null && !TextUtils.isEmpty(stop.path)) {
			new File(stop.path).delete();
		}
	}

	private VideoInfo stopMediaRecorder() {

		if (mChronometerView != null) {
			mChronometerView.stop();
		}
		VideoInfo info = null;
		if (mMediaRecorder != null) {
			if (mIsStartRecorded) {
				mIsStartRecorded = false;
				try {
					// stop() throws when no valid data was recorded; the partial file is then
					// deleted and mPath cleared, so no VideoInfo is built.
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
					new File(mPath).delete();
					mPath = null;
				}
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
			// mPath is cleared after building the info, so a second call returns null instead of
			// reporting the same file again.
			if (!TextUtils.isEmpty(mPath)) {
				info = new VideoInfo();
				info.width = mWidth;
				info.height = mHeight;
				info.duration = MediaManager.getDuration(mPath);
				info.path = mPath;
				info.thumbPath = mThumbPath;
				info.size = new File(mPath).length();
				info.length = VideoUtils.getFitLen(info.size);
				info.dr = VideoUtils.switchDuration(info.duration);
				info.progress = mProgressValue;
				info.date = System.currentTimeMillis();
				mPath = null;
			} else {
				info = null;
			}
		}
		return info;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Kept for initRecorder, which points the recorder's preview at this surface.
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("may", "surface create.");
		mSurfaceHolder = holder;
		try {
			setCameraHolder(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("may", "surface destroy.");
	}

	/**
	 * Uses the external storage directory when it is mounted, otherwise the app's internal files
	 * directory; directories are created on demand.
	 */
	private String initPath() {
		String path;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			File videoPath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "/youteach/xxt2/video/");
			videoPath.mkdirs();
			path = videoPath.getAbsolutePath();
		} else {
			File videoPath = new File(getFilesDir().getAbsolutePath(), "/video");
			videoPath.mkdirs();
			path = videoPath.getAbsolutePath();
		}

		return path;
	}

	private String getThumbPath() {
		File path = new File(initPath(), "thumb");
		if (!path.exists()) {
			path.mkdirs();
		}
		return path.getAbsolutePath();
	}

	private class PhoneOrientationEventListener extends OrientationEventListener {

		public PhoneOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			// Updates mOrientation only when roundOrientation snaps to a new quadrant.
			int newOrientation = roundOrientation(orientation, mOrientation);

			if (mOrientation != newOrientation) {
				mOrientation = newOrientation;
			}
		}
	}

	/**
	 * Changes orientation only when the reading is at least 50 degrees from the last one (measured
	 * across the 0/360 wrap), then snaps to the nearest multiple of 90; e.g. history 0 and reading
	 * 320 give a distance of 40 and keep 0, while history -1 and reading 350 give (395/90)*90 %
	 * 360 = 0.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation = false;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 50);
		}
		if (changeOrientation) {
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		Log.d("may",
				"camera zoom, max: " + mCamera.getParameters().getMaxZoom()
						+ ", current: " + progress);
		zoom(progress);
	}

	/**
	 * Sets the zoom level and restarts the preview.
	 */
	private void zoom(int zoom) {
		Parameters params = mCamera.getParameters();
		params.setZoom(zoom);
		mCamera.setParameters(params);
		mCamera.startPreview();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		Log.i("may",
				"camera zoom, max: " + mCamera.getParameters().getMaxZoom()
						+ ", current: " + progress);
		mCamera.getParameters().setZoom(progress);
	}

	/**
	 * Thumbnails go into a "thumb" subfolder of the video directory, named by the current time in
	 * milliseconds.
	 */
	private String getCurrentThumbPath() {
		StringBuilder sb = new StringBuilder(128);
		sb.append(getThumbPath());
		sb.append("/");
		sb.append(System.currentTimeMillis());
		sb.append(".jpg");
		return sb.toString();
	}
}
