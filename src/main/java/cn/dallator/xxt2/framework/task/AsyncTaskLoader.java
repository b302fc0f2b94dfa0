/*
 * A load task that passes its callback and optional progress and cancel flags straight to
 * AsyncLoadTask; the constructors differ only in which flags they set.
 */
package cn.dallator.xxt2.framework.task;

import android.app.ProgressDialog;

import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;

/**
 * 带进度条的Task
 * 
 * 
 */
public class AsyncTaskLoader extends AsyncLoadTask {

	public AsyncTaskLoader(AsyncTaskCallBack asyncTaskCallBack) {
		super(asyncTaskCallBack);
	}

	public AsyncTaskLoader(AsyncTaskCallBack asyncTaskCallBack,
			boolean isShowProgress) {
		super(asyncTaskCallBack, isShowProgress);
	}

	public AsyncTaskLoader(AsyncTaskCallBack asyncTaskCallBack,
			boolean isShowProgress, boolean isCancelable) {
		super(asyncTaskCallBack, isShowProgress, isCancelable);
	}

	/**
	 * Returns the dialog from AsyncLoadTask unchanged, so progress display matches the parent.
	 */
	@Override
	protected ProgressDialog getProgressDialog() {
		return super.getProgressDialog();
	}
}
