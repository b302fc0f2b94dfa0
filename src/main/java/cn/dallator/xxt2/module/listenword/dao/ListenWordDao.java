/*
 * Holds one process-wide ListenWordDao that builds a DBHelper from the given Context and keeps the
 * ORMLite Dao for ListenWord rows. ListenWordBiz reaches that Dao only through
 * getInstance(...).getListenWordDao(). If the lookup throws SQLException, the error is printed and
 * getListenWordDao returns null.
 */
package cn.dallator.xxt2.module.listenword.dao;

import android.content.Context;

import cn.dallator.xxt2.framework.db.DBHelper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * @ClassName: ListenWordDao
 * @Description:听写
 */
public class ListenWordDao {
	public static ListenWordDao instance;

	public static ListenWordDao getInstance(Context context) {
		if (instance == null) {
			synchronized (ListenWordDao.class) {
				// The Context from the first call is kept; later calls return the existing
				// instance whatever Context they pass.
				instance = new ListenWordDao(context, null);
			}
		}
		return instance;
	}

	public Dao getListenWordDao() {
		return dao;
	}

	private DBHelper dbHelper;
	private Dao dao;

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	public ListenWordDao(Context context, DBHelper dbHelper) {
		this.dbHelper = new DBHelper(context);
		try {
			dao = this.dbHelper.getListenWordDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
