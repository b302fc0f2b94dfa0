/*
 * Debug-only logging: each method checks FrameworkLoader.isDebug() on every call, so nothing
 * reaches android.util.Log otherwise, and String.valueOf makes a null message print as "null".
 */
package cn.dallator.framework.util;

import cn.dallator.framework.FrameworkLoader;

/**
 * android.util.Log 的包装, 只在调试模式({@link FrameworkLoader#isDebug()})下输出
 */
public final class Log {
	private Log() {
	}

	public static void d(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			android.util.Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (FrameworkLoader.isDebug()) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}
}
