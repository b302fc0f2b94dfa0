/*
 * Lazily creates one process-wide holder for a SqliteHelper; BoxBiz reaches the message table
 * through getSqliteHelper().getMessageDao().
 */
package cn.dallator.xxt2.module.message.dao;

import android.content.Context;

import cn.dallator.xxt2.module.common.helper.SqliteHelper;

/**
 * 持有应用数据库(youjiaoGuide.db)的唯一SqliteHelper，各业务类通过它取得自己的Dao
 */
public class MsgDao {
	private static MsgDao instance;
	private SqliteHelper sqliteHelper;

	/**
	 * 单例模式。只有第一次调用的context用于创建helper，这里取其ApplicationContext，
	 * 避免持有Activity。
	 */
	public static MsgDao getInstance(Context context) {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// creating a helper.
			synchronized (MsgDao.class) {
				if (instance == null) {
					instance = new MsgDao(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private MsgDao(Context context) {
		sqliteHelper = new SqliteHelper(context);
	}

	public SqliteHelper getSqliteHelper() {
		return sqliteHelper;
	}
}
