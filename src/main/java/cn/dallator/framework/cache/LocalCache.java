/*
 * Static file helpers for a fixed cache directory on external storage. FileCache creates the cache
 * root and copies files. ImageCache creates an image subdirectory and decodes cached images scaled
 * down to the screen. Each directory is created in a static initialiser, so it exists once its
 * nested class is first used. ImageCache builds its path from FileCache.CACHE_PATH, so loading
 * ImageCache also initialises FileCache. No Context is needed because the screen size comes from
 * the system resources.
 */
package cn.dallator.framework.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.dallator.framework.util.Log;

/**
 * 本地文件缓存(外部存储), 不需要Context即可加载
 */
public final class LocalCache {
	private static final String TAG = "LocalCache";

	private LocalCache() {
	}

	/**
	 * 文件缓存
	 */
	public static class FileCache {
		/** 缓存根目录 */
		public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/youjiao/xxt_teacher/cache";

		static {
			new File(CACHE_PATH).mkdirs();
		}

		/**
		 * 复制文件(目标在前), 目标目录不存在时创建
		 * 
		 * @return 是否成功
		 */
		public static boolean copy(String to, String from) {
			File target = new File(to);
			File parent = target.getParentFile();
			// getParentFile is null for a bare file name, and then there is no directory to
			// create.
			if (parent != null) {
				parent.mkdirs();
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(from);
				out = new FileOutputStream(target);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
				return true;
			} catch (IOException e) {
				Log.w(TAG, "copy " + from + " -> " + to + " failed: " + e);
				// Removes the target after any I/O failure, so a failed copy leaves no truncated
				// file behind.
				target.delete();
				return false;
			} finally {
				// Both streams are closed whatever happened. close swallows its own IOException,
				// so one failed close cannot skip the other.
				close(in);
				close(out);
			}
		}

		private static void close(java.io.Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * 图片缓存(文件名为URL的MD5, 见 AsyncImageLoader.getFileName)
	 */
	public static class ImageCache {
		public static final String IMAGE_CACHE_PATH = FileCache.CACHE_PATH + "/image";

		static {
			new File(IMAGE_CACHE_PATH).mkdirs();
		}

		/**
		 * @return 按屏幕大小缩小解码的图片, 文件不存在或无法解码时返回null
		 */
		public static Bitmap getImageFromLocal(String path) {
			if (path == null) {
				return null;
			}
			File file = new File(path);
			if (!file.isFile()) {
				return null;
			}
			return BitmapFactory.decodeFile(path, getBitmapOptions(file));
		}

		/**
		 * @return 解码选项: inSampleSize 为使长边不超过屏幕长边的最小2的幂
		 */
		public static BitmapFactory.Options getBitmapOptions(File file) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image bounds and decodes no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int side = Math.max(options.outWidth, options.outHeight);
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			int limit = Math.max(dm.widthPixels, dm.heightPixels);
			// Falls back to 1280 when the system metrics report no size.
			if (limit <= 0) {
				limit = 1280;
			}
			int sample = 1;
			// Doubles until the long side fits. A 4000x3000 image on a 1920-pixel screen goes
			// 4000>1920, then 2000>1920, then 1000, which gives inSampleSize 4. An undecodable
			// file reports sizes of -1 and keeps sample 1, and the later decodeFile then returns
			// null.
			while (side / sample > limit) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return options;
		}
	}
}
