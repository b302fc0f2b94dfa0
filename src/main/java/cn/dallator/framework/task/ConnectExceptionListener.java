/*
 * Callback set for request failures, with one method per failure kind (no network, network error,
 * timeout, login elsewhere, bad arguments, service stopped, invalid token, specific status code)
 * and onNetExceptionOccur for every exception.
 */
package cn.dallator.framework.task;

import cn.dallator.framework.net.exception.NetException;

/**
 * 网络异常的回调, 由 {@link NetException#onOccur(ConnectExceptionListener)} 分发
 */
public interface ConnectExceptionListener {
	void onNoNet(Object tag);

	void onNetError(Object tag);

	void onTimeout(Object tag, int bytesTransferred);

	/**
	 * 每个异常最后都会回调此方法
	 */
	void onNetExceptionOccur(NetException e);

	void onLoginOtherNotice(String msg);

	void onArguemntException();

	void onServiceStopException(String msg);

	void onInvalidTokenException();

	void onSpecifyStatusCodeException(int resultCode, String msg);
}
