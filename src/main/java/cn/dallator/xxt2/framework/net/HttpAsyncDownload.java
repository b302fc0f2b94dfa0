/*
 * AsyncTask that streams one HTTP resource into a local file. The listener gets onPreExecute, then
 * progress updates with a computed percentage, then any captured exception followed by
 * onPostExecute with the success flag, all on the UI thread. Background errors are stored in
 * exception_ rather than thrown, and the streams and the connection are closed in finally on every
 * path.
 */
package cn.dallator.xxt2.framework.net;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把远端文件 source 下载到本地 target，通过 OnProgressListener 报告进度与结果
 */
public class HttpAsyncDownload extends AsyncTask<String, Long, Boolean> {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 10000;

	private final String source_;
	private final String target_;
	private OnProgressListener listener_;
	private Exception exception_;

	public HttpAsyncDownload(String source, String target) {
		this.source_ = source;
		this.target_ = target;
	}

	/**
	 * 设置取得下载进度的监听接口
	 */
	public void setOnProgressListener(OnProgressListener l) {
		listener_ = l;
	}

	@Override
	protected void onPreExecute() {
		if (listener_ != null)
			listener_.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(source_).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Any response other than 200 becomes an IOException and is reported as a failure.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + source_);
			}
			// getContentLength gives -1 when the server sends no length, which onProgressUpdate
			// treats as an unknown size.
			long size = conn.getContentLength();
			File file = new File(target_);
			// Missing parent directories are created so that FileOutputStream can open the target.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long progress = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				// A cancelled task stops between chunks and returns false; AsyncTask then calls
				// onCancelled instead of onPostExecute, so the listener gets no final callback.
				if (isCancelled()) {
					return false;
				}
				out.write(buffer, 0, len);
				progress += len;
				publishProgress(progress, size);
			}
			return true;
		} catch (Exception e) {
			exception_ = e;
			return false;
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (listener_ != null) {
			long progress = values[0];
			long size = values[1];
			// 长度未知时百分比为 0
			int precent = size > 0 ? (int) (progress * 100 / size) : 0;
			listener_.onProgressUpdate(progress, size, precent);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener_ != null) {
			// When there is an exception, onException comes before onPostExecute(false).
			if (exception_ != null) {
				listener_.onException(exception_);
			}
			listener_.onPostExecute(result);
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
