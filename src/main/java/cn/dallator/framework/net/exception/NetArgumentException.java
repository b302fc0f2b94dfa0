/*
 * Exception for bad request arguments that can carry a detail message; onOccur reports only the
 * bare event to the listener, without tag or message.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

public class NetArgumentException  extends NetException{

	private static final long serialVersionUID = 6235808351330654630L;

	public NetArgumentException() {}

	public NetArgumentException(String message) {
		super(message);
	}
	
	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		proxy.onArguemntException();
	}

}
