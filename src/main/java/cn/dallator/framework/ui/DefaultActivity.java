/*
 * Abstract FragmentActivity base that acts as its own TaskCallbackExceptionListener. onCreate
 * builds one AsyncTaskCallbackProxy from this activity, and getCallbackHandler forwards to that
 * proxy. The other callbacks do nothing or return false, so subclasses override only the ones they
 * need.
 */
package cn.dallator.framework.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import cn.dallator.framework.net.exception.NetException;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallbackProxy;
import cn.dallator.framework.task.TaskCallbackExceptionListener;

/**
 * 默认基类activity,添加异步操作相应代理对象,同时实现TaskCallbackExceptionListener接口 ;
 * 
 */
public abstract class DefaultActivity extends FragmentActivity implements TaskCallbackExceptionListener{
	/**
	 * Created in onCreate; getCallbackHandler dereferences it, so calling that before onCreate
	 * throws a NullPointerException.
	 */
	private AsyncTaskCallbackProxy mProxy;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mProxy == null){
			mProxy = new AsyncTaskCallbackProxy(this,this);
		}
	}
	@Override
	public Context getContext() {
		return this;
	}
	@Override
	public Handler getCallbackHandler() {
		return mProxy.getCallbackHandler();
	}
	@Override
	public void onNetExceptionOccur(NetException e) {}
	@Override
	public boolean onParseException(Object tag) { return false; }
	@Override
	public void onNoNet(Object tag) {}
	@Override
	public void onNetError(Object tag) {}
	@Override
	public void onTimeout(Object tag, int retryCount) {}
	@Override
	public void onLoginOtherNotice(String message) {}
	@Override
	public void onArguemntException() {}
	@Override
	public void onServiceStopException(String message) {}
	@Override
	public void onInvalidTokenException() {}
	@Override
	public void onSpecifyStatusCodeException(int code, String message) {}
	@Override
	public boolean preResolveResult(IResult result) { return false; }
	@Override
	public void resolveResultData(IResult result) {}

}
