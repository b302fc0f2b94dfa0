/*
 * Runs the same request engine as AsyncLoadTask, with a submitting message as the default dialog
 * text. It adds a setter for the package-private upload listener, which is the way upload progress
 * and final upload states reach callers.
 */
package cn.dallator.framework.task;

import cn.dallator.framework.net.OnUploadProgressListener;

/**
 * 提交/上传数据的Task, 与 {@link AsyncLoadTask} 共用同一个主机地址({@link #setHostName(String)})
 */
public class AsyncCommitTask extends AsyncLoadTask {

	public AsyncCommitTask(AsyncTaskCallBack callBack) {
		super(callBack);
	}

	public AsyncCommitTask(AsyncTaskCallBack callBack, boolean isShowProgress) {
		super(callBack, isShowProgress);
	}

	public AsyncCommitTask(AsyncTaskCallBack callBack, boolean isShowProgress, boolean isCancelable) {
		super(callBack, isShowProgress, isCancelable);
	}

	/**
	 * 进度对话框的提示
	 */
	public void setCommitMessage(String message) {
		setLoadingMessage(message);
	}

	public void setOnUploadProgressListener(OnUploadProgressListener listener) {
		mUploadListener = listener;
	}

	@Override
	String defaultMessage() {
		return "正在提交...";
	}
}
