/*
 * Timeout exception that passes tag and the transferred byte count to the listener's timeout
 * callback.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 访问超时的异常,附带已传输的字节数
 * 
 */
public class TimeoutException extends NetException {
	private static final long serialVersionUID = -6589276231467774554L;
	/**
	 * Set by whoever throws the exception; it stays 0 if never assigned.
	 */
	public int bytesTransferred;

	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		proxy.onTimeout(tag, bytesTransferred);
	}

}
