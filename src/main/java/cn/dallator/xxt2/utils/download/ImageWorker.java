/*
 * Loads images into ImageViews on AsyncTask's thread pool and manages the tasks. loadImage checks
 * the ImageCache, then starts a BitmapWorkerTask. Its doInBackground waits while work is paused,
 * then calls the subclass's processBitmap. onPostExecute sets the result only if the task is still
 * the one recorded for that view in mTasks. A DownloadView load bypasses the memory cache in both
 * directions and reports progress through the task's DownloadCallback.
 */
package cn.dallator.xxt2.utils.download;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.dallator.xxt2.utils.image.BitmapUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步把网络图片加载到 ImageView 或 DownloadView 中，先查内存缓存，再由子类取得位图。
 * 同一个 ImageView 再次加载时，未完成的旧任务被取消。
 */
public abstract class ImageWorker {

	private static final int FADE_IN_TIME = 200;
	/** 圆角半径(像素) */
	private static final float ROUND_CORNER = 15.0f;

	protected Resources mResources;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	/**
	 * When true, tasks that reach doInBackground return null without loading anything.
	 */
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	/**
	 * Monitor for mPauseWork: workers wait on it, and setPauseWork(false) wakes them.
	 */
	private final Object mPauseWorkLock = new Object();

	/** 每个 ImageView 当前对应的任务 */
	private final Map<ImageView, BitmapWorkerTask> mTasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 * 加载 url 到 imageView，roundCorner 为 true 时显示圆角
	 */
	public void loadImage(String url, ImageView imageView, boolean roundCorner) {
		if (TextUtils.isEmpty(url)) {
			// Cancels any pending task so it cannot later overwrite the placeholder. A null
			// mLoadingBitmap clears the view.
			cancelWork(imageView);
			imageView.setImageBitmap(mLoadingBitmap);
			return;
		}
		String key = getCacheKey(url, roundCorner);
		// Round and plain versions use different keys, so a cache hit never returns the wrong
		// shape.
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			// The old task is cancelled even on a cache hit; otherwise it could finish later and
			// replace this bitmap.
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// If a task is already loading the same url for this view, it is left running and no new
		// one starts.
		if (!cancelPotentialWork(imageView, url)) {
			return;
		}
		imageView.setImageBitmap(mLoadingBitmap);
		BitmapWorkerTask task = new BitmapWorkerTask(url, imageView, roundCorner, null);
		// Recorded before starting, so onPostExecute can check that it is still the current task
		// for the view.
		mTasks.put(imageView, task);
		// THREAD_POOL_EXECUTOR lets several images load in parallel rather than one after another
		// on the serial default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 下载 url 并显示到 view.imageView，下载进度通过 view.onDownload 报告
	 */
	public void loadImage(String url, DownloadView view) {
		// No memory cache lookup and no placeholder: the bitmap always comes through
		// processBitmap, so progress can be reported.
		ImageView imageView = view.imageView;
		if (!cancelPotentialWork(imageView, url)) {
			return;
		}
		BitmapWorkerTask task = new BitmapWorkerTask(url, imageView, false, view);
		mTasks.put(imageView, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setLoadingImage(int resId) {
		// Decoded at once on the calling thread. It is shown while loading and is the starting
		// image of the fade.
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void addImageCache(Activity activity, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Also unpauses, so workers waiting on the lock wake up and, with the flag set, return at
		// once.
		setPauseWork(false);
	}

	/**
	 * 暂停(例如列表快速滑动时)或继续后台任务
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Only unpausing wakes the waiters; pausing just sets the flag, which workers
				// check before processing.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	/**
	 * 在后台线程取得 url 对应的位图
	 * @param callback 不为 null 时报告下载进度
	 */
	protected abstract Bitmap processBitmap(String url, DownloadCallback callback);

	private static String getCacheKey(String url, boolean roundCorner) {
		// The "#round" suffix keeps the rounded bitmap apart from the plain one for the same url.
		return roundCorner ? url + "#round" : url;
	}

	/**
	 * imageView 上若已有同一 url 的任务则返回 false；否则取消旧任务并返回 true
	 */
	private boolean cancelPotentialWork(ImageView imageView, String url) {
		BitmapWorkerTask old = mTasks.get(imageView);
		if (old != null) {
			// Example: a list row reused for the same url keeps its running task, while a
			// different url cancels the old one.
			if (old.url.equals(url)) {
				return false;
			}
			// cancel(true) interrupts the worker, which ends a pause wait through
			// InterruptedException.
			old.cancel(true);
			mTasks.remove(imageView);
		}
		return true;
	}

	private void cancelWork(ImageView imageView) {
		BitmapWorkerTask old = mTasks.remove(imageView);
		if (old != null) {
			old.cancel(true);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Long, Bitmap> implements DownloadCallback {
		final String url;
		private final ImageView imageView;
		private final boolean roundCorner;
		private final DownloadView downloadView;
		/**
		 * The last total size from onDownload, used in onPostExecute's final report.
		 */
		private long length;

		BitmapWorkerTask(String url, ImageView imageView, boolean roundCorner, DownloadView downloadView) {
			this.url = url;
			this.imageView = imageView;
			this.roundCorner = roundCorner;
			this.downloadView = downloadView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// isCancelled is checked in the loop, so a cancelled task does not keep waiting.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// Checked again after the wait, because a pause may have lasted until the task was
			// cancelled or the exit flag was set.
			if (isCancelled() || mExitTasksEarly) {
				return null;
			}
			// Only DownloadView loads pass the task as the callback, so plain loads get no
			// progress calls.
			Bitmap bitmap = processBitmap(url, downloadView == null ? null : this);
			if (bitmap != null && roundCorner) {
				Bitmap round = BitmapUtil.getRoundedCornerBitmap(bitmap, ROUND_CORNER, ROUND_CORNER);
				// The unrounded bitmap is recycled once the rounded copy exists, so only the copy
				// is shown or cached.
				bitmap.recycle();
				bitmap = round;
			}
			// DownloadView results are not cached, matching the cache-free DownloadView loadImage.
			if (bitmap != null && mImageCache != null && downloadView == null) {
				mImageCache.addBitmapToCache(getCacheKey(url, roundCorner), bitmap);
			}
			return bitmap;
		}

		@Override
		public void onDownload(long length, long sended, boolean finished, boolean failed) {
			this.length = length;
			// Finish and failure are not published as progress; onPostExecute reports them from
			// the final result.
			if (!finished && !failed) {
				publishProgress(length, sended);
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// A stale or cancelled task does not report into a view that now shows something else.
			if (isCurrent()) {
				downloadView.onDownload(values[0], values[1], false, false);
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// If the view has been given another task, this result is dropped, so an old image
			// cannot replace the newer one.
			if (!isCurrent()) {
				return;
			}
			mTasks.remove(imageView);
			if (downloadView != null) {
				if (bitmap == null) {
					// Failure is reported with the last known length and 0 bytes done.
					downloadView.onDownload(length, 0, false, true);
				} else {
					imageView.setImageBitmap(bitmap);
					downloadView.onDownload(length, length, true, false);
				}
			} else if (bitmap != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			// Removes the entry only if it still points to this task, since loadImage may already
			// have recorded a newer one.
			if (mTasks.get(imageView) == this) {
				mTasks.remove(imageView);
			}
		}

		private boolean isCurrent() {
			return !isCancelled() && mTasks.get(imageView) == this;
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// With no loading bitmap, the fade starts from transparent.
			Drawable start = mLoadingBitmap == null ? new ColorDrawable(Color.TRANSPARENT)
					: new BitmapDrawable(mResources, mLoadingBitmap);
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { start,
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
