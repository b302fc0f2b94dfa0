/*
 * Stores and updates the local records of video uploads, one Videos row per upload, keyed by _id
 * and filtered by uid. A single shared instance wraps one VideoUploadSqliteHelper; getInstance
 * builds a new one whenever the helper is missing or closed, so calling close() and then
 * getInstance again reopens the database. The upload flow inserts a row, then changes its
 * progress, state, server id and URLs one column at a time, while the list queries read rows by
 * state. Every method catches SQLException, prints it, and returns null, false or nothing.
 */
package cn.dallator.xxt2.module.video.dao;

import android.app.Application;
import android.content.Context;

import cn.dallator.xxt2.module.video.pojos.result.Videos;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class VideoUploadDatabaseManager {

    /**
     * Both are static and shared by all callers; close() nulls mHelper, which getInstance checks
     * to rebuild the instance.
     */
    private static VideoUploadDatabaseManager mManager;
    private static VideoUploadSqliteHelper mHelper;
    private Dao<Videos, Integer> mVideoDao;

    private VideoUploadDatabaseManager(Context context) {
        mHelper = new VideoUploadSqliteHelper(context);
        mVideoDao = mHelper.getConfigurationDao();
    }

    public synchronized static VideoUploadDatabaseManager getInstance(Application app) {
        // Synchronized so two threads cannot each build a manager and helper at the same time.
        if (mManager == null || mHelper == null || !mHelper.isOpen()) {
            mManager = new VideoUploadDatabaseManager(app);
        }
        return mManager;
    }

    public List<Videos> queryAll(String uid) {
        List<Videos> list = null;
        try {
            // orderBy with false sorts by _id descending, so the most recently inserted uploads
            // come first.
            list = mVideoDao.queryBuilder().orderBy("_id", false).where().eq("uid", uid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    public Videos query(int _id) {
        Videos videos = null;
        try {
            videos = mVideoDao.queryForId(_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos;
    }

    public List<Videos> queryForUpload(String uid) {
        List<Videos> videos = null;
        try {
            // state 4: waiting to be uploaded
            videos = mVideoDao.queryBuilder().orderBy("_id", false).where().eq("state", 4).and().eq("uid",uid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos;
    }

    public void insert(Videos videos) {
        try {
            mVideoDao.create(videos);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int id, long progress) {
        try {
            UpdateBuilder<Videos, Integer> builder = mVideoDao.updateBuilder();
            // Each update method changes one column of the row whose _id matches; an id with no
            // row updates nothing and raises no error.
            builder.updateColumnValue("progress", progress).setWhere(builder.where().eq("_id", id));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateProgressState(int id, int state) {
        try {
            UpdateBuilder<Videos, Integer> builder = mVideoDao.updateBuilder();
            builder.updateColumnValue("state", state).setWhere(builder.where().eq("_id", id));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateServerId(int id, int serverId) {
        try {
            UpdateBuilder<Videos, Integer> builder = mVideoDao.updateBuilder();
            builder.updateColumnValue("serverid", serverId).setWhere(builder.where().eq("_id", id));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateVideoUrl(int id, String url) {
        try {
            UpdateBuilder<Videos, Integer> builder = mVideoDao.updateBuilder();
            builder.updateColumnValue("videourl", url).setWhere(builder.where().eq("_id", id));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public void updatePicUrl(int id, String url) {
        try {
            UpdateBuilder<Videos, Integer> builder = mVideoDao.updateBuilder();
            builder.updateColumnValue("picurl", url).setWhere(builder.where().eq("_id", id));
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks every user's rows, not one uid, and answers false when the query fails, so a database
     * error reads as "nothing uploading".
     */
    public boolean isUploading() {
        boolean isUploading = true;
        try {
            // state 1: uploading
            List<Videos> list = mVideoDao.queryBuilder().where().eq("state", 1).query();
            if(list == null || list.isEmpty()) {
                isUploading = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            isUploading = false;
        }
        return isUploading;
    }
    
    public int getUploadingNums(String uid) {
        List<Videos> list = getUploading(uid);
        // A failed query yields null from getUploading, which counts as 0 here.
        return list != null ? list.size() : 0;
    }
    
    public List<Videos> getUploading(String uid) {
        List<Videos> list = null;
        try {
            list = mVideoDao.queryBuilder().where().eq("state", 1).and().eq("uid", uid).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void delete(int _id) {
        try {
            mVideoDao.deleteById(_id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call more than once: the open check skips an already closed helper, and the
     * reference is cleared either way.
     */
    public void close() {
        if (mHelper != null && mHelper.isOpen()) {
            mHelper.close();
        }
        mHelper = null;
    }
}
