/*
 * ORMLite open helper for configuration.db, which holds one table mapped from ConfigurationInfo.
 * The table is created on first open, and getConfigurationDao creates the DAO for it on first use
 * and caches it.
 */
package cn.dallator.xxt2.framework.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.dallator.xxt2.framework.pojos.ConfigurationInfo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 功能配置(ConfigurationInfo)表的数据库
 */
public class ConfigurationSqliteHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "configuration.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<ConfigurationInfo, Integer> configurationDao = null;

	public ConfigurationSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// SQL errors are only printed, so a failed creation leaves the database without the table.
		try {
			TableUtils.createTable(connectionSource, ConfigurationInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// An upgrade only adds the table if it is missing; an existing table and its rows stay
			// as they are.
			TableUtils.createTableIfNotExists(connectionSource, ConfigurationInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 出错时返回 null
	 */
	public Dao<ConfigurationInfo, Integer> getConfigurationDao() {
		// After a failed lookup the field stays null, so the next call tries again.
		if (configurationDao == null) {
			try {
				configurationDao = getDao(ConfigurationInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return configurationDao;
	}
}
