/*
 * Holds the process-wide debug flag and the single DatabaseHandler built from the application
 * context. getDatabaseHandler returns null until init has run, and a second init replaces both
 * values.
 */
package cn.dallator.framework;

import android.content.Context;

import cn.dallator.framework.dao.DatabaseHandler;

/**
 * 框架初始化: 在 Application.onCreate 中调用 {@link #init(Context, boolean)},
 * 须早于任何缓存数据库的使用(DataDaoHelper/DataDaoHandler在类加载时取数据库)
 */
public final class FrameworkLoader {
	private static volatile boolean sDebug;
	private static volatile DatabaseHandler sDatabaseHandler;

	private FrameworkLoader() {
	}

	/**
	 * @param context 任意Context(使用其ApplicationContext)
	 * @param debug 是否输出调试日志
	 */
	public static void init(Context context, boolean debug) {
		sDebug = debug;
		sDatabaseHandler = new DatabaseHandler(context.getApplicationContext());
	}

	public static DatabaseHandler getDatabaseHandler() {
		return sDatabaseHandler;
	}

	public static boolean isDebug() {
		return sDebug;
	}
}
