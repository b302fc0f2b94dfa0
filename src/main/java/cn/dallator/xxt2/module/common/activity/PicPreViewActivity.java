/*
 * Shows one picture full screen in a zoomable view. The picture comes from a local path in the
 * intent or, failing that, is downloaded by key and type through an ImageFetcher. initData picks
 * the source, and a ready file goes to the handler's DECODE_IMAGE branch, which decodes it on a
 * worker thread and then sends message 0 to put the bitmap on screen. Downloads report back
 * through onDownload and onFinish: a finish re-enters the decode step, while a failure stores a
 * retry action and state 4 as view tags, which a tap on the reload image reads back. The save
 * button copies the current file into DCIM on external storage.
 */
package cn.dallator.xxt2.module.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dallator.framework.cache.LocalCache;
import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.framework.activity.BaseActivity;
import cn.dallator.xxt2.utils.debug.ToastUtil;
import cn.dallator.xxt2.utils.download.DownloadView;
import cn.dallator.xxt2.utils.download.ImageCache;
import cn.dallator.xxt2.utils.download.ImageFetcher;
import cn.dallator.xxt2.utils.image.AsyncImageLoader;
import cn.dallator.xxt2.utils.image.BitmapUtil;
import cn.dallator.xxt2.utils.log.LogUtil;
import cn.dallator.xxt2.view.view.ZoomImageView;
import cn.dallator.xxt2.view.widget.ProgressView;

import java.io.File;

public class PicPreViewActivity extends BaseActivity implements View.OnClickListener, OnDownloadProgressListener {

    private ZoomImageView look_pic;

    private Button top_left_btn;

    private TextView top_bar_tv;

    private String mPath;

    private Bitmap mBitmap;

    private ImageView mTmpImageView;
    DownloadView mDownView;

    private String key;

    private int type = 4;

    private ImageFetcher mImageFetcher;

    private static final int DECODE_IMAGE = 3000;
    
    public static final int DELETE_PIC = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Takes the screen's longest side and halves it for the fetcher's size argument, so a
        // 1080x1920 display gives 1920 and then 960.
        int longest = metrics.heightPixels > metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;

        longest = longest / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
                                                   // app memory

