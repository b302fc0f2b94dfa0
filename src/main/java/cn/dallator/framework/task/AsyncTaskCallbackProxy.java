/*
 * Gives a callback owner a Handler bound to its context's main looper, so anything posted through
 * getCallbackHandler runs on the UI thread whichever thread posts it.
 */
package cn.dallator.framework.task;

import android.content.Context;
import android.os.Handler;

/**
 * 为回调对象(Activity/Service)提供主线程的Handler, 结果与异常在其上回调
 */
public class AsyncTaskCallbackProxy {
	private final Handler mHandler;

	/**
	 * @param context 回调对象的Context
	 * @param listener 使用本代理的回调对象
	 */
	public AsyncTaskCallbackProxy(Context context, TaskCallbackExceptionListener listener) {
		mHandler = new Handler(context.getMainLooper());
	}

	public Handler getCallbackHandler() {
		return mHandler;
	}
}
