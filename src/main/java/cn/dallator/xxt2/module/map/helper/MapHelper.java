/*
 * Opens the local map database through ORMLite, creating CityAear and TopUser tables when the file
 * is first made, and dropping then rebuilding both when the version rises. DAOs for the two tables
 * are fetched lazily and cached in fields; close() clears that cache, so later getter calls ask
 * ORMLite again.
 */
package cn.dallator.xxt2.module.map.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.info.entity.CityAear;
import cn.dallator.xxt2.module.map.pojo.TopUser;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class MapHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "_yjxxt_map.db";
	/**
	 * Raising this makes onUpgrade drop both tables and their rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private Dao mapDao = null;
	private Dao topUserDao = null;

	public MapHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A failure on the first table skips the second; errors are only logged, not rethrown.
		try {
			TableUtils.createTable(connectionSource, CityAear.class);
			TableUtils.createTable(connectionSource, TopUser.class);
		} catch (SQLException e) {
			Log.e(ChatMessage.class.getName(), "创建数据库失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// The true flag ignores errors, such as a table that is absent.
			TableUtils.dropTable(connectionSource, CityAear.class, true);
			TableUtils.dropTable(connectionSource, TopUser.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(ChatMessage.class.getName(), "更新数据库失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
		mapDao = null;
		topUserDao = null;
	}

	/**
	 * Asks ORMLite only when the cached field is null.
	 */
	public Dao getMapDao() throws SQLException {
		if (mapDao == null) {
			mapDao = getDao(CityAear.class);
		}
		return mapDao;
	}
	
	public Dao getTopUserDao() throws SQLException {
		if (topUserDao == null) {
			topUserDao = getDao(TopUser.class);
		}
		return topUserDao;
	}

	/**
	 * Drops both tables without recreating them; errors are only logged.
	 */
	public void dropDb() {
		try {
			TableUtils.dropTable(connectionSource, CityAear.class, true);
			TableUtils.dropTable(connectionSource, TopUser.class, true);
		} catch (SQLException e) {
			Log.e(ChatMessage.class.getName(), "删除数据库失败", e);
			e.printStackTrace();
		}
	}
}