        // The ImageFetcher takes care of loading images into our ImageView
        // children asynchronously
        mImageFetcher = new ImageFetcher(this, longest);
        mImageFetcher.addImageCache(this, cacheParams);
        mImageFetcher.setImageFadeIn(false);
        // initView must run first because initData hands look_pic and mDownView, both built there,
        // to the download path.
        initView();
        initData();

    }

    private void initView() {

        mTmpImageView = (ImageView) findViewById(R.id.tmp);
        mTmpImageView.setOnClickListener(this);

        top_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
        top_bar_tv = (TextView) findViewById(R.id.top_bar_titleTv);
        top_bar_tv.setText("详情");
        LinearLayout ll = (LinearLayout) findViewById(R.id.look_pic);
        look_pic = new ZoomImageView(this);
        // Defaults to 0 when the caller passes no status bar height.
        int h = getIntent().getIntExtra("status_height", 0);
        look_pic.setStatusHeight(h);
        ll.addView(look_pic, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        top_left_btn.setBackgroundResource(R.drawable.btn_back);
        top_left_btn.setText("");
        top_left_btn.setOnClickListener(this);

        // Bundles the zoom view, progress view and reload text, and registers this activity for
        // the progress and finish callbacks.
        mDownView = new DownloadView();
        mDownView.imageView = look_pic;
        mDownView.progressView = (ProgressView) findViewById(R.id.progress_view);
        mDownView.click2Reload = (TextView) findViewById(R.id.click_to_reload);
        mDownView.setOnDownloadProgressListener(this);

    }

    /**
     * Takes two kinds of message. DECODE_IMAGE decodes mPath off the UI thread. Any other what,
     * which is 0 here, shows mBitmap or closes the screen when it is null. Both kinds first reveal
     * the image area and the save button.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mDownView.showImage();
            showRightTextButton();
            setRightTextButton(R.string.comm_save);
            if (msg.what == DECODE_IMAGE) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // decodeFile yields null when the file is missing or cannot be
                            // decoded, and the branch below separates those two cases.
                            mBitmap = BitmapFactory.decodeFile(mPath);
                            Log.i("may", "path: " + mPath + ", bitmap: " + mBitmap + ", exists: "
                                    + new File(mPath).exists());
                            // The file exists but cannot be decoded: download it again
                            if (new File(mPath).exists() && mBitmap == null) {
                                // The retry action is kept as a tag and also posted to this
                                // handler, so it runs on the main thread and not on the worker
                                // thread.
                                Runnable action = downImage(mDownView, getImageUrl(type, key));
                                mDownView.imageView.setTag(R.id.download_action, action);
                                post(action);
                            } else {
                                // A missing file also ends up here with mBitmap null, so the 0
                                // branch closes the screen.
                                handler.sendEmptyMessage(0);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                });
                thread.start();
            } else {
                if (mBitmap != null) {
                    look_pic.setImageBitmap(mBitmap);
                    look_pic.layoutToCenter();
                } else {
                    LogUtil.info("json", "mBitmap is null path= " + mPath);
                    finish();
                }
            }

        }

    };

    String getImageUrl(int type, String key) {
        onArguemntException();
        return AsyncImageLoader.getOriginalImageUrl(type, key);
    }

    private void toDownImage(ImageView imageView, int type, String key, DownloadView dv) {
        String url = getImageUrl(type, key);
        // mPath is set to the cache file for the URL before any download starts, so the decode
        // step that onFinish triggers later reads this same file.
        mPath = AsyncImageLoader.getFileName(url);
        Log.i("may", "path: " + mPath);
        // A cached copy skips the network. Otherwise the download action runs on the UI thread and
        // is kept as a tag so a retry can rerun it.
        if (new File(mPath).exists()) {
            handler.sendEmptyMessage(DECODE_IMAGE);
        } else {
            Runnable action = downImage(dv, url);
            dv.imageView.setTag(R.id.download_action, action);
            runOnUiThread(action);
        }
    }

    /**
     * Used both for the first attempt and for every retry: it hides the reload controls, shows
     * progress and asks the fetcher to load the URL into the DownloadView.
     */
    private Runnable downImage(final DownloadView view, final String url) {
        return new Runnable() {
            public void run() {
                startDown();
                view.progressView.setVisibility(View.VISIBLE);
                mImageFetcher.loadImage(url, view);
            }
        };
    }

    @Override
    public void onDownload(long total, Object tag, long progress, int state) {
        // 1: downloading, 4: failed
        int downState = 1;
        // Only state 4 counts as failure. It stores a fresh retry action, clears the image and
        // shows the reload controls. Any other state is recorded as 1.
        if (state == 4) {
            downState = 4;
            mDownView.imageView.setTag(R.id.download_action, downImage(mDownView, getImageUrl(type, key)));

            mDownView.imageView.setImageDrawable(null);
            downloadFailed();
        }
        mDownView.imageView.setTag(R.id.download_state, downState);
    }

    @Override
    public void onFinish(String tag) {
        // Decodes the freshly downloaded file at mPath and marks the state tag as 2.
        handler.sendEmptyMessage(DECODE_IMAGE);
        // 2: finished
        mDownView.imageView.setTag(R.id.download_state, 2);
    }

    private void downloadFailed() {
        mTmpImageView.setVisibility(View.VISIBLE);
        mDownView.click2Reload.setVisibility(View.VISIBLE);
    }

    private void startDown() {
        mTmpImageView.setVisibility(View.GONE);
        mDownView.click2Reload.setVisibility(View.GONE);
        mDownView.imageView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        Intent intent = getIntent();
        String path = intent.getStringExtra("picPath");
        String key = intent.getStringExtra("key");
        int type = intent.getIntExtra("type", 4);
        this.type = type;
        this.key = key;
        // A local path wins only if the file still exists. A deleted path with a key falls back to
        // downloading, and no usable path with a null key loads nothing.
        if (path != null && new File(path).exists()) {
            mPath = path;
            handler.sendEmptyMessage(DECODE_IMAGE);
        } else if (key != null) {

            toDownImage(look_pic, type, key, mDownView);
        }

    }

    @Override
    public void onClick(View v) {
        if (top_left_btn == v) {
            finish();
        } else if (mTmpImageView == v) {
            Object tag = mDownView.imageView.getTag(R.id.download_state);
            // A retry happens only after a failure (4). Taps while downloading (1) or after
            // finishing (2) are ignored.
            if (tag != null && (Integer) tag == 4) {
                Runnable action = (Runnable) mDownView.imageView.getTag(R.id.download_action);
                runOnUiThread(action);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapUtil.recyleBitmap(mBitmap);
    }

    @Override
    protected void onRightTextButtonClick(Button right) {
        String from = mPath;
        Log.d("may", "from path: " + from);
        File file = new File(from);
        // Nothing is saved and no message is shown when the source file is gone.
        if (file.exists()) {
            final String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String extFolder = extPath + "/DCIM/xxt/";
            File dir = new File(extFolder);
            // The folder is created only when absent, and a failed mkdirs reports a save failure.
            if (!dir.exists() && !dir.mkdirs()) {
                ToastUtil.showMessage(this, R.string.save_failure);
            } else {
                // Keeps the source's last path segment with its leading slash and appends ".jpg",
                // so "/data/img/abc" becomes extFolder + "/abc.jpg".
                String to = extFolder + from.substring(from.lastIndexOf("/"), from.length()) + ".jpg";
                if (LocalCache.FileCache.copy(to, from)) {
                    ToastUtil.showMessage(this, getResources().getString(R.string.save_path, new File(to).getParent()));
                } else {
                    ToastUtil.showMessage(this, R.string.save_failure);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }
}
