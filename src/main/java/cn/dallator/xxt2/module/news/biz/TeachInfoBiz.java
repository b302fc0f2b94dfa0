/*
 * Sends the news module's server requests and keeps its local SQLite cache. Each doAsync method
 * fills a parameter object with the identity and school read at construction, plus ids for that
 * call, and runs it in an AsyncLoadTask that reports to the given callback. The getCache methods
 * build the same parameters as the matching request and read the stored reply back through
 * DataDaoHelper. The insert, update and query methods store news rows and comments through ORMLite
 * DAOs built from the context.
 */
package cn.dallator.xxt2.module.news.biz;

import android.content.Context;

import cn.dallator.framework.task.AsyncLoadTask;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.common.pojo.result.CategoriesResult;
import cn.dallator.xxt2.module.news.pojo.param.NewsCategoriesParams;
import cn.dallator.xxt2.module.news.pojo.param.NewsCommentParams;
import cn.dallator.xxt2.module.news.pojo.param.NewsContentParams;
import cn.dallator.xxt2.module.news.pojo.param.NewsListParams;
import cn.dallator.xxt2.module.news.pojo.param.SendNewsCommentParams;
import cn.dallator.xxt2.module.news.pojo.result.NewsCommentResult.NewsComment;
import cn.dallator.xxt2.module.news.pojo.result.NewsContentResult;
import cn.dallator.xxt2.module.news.pojo.result.NewsListResult.NewsList;
import cn.dallator.xxt2.utils.convert.DateUtil;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class TeachInfoBiz {

    private Context mContext;
    private PreferencesHelper mHelper;

    private SqliteHelper sqliteHelper;

    private String id;
    private String schoolid;

    private Dao mNewsDao;
    private Dao mCommentsDao;

    /**
     * With a null context nothing is set: id, schoolid and both DAOs stay null. Every DAO method
     * except insertNewsList then throws a NullPointerException on its first line.
     */
    public TeachInfoBiz(Context context) {
        if (context != null) {
            mContext = context;
            mHelper = new PreferencesHelper(context);
            // Identity and school are read only here, defaulting to empty strings, so this
            // instance keeps sending the values that were current when it was built.
            id = mHelper.getString("select_identityId", "");
            schoolid = mHelper.getString("select_school", "");
            sqliteHelper = new SqliteHelper(context.getApplicationContext());
            mNewsDao = sqliteHelper.getNewsListDao();
            mCommentsDao = sqliteHelper.getNewsCommentDao();
        }
    }

    /**
     * 异步获取新闻分类列表
     */
    public void doAsyncGetNewsCategories(AsyncTaskCallBack cb) {
        NewsCategoriesParams params = new NewsCategoriesParams();
        params.id = id;
        params.Schoolid = schoolid;
        AsyncLoadTask task = new AsyncLoadTask(cb, false, false);
        task.setPriorityHostName("http://app.example:3090/InterFace.ashx");
        task.execute(params);
    }

    /**
     * 异步获取指定某个分类下的新闻列表
     * 
     * @param cid 分类id
     */
    public void doAsyncGetNewsList(String cid, String Newsid, AsyncTaskCallBack cb) {
        NewsListParams params = new NewsListParams();
        params.id = id;
        params.Cid = cid;
        params.Newsid = Newsid;
        params.Schoolid = schoolid;
        // cid must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException before any task starts. For example, cid "12" gives cache type 12.
        params.setCacheType(Integer.parseInt(cid));
        AsyncLoadTask task = new AsyncLoadTask(cb, false, false);
        task.setPriorityHostName("http://app.example:3090/InterFace.ashx");
        task.execute(params);
    }

    /**
     * 异步获取新闻内容
     */
    public void doAsyncGetNewsContent(String Newid, AsyncTaskCallBack cb) {
        NewsContentParams params = new NewsContentParams();
        params.id = id;
        params.Schoolid = schoolid;
        params.Newid = Newid;
        // Unlike the other requests, this one uses the single-argument task constructor and sets
        // no priority host.
        AsyncLoadTask task = new AsyncLoadTask(cb);
        task.execute(params);
    }

    public void doAsyncCommentsList(String Newid, String commentid, AsyncTaskCallBack cb, boolean isShowProgress,
            boolean isNetTip, boolean isCacheNewest) {
        NewsCommentParams params = new NewsCommentParams();
        params.id = id;
        params.Schoolid = schoolid;
        params.Newsid = Newid;
        params.Commentid = commentid;
        params.setIsCacheNewest(isCacheNewest);
        // commentid becomes the cache type the same way, so it must also be numeric.
        params.setCacheType(Integer.parseInt(commentid));
        AsyncLoadTask task = new AsyncLoadTask(cb, isShowProgress, isNetTip);
        task.setPriorityHostName("http://app.example:3090/InterFace.ashx");
        task.execute(params);
    }

    public void doAsyncSendComment(String Newsid, String SendName, String Content, AsyncTaskCallBack cb) {
        SendNewsCommentParams params = new SendNewsCommentParams();
        params.id = id;
        params.SendName = SendName;
        params.Schoolid = schoolid;
        params.Content = Content;
        params.Newsid = Newsid;
        AsyncLoadTask task = new AsyncLoadTask(cb, false, false);
        task.setPriorityHostName("http://app.example:3090/InterFace.ashx");
        task.execute(params);
    }

    /**
     * Uses the same parameters as doAsyncGetNewsCategories so that DataDaoHelper finds the stored
     * reply. The cast expects that reply to be a CategoriesResult.
     */
    public CategoriesResult getCacheCategories() {
        NewsCategoriesParams params = new NewsCategoriesParams();
        params.id = id;
        params.Schoolid = schoolid;
        return (CategoriesResult)DataDaoHelper.getInstance().getCacheObject(params);
    }

    public NewsContentResult getCacheNewsContent(String Newid) {
        NewsContentParams params = new NewsContentParams();
        params.id = id;
        params.Schoolid = schoolid;
        params.Newid = Newid;
        return (NewsContentResult)DataDaoHelper.getInstance().getCacheObject(params);
    }

    /**
     * Stores each news item whose Newsid is not yet in the table, setting its Cid and converting
     * Createtime with DateUtil.getLongTime first. Items already stored are left as they are and
     * not updated. The passed objects are changed in place. An item whose query fails is printed
     * and skipped, and the loop goes on with the rest.
     */
    public void insertNewsList(List<NewsList> lists, String cid) {
        if (mNewsDao != null) {
            QueryBuilder<NewsList, Integer> builder = mNewsDao.queryBuilder();
            for (NewsList newsList : lists) {
                try {
                    builder.where().eq("Newsid", newsList.Newsid);
                    NewsList mNewsList = builder.queryForFirst();
                    if (mNewsList == null) {
                        newsList.Cid = cid;
                        newsList.Createtime = DateUtil.getLongTime(newsList.Createtime);
                        mNewsDao.create(newsList);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Returns the stored news of one category, newest first by Createtime, or null if the query
     * throws. The ordering relies on the Createtime value written by insertNewsList.
     */
    public List<NewsList> queryByCid(String cid) {
        QueryBuilder<NewsList, Integer> builder = mNewsDao.queryBuilder();
        List<NewsList> list = null;
        try {
            builder.where().eq("Cid", cid);
            builder.orderBy("Createtime", false);
            list = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Sets the stored comment count of one news item. Any exception, including the one raised when
     * no row has this Newsid, is printed, and nothing is updated.
     */
    public void updateNewsList(String Newsid, String Commcount) {
        QueryBuilder<NewsList, Integer> builder = mNewsDao.queryBuilder();
        try {
            builder.where().eq("Newsid", Newsid);
            NewsList mNewsList = builder.queryForFirst();
            mNewsList.Commcount = Commcount;
            mNewsDao.update(mNewsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each comment's Createtime with DateUtil.toNewDate before storing it. insertComment
     * called on its own does no such conversion.
     */
    public void insertComments(List<NewsComment> lists, String newsId) {
        QueryBuilder<NewsComment, Integer> builder = mCommentsDao.queryBuilder();
        for (NewsComment cacheNewsComment : lists) {
            cacheNewsComment.Createtime=DateUtil.toNewDate(cacheNewsComment.Createtime);
            insertComment(cacheNewsComment, newsId);
        }
    }

    /**
     * Inserts or overwrites by Commentid: an unknown id creates a row and a known one updates it
     * from the passed object. Both branches first set Newsid to newsId, so the stored comment
     * belongs to that news item.
     */
    public void insertComment(NewsComment cacheNewsComment, String newsId) {
        QueryBuilder<NewsComment, Integer> builder = mCommentsDao.queryBuilder();
        try {
            builder.where().eq("Commentid", cacheNewsComment.Commentid);
            NewsComment comment = builder.queryForFirst();
            if (comment == null) {
                cacheNewsComment.Newsid = newsId;
                mCommentsDao.create(cacheNewsComment);
            } else {
                cacheNewsComment.Newsid = newsId;
                mCommentsDao.update(cacheNewsComment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the comments of one news item, newest first by Createtime, or null when the query
     * throws.
     */
    public List<NewsComment> queryByNewsId(String newsId) {
        QueryBuilder<NewsComment, Integer> builder = mCommentsDao.queryBuilder();
        try {
            builder.where().eq("Newsid", newsId);
            builder.orderBy("Createtime", false);
            List<NewsComment> list=builder.query();
            for(int i=0;i<list.size();i++){
                System.out.println("time==="+list.get(i).Createtime);
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
