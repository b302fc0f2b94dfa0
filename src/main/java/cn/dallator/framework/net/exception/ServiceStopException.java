/*
 * Maintenance exception whose message, held in tag, reaches the listener's service-stop callback
 * as text.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 服务器正在升级维护异常,附带消息字符串
 *
 */
public class ServiceStopException extends NetException {
	private static final long serialVersionUID = 606310493862747506L;

	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		// A null tag is sent as an empty string.
		proxy.onServiceStopException(tag == null ? "" : tag.toString());
	}

}
