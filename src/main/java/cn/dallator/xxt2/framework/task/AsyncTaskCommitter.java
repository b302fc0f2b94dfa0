/*
 * A commit task that passes its callback and optional progress and cancel flags straight to
 * AsyncCommitTask; the constructors differ only in which flags they set.
 */
package cn.dallator.xxt2.framework.task;

import android.app.ProgressDialog;

import cn.dallator.framework.task.AsyncCommitTask;
import cn.dallator.framework.task.AsyncTaskCallBack;

/**
 * 带进度条的Task
 * 
 * 
 */
public class AsyncTaskCommitter extends AsyncCommitTask {

	public AsyncTaskCommitter(AsyncTaskCallBack asyncTaskCallBack) {
		super(asyncTaskCallBack);
	}

	public AsyncTaskCommitter(AsyncTaskCallBack asyncTaskCallBack,
			boolean isShowProgress) {
		super(asyncTaskCallBack, isShowProgress);
	}

	public AsyncTaskCommitter(AsyncTaskCallBack asyncTaskCallBack,
			boolean isShowProgress, boolean isCancelable) {
		super(asyncTaskCallBack, isShowProgress, isCancelable);
	}

	/**
	 * Returns the dialog from AsyncCommitTask unchanged, so progress display behaves exactly as in
	 * the parent.
	 */
	@Override
	protected ProgressDialog getProgressDialog() {
		return super.getProgressDialog();
	}

}
