/*
 * Callback contract for download progress. AsyncLoadTask reports DOWNLOADING updates, then either
 * FAILED, or FINISHED followed by onFinish with the local file path.
 */
package cn.dallator.framework.net;

/**
 * 下载进度回调(主线程)<br/>
 * 状态: {@link #STATE_DOWNLOADING}, {@link #STATE_FAILED}, {@link #STATE_FINISHED};
 * 完成时先回调 onDownload(..., STATE_FINISHED) 再回调 onFinish(本地文件路径)
 */
public interface OnDownloadProgressListener {
	int STATE_DOWNLOADING = 1;
	int STATE_FAILED = 4;
	int STATE_FINISHED = 7;

	/**
	 * @param length 文件总长度(未知时为-1)
	 * @param tag 请求参数的tag
	 * @param progress 已下载的字节数
	 * @param state 状态
	 */
	void onDownload(long length, Object tag, long progress, int state);

	/**
	 * @param result 下载完成的本地文件路径
	 */
	void onFinish(String result);
}
