/*
 * Static helpers for the configuration table. Each call opens a new ConfigurationSqliteHelper,
 * gets its dao, runs one query, write or delete, and closes the helper in a finally where one is
 * present. Rows belong to a user through the uid column and are told apart within a user by name.
 * SQL errors are printed and turned into null or 0 results.
 */
package cn.dallator.xxt2.framework.dao;

import android.content.Context;

import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.framework.pojos.ConfigurationInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ConfigurationManager {

	public static HashMap<String, ConfigurationInfo> queryAllById(Context context,
			String id) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();
		try {
			List<ConfigurationInfo> list = dao.queryForEq("uid", id);
			// A user with no rows yields null, not an empty map, so callers must check for null.
			if (CommonUtils.isEmpty(list)) {
				return null;
			}
			HashMap<String, ConfigurationInfo> info = new HashMap<String, ConfigurationInfo>(list.size());
			for (ConfigurationInfo iconConfigurationInfo : list) {
				// Keyed by name, so when two rows share a name the one later in the query result
				// wins.
				info.put(iconConfigurationInfo.name, iconConfigurationInfo);
			}

			return info;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
		return null;
	}

	/**
	 * @param context
	 * @param identityId
	 * @param flag
	 * @return
	 */
	public static ConfigurationInfo queryByFlag(Context context, String identityId,
			String flag) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();
		try {
			// If several rows match this uid and name, only the first returned is used.
			List<ConfigurationInfo> list = dao.queryBuilder().distinct().where()
					.eq("uid", identityId).and().eq("name", flag).query();
			if (CommonUtils.isEmpty(list)) {
				return null;
			}

			return list.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
		return null;
	}

	/**
	 * @param context
	 * @param info
	 * @return
	 */
	public static int insert(Context context, ConfigurationInfo info) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();
		try {
			// createOrUpdate inserts when no row has the info's id and updates otherwise, and the
			// number of changed lines is returned.
			return dao.createOrUpdate(info).getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
		return 0;
	}

	/**
	 * <批量插入>
	 */
	public static int insert(Context context, Collection<ConfigurationInfo> data) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();

		// Each record has its own try, so a failing record is logged and the rest are still
		// written; the method returns 0 in every case.
		for (ConfigurationInfo info : data) {
			try {
				dao.createOrUpdate(info);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		helper.close();
		return 0;
	}

	/**
	 * <更新>
	 */
	public static int update(Context context, ConfigurationInfo info) {
		// Shares the same dao.createOrUpdate path as insert.
		return insert(context, info);
	}

	/**
	 * <删除>
	 */
	public static int delete(Context context, ConfigurationInfo info) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();
		try {
			// Deletes by the info's id and returns the number of rows removed, or 0 after an SQL
			// error.
			return dao.delete(info);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
		return 0;
	}

	/**
	 * <根据ID删除>
	 */
	public static void deleteById(Context context, String id) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();
		try {
			DeleteBuilder<ConfigurationInfo, Integer> builder = dao.deleteBuilder();
			// Removes every row of that user, the counterpart of queryAllById.
			builder.where().eq("uid", id);
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <全部删除>
	 */
	public static int deleteAll(Context context) {
		ConfigurationSqliteHelper helper = new ConfigurationSqliteHelper(
				context);
		Dao<ConfigurationInfo, Integer> dao = helper
				.getConfigurationDao();
		try {
			// With no where clause the delete builder removes every row in the table and returns
			// that count.
			return dao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
