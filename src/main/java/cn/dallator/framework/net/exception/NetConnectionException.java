/*
 * Network-error exception whose onOccur passes the raw tag, null or not, to the listener's
 * net-error callback.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 网络错误异常,附带tag参数
 * 
 */
public class NetConnectionException extends NetException {
	private static final long serialVersionUID = 1466257649896176152L;

	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		proxy.onNetError(tag);
	}

}
