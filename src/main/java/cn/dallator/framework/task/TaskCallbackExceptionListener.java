package cn.dallator.framework.task;

/**
 * 结果回调 + 网络异常回调 + 解析异常回调
 */
public interface TaskCallbackExceptionListener extends AsyncTaskCallBack, ConnectExceptionListener {
	/**
	 * 应答无法解析成结果对象
	 * 
	 * @param tag 请求参数的tag
	 * @return true 已处理
	 */
	boolean onParseException(Object tag);
}
