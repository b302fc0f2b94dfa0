/*
 * ImageWorker subclass that gets a bitmap for a URL on a worker thread. The file at
 * AsyncImageLoader.getFileName(url) is reused if present; otherwise it is downloaded through a
 * temporary file. The file is then decoded at reduced size. Progress goes to the DownloadCallback
 * during the copy, and once more after the file is in place.
 */
package cn.dallator.xxt2.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.dallator.xxt2.utils.image.AsyncImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络下载图片到 AsyncImageLoader.getFileName(url)，再按 imageSize 缩小解码
 */
public class ImageFetcher extends ImageWorker {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	private final int mImageSize;

	/**
	 * @param imageSize 解码后的最大边长(像素)
	 */
	public ImageFetcher(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	@Override
	protected Bitmap processBitmap(String url, DownloadCallback callback) {
		String path = AsyncImageLoader.getFileName(url);
		// Without a cache path there is nowhere to store the download, so the load fails with
		// null.
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// An existing file counts as cached and skips the network entirely.
		if (!file.exists() && !download(url, file, callback)) {
			return null;
		}
		if (callback != null) {
			// Reports completion with the file size as both values; the worker keeps it as the
			// final length.
			callback.onDownload(file.length(), file.length(), true, false);
		}
		return decodeSampled(path, mImageSize);
	}

	/**
	 * 下载到临时文件，完成后改名为 file，避免留下不完整的缓存；同一 url 同时下载时，先完成的那份即为缓存
	 */
	private boolean download(String url, File file, DownloadCallback callback) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		File tmp = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200 ends with false before a temporary file is made.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when no length is sent, and that value is passed on unchanged
			// in the progress calls.
			long length = conn.getContentLength();
			in = conn.getInputStream();
			// 每次下载用各自的临时文件，同一 url 的两次下载互不干扰
			tmp = File.createTempFile(file.getName(), ".tmp", dir);
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (callback != null) {
					callback.onDownload(length, done, false, false);
				}
			}
			// Closed before renaming so all bytes are written. Setting out to null stops the
			// finally block from closing it again.
			out.close();
			out = null;
			// If the rename fails but the target now exists, the existing file counts as success.
			ok = tmp.renameTo(file) || file.exists();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			// Deletes the temporary file after a failure, and also after success when the rename
			// did not move it.
			if (tmp != null && (!ok || tmp.exists())) {
				tmp.delete();
			}
		}
		return ok;
	}

	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds of 0 or less mean the file did not decode as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (size > 0) {
			// Doubles the sample while halving once more would still leave either side at or above
			// size. Example: 1000x800 with size 200 goes from 1 to 2 (500) to 4 (250), then stops
			// because 1000/8 = 125 and 800/8 = 100 are both below 200; it decodes at 250x200. A
			// size of 0 or less keeps full resolution.
			while (options.outWidth / (sample * 2) >= size || options.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
