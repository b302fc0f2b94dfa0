/*
 * Callback contract for upload progress. AsyncLoadTask sends UPLOADING for each written chunk,
 * then one final state derived from the request outcome.
 */
package cn.dallator.framework.net;

/**
 * 上传进度回调(主线程)<br/>
 * 1 上传中, 7 完成(服务器已正常应答), 5 文件不存在, 2/3/4/6 失败
 */
public interface OnUploadProgressListener {
	int STATE_UPLOADING = 1;
	/** 网络不可用 */
	int STATE_NO_NET = 2;
	/** 超时 */
	int STATE_TIMEOUT = 3;
	/** 网络错误或HTTP状态码不是200 */
	int STATE_NET_ERROR = 4;
	int STATE_FILE_NOT_FOUND = 5;
	/** 其他错误(无法解析的应答、结果码异常、参数错误) */
	int STATE_ERROR = 6;
	int STATE_FINISHED = 7;

	/**
	 * @param length 上传的总字节数
	 * @param tag 请求参数的tag
	 * @param transferred 已发送的字节数
	 * @param state 状态
	 */
	void onUpload(long length, Object tag, long transferred, int state);
}
