/*
 * Implements DatabaseDao on an ORMLite SQLite helper over one database file, which holds the
 * request cache table and two entity tables. Every operation fetches the DAO for the entity class
 * and delegates one call to it. A SQLException becomes a log line plus a neutral return value.
 * Table creation runs on first open and again on a version upgrade, and both paths only add
 * missing tables.
 */
package cn.dallator.framework.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.dallator.framework.pojos.CacheBean;
import cn.dallator.framework.util.Log;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;

/**
 * 框架数据库(ORMLite): 请求缓存表 table_cache 以及 DataDaoHelper 使用的表<br/>
 * SQLException 只记录日志, 失败时返回 0 / null / 空列表
 */
public class DatabaseHandler extends OrmLiteSqliteOpenHelper implements DatabaseDao {
	private static final String TAG = "DatabaseHandler";
	private static final String DATABASE_NAME = "framework_cache.db";
	/**
	 * Raising this makes onUpgrade run, which only adds tables that do not exist yet and leaves
	 * the columns of existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	/** DataDaoHelper:26-28 的表 */
	private static final Class<?>[] TABLES = { CacheBean.class, MessageData.class, TemplateCacheEntity.class };

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		createTables(connectionSource);
	}

	/**
	 * createTableIfNotExists lets onCreate and onUpgrade share this. The first failing table ends
	 * the loop, so the tables after it in TABLES are not attempted.
	 */
	private static void createTables(ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e(TAG, "create tables failed: " + e);
		}
	}

	/**
	 * getDao reuses one DAO per entity class through ORMLite's DaoManager. A class that ORMLite
	 * cannot map makes it throw SQLException, which every caller turns into its failure value.
	 */
	private <T> Dao<T, Integer> dao(Class<T> clazz) throws SQLException {
		Dao<T, Integer> dao = getDao(clazz);
		return dao;
	}

	@SuppressWarnings("unchecked")
	private Dao<Object, Integer> daoOf(Object data) throws SQLException {
		return dao((Class<Object>) data.getClass());
	}

	/**
	 * Single logging point for all failures. The message carries only the operation name, not the
	 * entity class.
	 */
	private static void fail(String what, SQLException e) {
		Log.e(TAG, what + " failed: " + e);
	}

	@Override
	public <T> long countOf(Class<T> clazz) {
		try {
			return dao(clazz).countOf();
		} catch (SQLException e) {
			fail("countOf", e);
			return 0;
		}
	}

	@Override
	public int create(Object data) {
		try {
			return daoOf(data).create(data);
		} catch (SQLException e) {
			fail("create", e);
			return 0;
		}
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(Object data) {
		try {
			return daoOf(data).createOrUpdate(data);
		} catch (SQLException e) {
			fail("createOrUpdate", e);
			// On failure this reports neither created nor updated, with zero changed rows, so
			// isCreated and isUpdated are both false.
			return new Dao.CreateOrUpdateStatus(false, false, 0);
		}
	}

	@Override
	public int delete(Object data) {
		try {
			return daoOf(data).delete(data);
		} catch (SQLException e) {
			fail("delete", e);
			return 0;
		}
	}

	@Override
	public <T> int delete(Class<T> clazz, Collection<T> datas) {
		try {
			return dao(clazz).delete(datas);
		} catch (SQLException e) {
			fail("delete", e);
			return 0;
		}
	}

	@Override
	public <T> int delete(Class<T> clazz, PreparedDelete<T> preparedDelete) {
		try {
			return dao(clazz).delete(preparedDelete);
		} catch (SQLException e) {
			fail("delete", e);
			return 0;
		}
	}

	@Override
	public <T> DeleteBuilder<T, Integer> deleteBuilder(Class<T> clazz) {
		try {
			return dao(clazz).deleteBuilder();
		} catch (SQLException e) {
			fail("deleteBuilder", e);
			// The builder getters return null on failure, so callers must check the result before
			// chaining where() or prepare().
			return null;
		}
	}

	@Override
	public <T> int deleteById(Class<T> clazz, Integer id) {
		try {
			return dao(clazz).deleteById(id);
		} catch (SQLException e) {
			fail("deleteById", e);
			return 0;
		}
	}

	@Override
	public <T> int deleteIds(Class<T> clazz, Collection<Integer> ids) {
		try {
			return dao(clazz).deleteIds(ids);
		} catch (SQLException e) {
			fail("deleteIds", e);
			return 0;
		}
	}

	@Override
	public <T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz) {
		try {
			return dao(clazz).queryBuilder();
		} catch (SQLException e) {
			fail("queryBuilder", e);
			return null;
		}
	}

	@Override
	public <T> List<T> queryAll(Class<T> clazz) {
		try {
			return dao(clazz).queryForAll();
		} catch (SQLException e) {
			fail("queryAll", e);
			// Returns a fresh empty list on failure, which looks the same as an empty table.
			return new ArrayList<T>();
		}
	}

	@Override
	public <T> Object queryForId(Class<T> clazz, Integer id) {
		try {
			return dao(clazz).queryForId(id);
		} catch (SQLException e) {
			fail("queryForId", e);
			// Null means either that the query failed or that no row has that id.
			return null;
		}
	}

	@Override
	public Object queryForSameId(Object data) {
		try {
			return daoOf(data).queryForSameId(data);
		} catch (SQLException e) {
			fail("queryForSameId", e);
			return null;
		}
	}

	@Override
	public int update(Object data) {
		try {
			return daoOf(data).update(data);
		} catch (SQLException e) {
			fail("update", e);
			return 0;
		}
	}

	@Override
	public <T> int update(Class<T> clazz, PreparedUpdate<T> preparedUpdate) {
		try {
			return dao(clazz).update(preparedUpdate);
		} catch (SQLException e) {
			fail("update", e);
			return 0;
		}
	}

	@Override
	public <T> UpdateBuilder<T, Integer> updateBuilder(Class<T> clazz) {
		try {
			return dao(clazz).updateBuilder();
		} catch (SQLException e) {
			fail("updateBuilder", e);
			return null;
		}
	}

	@Override
	public int updateId(Object data, Integer newId) {
		try {
			// Moves the stored row that matches data's current id to the primary key newId.
			return daoOf(data).updateId(data, newId);
		} catch (SQLException e) {
			fail("updateId", e);
			return 0;
		}
	}
}
