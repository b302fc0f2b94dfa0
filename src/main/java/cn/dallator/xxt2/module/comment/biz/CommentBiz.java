/*
 * Keeps comment templates in two places: a local ORMLite table reached through MsgDao's
 * SqliteHelper, and a remote service called through AsyncTaskLoader. Local inserts, queries, the
 * duplicate check and every request are tied to the identity id read once in the constructor. A
 * change of the selected identity therefore needs a new instance. Remote results reach the
 * caller's AsyncTaskCallBack, and each request carries a tag (the sent SchoolContent or a FlagInfo
 * holding the template id). Cached responses are found and removed through DataDaoHelper, keyed by
 * the same parameter fields as the list request.
 */
package cn.dallator.xxt2.module.comment.biz;

import android.content.Context;

import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.db.DataDaoHelper;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.comment.entity.Comment;
import cn.dallator.xxt2.module.comment.entity.FlagInfo;
import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.message.dao.MsgDao;
import cn.dallator.xxt2.module.template.pojo.param.AddTemplateParams;
import cn.dallator.xxt2.module.template.pojo.param.GetTemplateParams;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class CommentBiz {
    private Dao dao;
    private Context context;
    private PreferencesHelper pHelper;
    private String identityId;

    public CommentBiz(Context context) {
        this.context = context;
        SqliteHelper helper = MsgDao.getInstance(context).getSqliteHelper();
        dao = helper.getCommentDao();
        pHelper = new PreferencesHelper(context);
        // The identity is read only here; later changes to the preference do not reach this
        // instance.
        identityId = pHelper.getString("select_identityId", "");
    }

    /**
     * Stamps the comment with the current time, this identity and a count of 0, then creates the
     * row. The method returns false when the insert throws.
     */
    public boolean insertNewData(Comment comment) {
        boolean result = false;
        comment.date = System.currentTimeMillis();
        comment.identityId = identityId;
        comment.count = 0;
        try {
            dao.create(comment);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Skips any template whose Templateid is already stored for this identity, so a repeat later
     * in the same list is also skipped. One stored under another identity is taken over, as
     * Templateid is the row's id. A failure on one item does not stop the rest.
     */
    public void insertNewDatas(List<Comment> list) {
        for (Comment c : list) {
            c.initCommentStr();
            c.identityId = identityId;
            // Each item is stamped as the loop reaches it, so later items get equal or later
            // dates. The date-descending queries below therefore list them first.
            c.date = System.currentTimeMillis();
            try {
                if (!isExist(c)) {
                    dao.createOrUpdate(c);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches on Templateid within this identity only. A query failure reports false, so
     * insertNewDatas goes on to write the item.
     */
    private boolean isExist(Comment comment) {
        boolean result = false;
        QueryBuilder qb = dao.queryBuilder();
        try {
            qb.where().eq("Templateid", comment.Templateid).and()
                    .eq("identityId", identityId);
            Comment c = (Comment) qb.queryForFirst();
            if (c != null) {
                result = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Returns this identity's type 1 rows, newest date first, the same rows as getComment(1). It
     * returns null only when the query throws, and an empty list when nothing matches.
     */
    public List<Comment> getPraiseComment() {
        List<Comment> list = null;
        QueryBuilder qb = dao.queryBuilder();
        try {
            qb.where().eq("type", 1).and()
                    .eq("identityId", identityId);
            qb.orderBy("date", false);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The type 0 counterpart of getPraiseComment, giving the same result as getComment(0),
     * including null on an SQL error.
     */
    public List<Comment> getCriticiseComment() {
        List<Comment> list = null;
        QueryBuilder qb = dao.queryBuilder();
        try {
            qb.where().eq("type", 0).and()
                    .eq("identityId", identityId);
            qb.orderBy("date", false);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Comment> getComment(int type) {
        List<Comment> list = null;
        QueryBuilder qb = dao.queryBuilder();
        try {
            qb.where().eq("type", type).and()
                    .eq("identityId", identityId);
            qb.orderBy("date", false);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes the row by its id. Failures are only printed, so the caller cannot tell whether the
     * row changed.
     */
    public void updateComment(Comment comment) {
        try {
            dao.update(comment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row by its id. As with updateComment, an error is printed and not reported back.
     */
    public void deleteComment(Comment comment) {
        try {
            dao.delete(comment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增评语
     */
    public void addComment(AsyncTaskCallBack callBack, String content, int type,
                           boolean isShowDialog, boolean isSend) {
        // The type becomes the SchoolContent result, which PreRecevierAdapter shows as criticism
        // for 0, praise for 1 and stars for 2.
        AddTemplateParams addparams = new AddTemplateParams();
        addparams.Id = identityId;
        SchoolContent schoolcontent = new SchoolContent();
        schoolcontent.setComment(content);
        schoolcontent.setResult(type);
        schoolcontent.isSend = isSend;
        addparams.setContent(schoolcontent);
        addparams.Functionid = "106";
        // The same SchoolContent travels with the request as its tag, so the callback can see what
        // was sent, including isSend.
        addparams.setTag(schoolcontent);
        AsyncTaskLoader atl = new AsyncTaskLoader(callBack, isShowDialog);
        // The host name is static on AsyncTaskLoader, so each method here sets it before
        // executing.
        AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
        atl.setLoadingMessage("正在添加评语");
        atl.execute(addparams);
    }


    /**
     * The remote delete uses the same function id as addComment but adds the Templateid and a
     * FlagInfo tag with flag 2 and that id. It uses the loader constructor that takes no dialog
     * flag.
     */
    public void deleteComment(AsyncTaskCallBack callBack, final String id) {
        AddTemplateParams addparams = new AddTemplateParams();
        addparams.Id = identityId;
        addparams.Templateid = id;

        addparams.Functionid = "106";

        FlagInfo flagInfo = new FlagInfo();
        flagInfo.flag = 2;
        flagInfo.object = id;
        addparams.setTag(flagInfo);

        AsyncTaskLoader atl = new AsyncTaskLoader(callBack);
        AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
        atl.setLoadingMessage("正在删除评语.");
        atl.execute(addparams);
    }

    /**
     * Deletes every local row with this Templateid, whatever its identity. It returns true when at
     * least one row was removed, and false when none was or when SQL fails.
     */
    public boolean deleteComment(String templateId) {
        DeleteBuilder db = dao.deleteBuilder();
        int result = 0;
        try {
            db.where().eq("Templateid", templateId);
            result = db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result > 0;
    }


    /**
     * Requests templates remotely. isLoadCache goes to setIsCacheNewest, and cacheType is passed
     * on to the params.
     */
    public void getCommentList(String type, String groupid,
                               String templateId, String functionId, AsyncTaskCallBack callBack, boolean isShowDialog, boolean isLoadCache,
                               int cacheType) {
        GetTemplateParams params = new GetTemplateParams();
        params.Functionid = functionId;
        params.Id = identityId;
        params.type = type;
        params.Groupid = groupid;
        params.Templateid = templateId;
        params.setIsCacheNewest(isLoadCache);
        params.setCacheType(cacheType);
        AsyncTaskLoader tasks = new AsyncTaskLoader(callBack, isShowDialog, true);
        AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
        tasks.setLoadingMessage("正在加载数据.");
        tasks.execute(params);
    }

    /**
     * Sends the same request as the overload above, but leaves cacheType at the GetTemplateParams
     * default.
     */
    public void getCommentList(String type, String groupid,
                               String templateId, String functionId, AsyncTaskCallBack callBack, boolean isShowDialog, boolean isLoadCache) {
        GetTemplateParams params = new GetTemplateParams();
        params.Functionid = functionId;
        params.Id = identityId;
        params.type = type;
        params.Groupid = groupid;
        params.Templateid = templateId;
        params.setIsCacheNewest(isLoadCache);
        AsyncTaskLoader tasks = new AsyncTaskLoader(callBack, isShowDialog, true);
        AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
        tasks.setLoadingMessage("正在加载数据.");
        tasks.execute(params);
    }

    /**
     * A synchronous lookup, built from the same fields as getCommentList, with the result returned
     * straight from DataDaoHelper.
     */
    public IResult getCacheTemplate(String type, String groupid,
                                    String templateId, String functionId, AsyncTaskCallBack callBack, int cacheType) {
        GetTemplateParams params = new GetTemplateParams();
        params.Functionid = functionId;
        params.Id = identityId;
        params.type = type;
        params.Groupid = groupid;
        params.Templateid = templateId;
        params.setCacheType(cacheType);
        return DataDaoHelper.getInstance().getCacheObject(params);
    }

    public void deleteCacheTemplate(String type, String groupid,
                                    String templateId, String functionId, AsyncTaskCallBack callBack, int cacheType) {
        // Finds the cached entry for these parameters and hands it to deleteCache. Only an entry
        // stored under matching fields and cacheType is affected.
        IResult result = getCacheTemplate(type, groupid, templateId, functionId, callBack, cacheType);
        DataDaoHelper.getInstance().deleteCache(result);
    }

}
