/*
 * Opens the "video_upload" SQLite database through OrmLite and gives out the DAO for the Videos
 * table. Creation builds the table from the Videos class. On a version change the existing rows
 * are read, the table is dropped and recreated, and the rows are written back, so data survives
 * schema changes.
 */
package cn.dallator.xxt2.module.video.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.dallator.xxt2.module.video.pojos.result.Videos;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class VideoUploadSqliteHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE = "video_upload";
    /**
     * Raising this value makes the next open run onUpgrade and rebuild the table.
     */
    private static final int VERSION = 4;

    public VideoUploadSqliteHelper(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Videos.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                    int newVersion) {
        try {
            // keep existing rows across the table rebuild
            List<Videos> videoList = getConfigurationDao().queryForAll();
            TableUtils.dropTable(connectionSource, Videos.class, true);
            onCreate(database, connectionSource);
            Dao<Videos, Integer> daoConfig = getConfigurationDao();
            for (Videos videos : videoList) {
                // createOrUpdate reinserts each saved row, using its existing id where it has one.
                daoConfig.createOrUpdate(videos);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when OrmLite cannot build the DAO, which later calls on it would not survive.
     */
    public Dao<Videos, Integer> getConfigurationDao() {
        Dao<Videos, Integer> flagDao = null;
        try {
            flagDao = getDao(Videos.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flagDao;
    }

}
