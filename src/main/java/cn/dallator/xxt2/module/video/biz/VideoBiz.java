/*
 * Gives the video screens their server requests and a local cache of video lists. The three
 * request methods each fill a params object, start a new async task aimed at
 * Constant.URL.SERVICE_URL as its priority host, and hand the result to the caller's
 * AsyncTaskCallBack. insertVideos and selVideos replace and read the cached VideoResult.VideoInfo
 * rows grouped by the Sid column, through a DAO that only the Context constructor sets up.
 */
package cn.dallator.xxt2.module.video.biz;

import android.content.Context;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.video.pojos.params.SearchVideoParams;
import cn.dallator.xxt2.module.video.pojos.params.VideoGoodParams;
import cn.dallator.xxt2.module.video.pojos.params.VideosListParams;
import cn.dallator.xxt2.module.video.pojos.result.VideoResult;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class VideoBiz {

    private Dao videoDao;
    private SqliteHelper sqliteHelper;

    /**
     * Leaves videoDao null, so this instance may only be used for the network requests;
     * insertVideos and selVideos need the Context constructor.
     */
    public VideoBiz() {
    }

    public VideoBiz(Context context) {
        // Uses the application context so the helper does not keep an Activity alive.
        sqliteHelper = new SqliteHelper(context.getApplicationContext());
        videoDao = sqliteHelper.getVideoInfoDao();

    }

    /**
     * 用于家长或学生查看宣教视频
     * 
     * @param mUserType
     * @param p_page
     * @param mCurrentIdentityId
     * @param callBack
     */
    public void getVideoList(int mUserType, int p_page, final String mCurrentIdentityId,
                    AsyncTaskCallBack callBack) {
        VideosListParams params = new VideosListParams();
        params.userType = mUserType;
        params.Pageid = p_page;
        params.id = mCurrentIdentityId;
        // A new task is created per call because a task instance is executed once; the params
        // array is the only input it receives.
        AsyncLoadTask task = new AsyncLoadTask(callBack, false, false);
        task.setPriorityHostName(Constant.URL.SERVICE_URL);
        task.execute(new IParams[]{params});
    }

    /**
     * 用于搜索与查看宣教视频
     * 
     * @param mUserType
     * @param mCurrentIdentityId
     * @param key
     * @param callBack
     */
    public void getSearchVideoList(int mUserType, final String mCurrentIdentityId, String key,
                    AsyncTaskCallBack callBack) {
        SearchVideoParams params = new SearchVideoParams();
        params.userType = mUserType;
        params.Id = mCurrentIdentityId;
        params.key = key;
        // Unlike the list and like requests, search runs through AsyncTaskLoader with the first
        // flag set and a loading message passed in.
        AsyncTaskLoader task = new AsyncTaskLoader(callBack, true, false);
        task.setPriorityHostName(Constant.URL.SERVICE_URL);
        task.setLoadingMessage("正在搜索");
        task.execute(new IParams[]{params});
    }

    /**
     * 家长或学生给我评与取消评
     * 
     * @param Vid
     * @param mCurrentIdentityId
     * @param callBack
     */
    public void updateGoodcount(int Vid, final String mCurrentIdentityId,
                    AsyncTaskCallBack callBack) {
        VideoGoodParams params = new VideoGoodParams();
        params.vid = Vid;
        params.Id = mCurrentIdentityId;
        AsyncLoadTask task = new AsyncLoadTask(callBack, false, false);
        task.setPriorityHostName(Constant.URL.SERVICE_URL);
        task.execute(new IParams[]{params});
    }

    /**
     * Replaces the cached list for one sid: every row already stored under that sid is deleted
     * first, then each new item is stamped with the sid and inserted, so calling it twice does not
     * duplicate rows. A null list just clears the sid. The items passed in have their Sid field
     * changed in place.
     */
    @SuppressWarnings("unchecked")
    public void insertVideos(List<VideoResult.VideoInfo> list, String sid) {
        QueryBuilder<VideoResult.VideoInfo, Integer> builder = videoDao.queryBuilder();
        List<VideoResult.VideoInfo> listvideo;
        try {
            builder.where().eq("Sid", sid);
            listvideo = builder.query();
            int i = 0;
            if ((listvideo != null) && (listvideo.size() > 0)) {
                for (i = 0; i < listvideo.size(); i++) {
                    videoDao.delete(listvideo.get(i));
                }
            }
            if (list != null) {
                for (i = 0; i < list.size(); i++) {
                    VideoResult.VideoInfo tVideo = list.get(i);
                    tVideo.Sid = sid;
                    videoDao.create(tVideo);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public List<VideoResult.VideoInfo> selVideos(String sid) {
        QueryBuilder<VideoResult.VideoInfo, Integer> builder = videoDao.queryBuilder();
        List<VideoResult.VideoInfo> list = null;
        try {
            builder.where().eq("Sid", sid);
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
