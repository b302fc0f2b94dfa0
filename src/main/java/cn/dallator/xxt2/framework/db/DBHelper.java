/*
 * ORMLite open helper for the main database, holding the ChatMessage, XXTEntity, CityAear and
 * ListenWord tables. A new database gets all four tables; a version change only creates tables
 * that are missing, so existing rows survive but changes to existing tables' columns are not
 * applied. DAOs are fetched on first use, cached in fields, and cleared again on close.
 */
package cn.dallator.xxt2.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.dallator.xxt2.module.chat.entity.ChatMessage;
import cn.dallator.xxt2.module.info.entity.CityAear;
import cn.dallator.xxt2.module.listenword.entity.ListenWord;
import cn.dallator.xxt2.module.message.entity.XXTEntity;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "YJXXT.db";
    /**
     * Raising this number makes Android call onUpgrade with the old and new numbers the next time
     * the database is opened.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Holds the ChatMessage dao, filled on the first call to getHomeWkDataDao.
     */
    private Dao homeWkDao = null;
    private Dao mainDao = null;
    private Dao mapDao = null;
    private Dao listenWordDao = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // An exception on one table skips the tables after it and is only logged, so the
            // database can open with tables missing.
            TableUtils.createTable(connectionSource, ChatMessage.class);
            TableUtils.createTable(connectionSource, XXTEntity.class);
            TableUtils.createTable(connectionSource, CityAear.class);
            TableUtils.createTable(connectionSource, ListenWord.class);
        } catch (SQLException e) {
            Log.e(ChatMessage.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Missing tables are created; existing tables and their data are left as they are.
            TableUtils.createTableIfNotExists(connectionSource, ChatMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, XXTEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, CityAear.class);
            TableUtils.createTableIfNotExists(connectionSource, ListenWord.class);
        } catch (SQLException e) {
            Log.e(ChatMessage.class.getName(), "更新数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The cached daos are cleared after super.close, so the next getter call fetches a new
        // dao.
        super.close();
        homeWkDao = null;
        mainDao = null;
        mapDao = null;
        listenWordDao = null;
    }

    public Dao getHomeWkDataDao() throws SQLException {
        // getDao runs only while the field is null, so repeated calls share one dao until close
        // resets it.
        if (homeWkDao == null)
            homeWkDao = getDao(ChatMessage.class);
        return homeWkDao;
    }

    public Dao getMainDataDao() throws SQLException {
        if (mainDao == null)
            mainDao = getDao(XXTEntity.class);
        return mainDao;
    }

    public Dao getMapDao() throws SQLException {
        if (mapDao == null)
            mapDao = getDao(CityAear.class);
        return mapDao;
    }

    public Dao getListenWordDao() throws SQLException {
        if (listenWordDao == null)
            listenWordDao = getDao(ListenWord.class);
        return listenWordDao;
    }

    public void dropDb() {
        try {
            // The true flag ignores errors from each drop, such as a missing table; nothing is
            // recreated here.
            TableUtils.dropTable(connectionSource, ChatMessage.class, true);
            TableUtils.dropTable(connectionSource, XXTEntity.class, true);
            TableUtils.dropTable(connectionSource, CityAear.class, true);
            TableUtils.dropTable(connectionSource, ListenWord.class, true);
        } catch (SQLException e) {
            Log.e(ChatMessage.class.getName(), "删除数据库失败", e);
            e.printStackTrace();
        }
    }
}
