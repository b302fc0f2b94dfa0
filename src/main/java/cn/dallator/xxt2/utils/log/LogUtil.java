/*
 * Forwards messages to android.util.Log at info, error, verbose and warn level, but only while
 * FrameworkLoader.isDebug() is true; otherwise every call is dropped.
 */
package cn.dallator.xxt2.utils.log;

import android.util.Log;

import cn.dallator.framework.FrameworkLoader;

/**
 * 日志输出，仅在调试模式下打印
 */
public class LogUtil {

	public static void info(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			// String.valueOf turns a null msg into the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
