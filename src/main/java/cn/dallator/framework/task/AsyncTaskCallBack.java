/*
 * Callback that receives a request's result: preResolveResult may consume it first; otherwise
 * resolveResultData gets it, on the handler from getCallbackHandler.
 */
package cn.dallator.framework.task;

import android.content.Context;
import android.os.Handler;

import cn.dallator.framework.pojos.IResult;

/**
 * 异步请求结果的回调
 */
public interface AsyncTaskCallBack {
	Context getContext();

	/**
	 * @return 回调所在线程的Handler, 为null时在主线程回调
	 */
	Handler getCallbackHandler();

	/**
	 * 结果的预处理
	 * 
	 * @return true 已处理, 不再回调 {@link #resolveResultData(IResult)}
	 */
	boolean preResolveResult(IResult result);

	void resolveResultData(IResult result);
}
