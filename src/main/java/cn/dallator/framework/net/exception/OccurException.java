/*
 * Catch-all exception that hands itself to the listener's generic callback, so the listener can
 * read its tag and arguments.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 未知异常
 * 
 */
public class OccurException extends NetException {
	private static final long serialVersionUID = 6324982123685907836L;

	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		proxy.onNetExceptionOccur(this);
	}

}
