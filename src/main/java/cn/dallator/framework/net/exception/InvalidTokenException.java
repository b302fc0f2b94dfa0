/*
 * Exception whose onOccur calls the listener's invalid-token callback, passing none of the tag or
 * extra arguments.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 无效用户TOKEN异常
 * 
 */
public class InvalidTokenException extends NetException {
	private static final long serialVersionUID = -1316236826933211700L;
	
	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		proxy.onInvalidTokenException();
	}
	
}
