/*
 * No-network exception; onOccur passes tag unchanged, possibly null, to the listener's no-network
 * callback.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 网络环境不可用异常,附带tag参数
 * 
 */
public class NoNetException extends NetException {
	private static final long serialVersionUID = 1436962619919213420L;
	
	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		proxy.onNoNet(tag);
	}

}
