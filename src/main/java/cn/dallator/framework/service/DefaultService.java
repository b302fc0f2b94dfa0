/*
 * Android Service base that acts as its own task callback and exception listener. onCreate builds
 * an AsyncTaskCallbackProxy around this service, and getCallbackHandler delegates to that proxy.
 * Every result and exception callback does nothing by default, and the two boolean hooks return
 * false, so subclasses override only the events they need.
 */
package cn.dallator.framework.service;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallbackProxy;
import cn.dallator.framework.task.TaskCallbackExceptionListener;

/**
 * 使用服务模式实现异步获取的基类<br/>
 * 使用此类会将本次Task放入Service层操作<br/>
 * 具体详见内部预定的Exception
 * 
 *
 */
public abstract class DefaultService extends Service implements
		TaskCallbackExceptionListener {
	private AsyncTaskCallbackProxy mProxy;

	@Override
	public void onCreate() {
		// The proxy is created once and kept if it is already set.
		if (mProxy == null) {
			mProxy = new AsyncTaskCallbackProxy(this, this);
		}
		super.onCreate();
	}

	@Override
	public boolean preResolveResult(IResult result) {
		// NO-OP
		return false;
	}

	@Override
	public void resolveResultData(IResult result) {
		// NO-OP
	}

	@Override
	public Context getContext() {
		return DefaultService.this;
	}

	/**
	 * Requires onCreate to have run first; before that mProxy is null and this call throws
	 * NullPointerException.
	 */
	@Override
	public Handler getCallbackHandler() {
		return mProxy.getCallbackHandler();
	}

	@Override
	public void onNoNet(Object tag) {
		// NO-OP
	}

	@Override
	public void onNetError(Object tag) {
		// NO-OP
	}

	@Override
	public void onTimeout(Object tag, int bytesTransferred) {
		// NO-OP
	}

	@Override
	public void onNetExceptionOccur(NetException e) {
		// NO-OP
	}

	@Override
	public void onLoginOtherNotice(String msg) {
		// NO-OP
	}

	@Override
	public void onArguemntException() {
		// NO-OP
	}

	@Override
	public boolean onParseException(Object tag) {

		return false;
	}

	@Override
	public void onServiceStopException(String msg) {
		// NO-OP
	}

	@Override
	public void onInvalidTokenException() {
		// NO-OP
	}

	@Override
	public void onSpecifyStatusCodeException(int resultCode, String msg) {
		// NO-OP
	}
}
