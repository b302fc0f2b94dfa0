/*
 * Abstract IOException base for the network exceptions, so they can be thrown wherever IOException
 * is declared. Each subclass implements onOccur to route itself to one ConnectExceptionListener
 * callback. That callback reads the public tag, arg1 and arg2 fields, which no constructor sets
 * and the thrower must fill in.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

import java.io.IOException;

/**
 * 网络异常基类,提供tag和2个附加参数,和一个可以捕获的方法<br/>
 * 如果想要针对某一个异常进行特殊处理,可以重写对应方法<br/>
 * 详见:onOccur
 * 
 */
public abstract class NetException extends IOException {
	private static final long serialVersionUID = -3806347767836847479L;
	public Object tag;
	public Object arg1;
	public Object arg2;
	
	public NetException() {}
	
	public NetException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * 发生错误时回调<br/>
	 * 你可以在此方法中加入异常处理
	 * 
	 * @param proxy 异常捕获的回调
	 */
	public abstract void onOccur(ConnectExceptionListener proxy);

}
