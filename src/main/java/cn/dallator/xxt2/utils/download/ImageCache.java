/*
 * Memory cache of bitmaps keyed by string, sized as a fraction of the app's maximum heap.
 * ImageCacheParams fixes that fraction, and the constructor turns it into a KB budget for an
 * LruCache that weighs each bitmap in KB. Every access locks the LruCache object itself, so the UI
 * thread and worker threads see the same entries.
 */
package cn.dallator.xxt2.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存。磁盘缓存是 AsyncImageLoader.getFileName(url) 指向的文件，由 ImageFetcher 下载时整体写入。
 */
public class ImageCache {

	private static final float DEFAULT_MEM_CACHE_PERCENT = 0.1f;

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * 缓存参数
	 */
	public static class ImageCacheParams {
		public final Context context;
		/** 内存缓存占应用最大内存的比例，0.01 到 0.8 */
		public float memCacheSizePercent = DEFAULT_MEM_CACHE_PERCENT;

		public ImageCacheParams(Context context) {
			// Keeps the application context, so a params object does not hold on to an Activity.
			this.context = context.getApplicationContext();
		}

		public void setMemCacheSizePercent(float percent) {
			// Both ends are allowed; values such as 0.005 or 0.9 throw IllegalArgumentException.
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.01 and 0.8 (inclusive)");
			}
			memCacheSizePercent = percent;
		}

		/** 内存缓存大小(KB) */
		int getMemCacheSize() {
			// Example: a heap of 67108864 bytes at 0.1 gives 6710886.4 / 1024 = 6553.6, rounded to
			// 6554 KB.
			return Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	public ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.getMemCacheSize()) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				int kb = bitmap.getByteCount() / 1024;
				// A bitmap under 1 KB still costs 1, so tiny entries cannot weigh 0 and pile up
				// without limit.
				return kb == 0 ? 1 : kb;
			}
		};
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		synchronized (mMemoryCache) {
			// An existing entry for the key is kept, not replaced by the new bitmap.
			if (mMemoryCache.get(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		synchronized (mMemoryCache) {
			Bitmap bitmap = mMemoryCache.get(key);
			// A bitmap recycled elsewhere cannot be drawn, so it is dropped and the call reports a
			// miss.
			if (bitmap != null && bitmap.isRecycled()) {
				mMemoryCache.remove(key);
				return null;
			}
			return bitmap;
		}
	}

	/**
	 * 磁盘文件下载完成时即已整体写入，这里没有待写出的数据
	 */
	public void flush() {
	}

	/**
	 * 清空内存缓存
	 */
	public void close() {
		synchronized (mMemoryCache) {
			// Empties the cache, but the object stays usable afterwards.
			mMemoryCache.evictAll();
		}
	}
}
