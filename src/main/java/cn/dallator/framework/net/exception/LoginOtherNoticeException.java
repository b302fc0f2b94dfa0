/*
 * Exception carrying a message in tag; onOccur hands it as text to the listener's login-elsewhere
 * callback.
 */
package cn.dallator.framework.net.exception;

import cn.dallator.framework.task.ConnectExceptionListener;

/**
 * 登录到别处发生的异常,附带消息字符串
 *
 */
public class LoginOtherNoticeException extends NetException {
	private static final long serialVersionUID = -7565824692172537742L;

	@Override
	public void onOccur(ConnectExceptionListener proxy) {
		// A null tag is sent as an empty string, so the listener never receives null.
		proxy.onLoginOtherNotice(tag == null ? "" : tag.toString());
	}

}
