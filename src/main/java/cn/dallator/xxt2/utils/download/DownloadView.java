/*
 * Drives the views of one downloading image. It receives progress through onDownload, switches
 * between a progress view and the image, and passes each update to an optional listener with the
 * position stored in the image's tag. The public view fields must be set before any method runs.
 * The image's download_state tag holds STATE_DOWNLOADING while progress arrives and
 * STATE_DOWNLOAD_FINISHED on completion. On failure it shows a placeholder image and the reload
 * text without changing that tag.
 */
package cn.dallator.xxt2.utils.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.R;
import cn.dallator.xxt2.view.widget.ProgressView;

public class DownloadView implements DownloadCallback {
    public static final int STATE_START = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOAD_FINISHED = 2;
    public static final int STATE_DOWNLOAD_FAILED = 4;

    public ImageView imageView;
    public View layout;
    public ProgressView progressView;
    public TextView click2Reload;
    public boolean showProgress = true;
    private OnDownloadProgressListener mListener;

    public void setOnDownloadProgressListener(OnDownloadProgressListener listener) {
        mListener = listener;
    }

    public void setProgress(long progress) {
        progressView.setProgress(progress);
    }

    public void setLength(long length) {
        progressView.setLength(length);
    }

    public void start() {
        imageView.setImageDrawable(null);
        imageView.setTag(R.id.download_state, STATE_DOWNLOADING);
        showProgress();

    }

    public void downFailed() {
        imageView.setImageResource(R.drawable.notice_old_pic2);
        showImage();
        // This comes after showImage, which hides the reload text; if the two were swapped the
        // reload text would stay hidden.
        click2Reload.setVisibility(View.VISIBLE);
    }

    public void cancel() {
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        click2Reload.setVisibility(View.GONE);
    }

    public void showImage() {
        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        click2Reload.setVisibility(View.GONE);
    }

    /**
     * The error flag is checked before finished. The listener receives a state code in each
     * branch: 4 on failure, 1 while downloading, and 7 once finished, followed by onFinish(null).
     * It also receives the image's download_position tag.
     */
    @Override
    public void onDownload(long length, long transforred, boolean finished, boolean error) {
        if (error) {
            progressView.setProgress(0);
            click2Reload.setVisibility(View.VISIBLE);
            showImage();
            downFailed();
            if (mListener != null) {
                mListener.onDownload(length, imageView.getTag(R.id.download_position),
                        transforred, 4);
            }
        } else {
            Log.d("may", "length: " + length + ", transforred: " + transforred + ", finished: " + finished
                    + ", error: " + error);
            // Without a progress view, updates that are not errors change nothing and never reach
            // the listener.
            if (progressView != null) {
                if (finished) {
                    progressView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    showImage();
                    if (mListener != null) {
                        mListener.onDownload(length, imageView.getTag(R.id.download_position),
                                transforred, 7);
                        mListener.onFinish(null);
                    }
                    imageView.setTag(R.id.download_state, STATE_DOWNLOAD_FINISHED);
                } else {
                    showProgress();
                    // The length is set again before the progress on every update, so a total that
                    // becomes known after the first callback is still applied.
                    progressView.setLength(length);
                    progressView.setProgress(transforred);
                    progressView.setVisibility(View.VISIBLE);
                    imageView.setTag(R.id.download_state, STATE_DOWNLOADING);
                    if (mListener != null) {
                        mListener.onDownload(length, imageView.getTag(R.id.download_position),
                                transforred, 1);
                    }
                }
            }
        }
    }

}
