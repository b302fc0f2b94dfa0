/*
 * Exception carrying a status code in tag and a message in arg1; onOccur passes both to the
 * listener's status-code callback.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 指定状态码异常,附带消息字符串
 *
 */
public class SpecifyStatusCodeException extends NetException {

	private static final long serialVersionUID = 8774541011955756930L;

	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		// tag must be a non-null Integer, because it is unboxed to int, and arg1 must be a String
		// or null; otherwise the call throws here.
		proxy.onSpecifyStatusCodeException((Integer) tag, (String) arg1);
	}

}
